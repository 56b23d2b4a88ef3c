/*
 * First step of password recovery: the user enters a login name and queryBindMobile looks up the phone
 * bound to it. A non-empty ShieldMobile value opens TKResetPasswordActivity with the retrieve flag
 * set. Code 1064 switches to a complain panel whose button opens a link taken from resources.
 * complainShown records which panel is visible, so back returns from the complain panel to the
 * input before leaving. Router callback 20003 stays registered for the life of the activity, and
 * the reset screen sends it to close this one.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.account.AccountListener;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.model.KeyValuePair;
import cn.jj.jjgamesdk.jjgamesdkui.common.CleanableEditText;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;

/**
 * 找回密码
 * */
public class TKRetrievePasswordActivity extends TKBaseActivity {
	TextView titleView;
	View backView;
	View inputView;
	View complainView;
	CleanableEditText loginNameEdit;
	Button nextButton;
	Button complainButton;

	/**
	 * True only while the complain panel is visible; goBack reads it to decide what back does.
	 */
	boolean complainShown = false;

	// 启动重设密码界面
	private void startResetPassword(final String phoneNumber, final String loginName) {
		// Builds the three keys that TKResetPasswordActivity.parseLaunchParams reads, with the
		// retrieve flag passed as the string form of true. The target is launched by class name
		// with FLAG_ACTIVITY_NEW_TASK.
		String params = JsonUtils.toJson(
				KeyValuePair.create("arg_bind_phonenumber", phoneNumber),
				KeyValuePair.create("arg_loginname", loginName),
				KeyValuePair.create("arg_fromretrieve", String.valueOf(true)));
		PackageUtils.launchPackage(this, this.getPackageName(),
				"cn.jj.jjgamesdk.jjgamesdkui.ui.TKResetPasswordActivity",
				"launch_param", params, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void initViews() {
		titleView = (TextView) this
				.findViewById(getViewId("jjgmsdk_header_nav_title"));
		backView = this.findViewById(getViewId("jjgmsdk_header_nav_back"));

		loginNameEdit = (CleanableEditText) this.findViewById(getViewId("jjgmsdk_retrieve_password_loginname"));
		nextButton = (Button) this.findViewById(getViewId("jjgmsdk_retrieve_password_next"));
		complainButton = (Button) this
				.findViewById(getViewId("jjgmsdk_retrieve_password_complain"));

		inputView = this.findViewById(getViewId("jjgmsdk_retrieve_password_input_view"));
		complainView = this.findViewById(getViewId("jjgmsdk_retrieve_password_complain_view"));

		titleView.setText(getStringByName("jjgmsdk_retrieve_passwd"));
	}

	private void showInputView() {
		complainView.setVisibility(View.GONE);
		inputView.setVisibility(View.VISIBLE);
		complainShown = false;
	}

	private void showComplainView() {
		complainView.setVisibility(View.VISIBLE);
		inputView.setVisibility(View.GONE);
		complainShown = true;
	}

	/**
	 * Calls super.onBackPressed rather than onBackPressed, because this class overrides
	 * onBackPressed to call goBack and that would recurse forever.
	 */
	private void goBack() {
		if (complainShown) {
			showInputView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * An empty login name is rejected with a toast before any request is made.
	 */
	private void queryBindPhone() {
		final String loginName = loginNameEdit.getText().toString();
		if (StringUtils.isEmpty(loginName)) {
			showToast(getStringByName("jjgmsdk_toast_username_empty"));
		} else {
			int nRet = AccountFacade.getInstance(this).queryBindMobile(loginName,
					new AccountListener() {
						@Override
						public void onResult(int errCode, String responseExtern) {
							hideWaitingDialog();
							switch (errCode) {
							case 0:
								{
									final String bindPhoneNumber = JsonUtils.parseOptString(responseExtern, "ShieldMobile", "");
									// A 0 result with no ShieldMobile value is treated as a
									// failure: it is logged, a retry-later toast is shown, and no
									// screen is opened.
									if (StringUtils.isEmpty(bindPhoneNumber)) {
										LogUtils.logI("TKRetrievePasswordActivity", "queryBindPhoneNumber bindPhoneNumber is empty, errcode is 0! ");
										showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
									} else {
										// The next activity is launched from the handler, not
										// directly inside the listener.
										handler.post(new Runnable() {
											@Override
											public void run() {
												startResetPassword(bindPhoneNumber, loginName);
											}
										});
									}
								}
								break;
							case 1014:
								showToast(getStringByName("jjgmsdk_toast_username_not_exist"));
								break;
							case 1064:
								{
									handler.post(new Runnable() {
										@Override
										public void run() {
											showComplainView();
										}
									});
								}
								break;
							default:
								LogUtils.logI("TKRetrievePasswordActivity", "queryBindPhoneNumber errCode:"+ errCode);
								showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
								break;
							}
						}
					});
			// The waiting dialog appears only when the request was accepted, and every branch of
			// the listener closes it.
			if (nRet == 0) {
				showWaiting();
			} else {
				toastErrorCode(nRet);
			}
		}
	}

	public void clickAction(View view) {
		if (view.equals(backView)) {
			goBack();
		} else if (view.equals(nextButton)) {
			queryBindPhone();
		} else if (view.equals(complainButton)) {
			// Opens the link from the jjgmsdk_recoverpw_fail_link string with ACTION_VIEW, then
			// closes this screen.
			Uri uri = Uri.parse(getStringByName("jjgmsdk_recoverpw_fail_link"));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("jjgamesdk_activity_retrieve_password"));

		// 收到通知后关闭本界面
		NotifyRouter.getInstance().addCallback(20003, new UiCallback() {
				@Override
				public void onResult(int errCode, String responseExtern) {
					// Registered with false, unlike the single-result callbacks elsewhere, and
					// removed in onDestroy. finish is posted to the handler rather than called
					// inside the callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							TKRetrievePasswordActivity.this.finish();
						}
					});
				}
			}, false);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Removes the callback before destruction, so the router does not keep calling into a
		// finished activity.
		NotifyRouter.getInstance().removeCallback(20003);
		super.onDestroy();
	}
}
