/*
 * Collects a real name and an ID number and submits them through AccountFacade.setRealNameInfo.
 * RealIDType from launch_param picks both the intro text and the register type: 1 gives the pay
 * intro and type 4, any other value gives type 5. The result comes back on router callback 31.
 * Success or 1081 sets the SessionData real-name status to 0 and the VIP level to 2, closes the screen
 * and sends 20004, and 20008 when it was opened for a payment.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.jjgamesdk.jjgamesdkui.common.CleanableEditText;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;

/**
 * 设置实名认证界面
 * */
public class TKSetRealIDActivity extends TKBaseActivity {
	TextView titleView;
	TextView introView;
	CleanableEditText realIdEdit;
	CleanableEditText realNameEdit;
	Button setRealIdButton;
	View backView;

	/**
	 * Stays 0 when launch_param or its RealIDType key is missing; only the value 1 is treated
	 * specially.
	 */
	int realIdType = 0;
	
	private void initViews() {
		titleView = (TextView) this.findViewById(getViewId("jjgmsdk_header_nav_title"));
		backView = this.findViewById(getViewId("jjgmsdk_header_nav_back"));

		realIdEdit = (CleanableEditText) this.findViewById(getViewId("jjgmsdk_edittext_realid"));
		realNameEdit = (CleanableEditText) this.findViewById(getViewId("jjgmsdk_edittext_realname"));
		setRealIdButton = (Button) this.findViewById(getViewId("jjgmsdk_btn_set_realid"));
		introView = (TextView)this.findViewById(getViewId("jjgmsdk_tv_set_realid_introduction"));

		// The title is a literal string here, not a resource.
		titleView.setText("实名认证");
		
		// 1 表示支付时的实名认证
		if (1 == realIdType) {
			// The string resource id is passed to setText, and TextView looks up the text itself.
			introView.setText(getStringId("jjgmsdk_set_realid_introduction_pay"));
		} else {
			introView.setText(getStringId("jjgmsdk_set_realid_introduction"));
		}
	}

	/**
	 * Both fields are required, but no format is checked here; format problems come back as server
	 * result codes.
	 */
	private void submitRealId() {
		final String realName = realNameEdit.getText().toString();
		final String realId = realIdEdit.getText().toString();

		if (StringUtils.isEmpty(realId) || StringUtils.isEmpty(realName)) {
			showToast(getStringByName("jjgmsdk_toast_realid_info_empty"));
		} else {
			
			int register_type;
			if (1 == realIdType) {
				register_type = 4;
			}else {
				register_type = 5;
			}
			// The first argument is always 0; only the type changes with realIdType.
			int nRet = AccountFacade.getInstance(this).setRealNameInfo(
					0,
					realId, 
					realName,
					register_type
					);
	        	
			if (nRet == 0) {
				// 等待实名认证结果
				NotifyRouter.getInstance().addCallback(31, new UiCallback() {
					@Override
					public void onResult(int errCode, String responseExtern) {
						// 1081 is handled exactly like 0.
						if (errCode == 0
								|| errCode == 1081) {
							showToast(getStringByName("jjgmsdk_toast_realid_info_set_success"));
							SessionData.getInstance().setRealIdStatus(0);
							SessionData.getInstance().setVipLevel(2);
							// The activity finishes before 20004 is sent.
							finish();
							NotifyRouter.getInstance().dispatchToUi(20004, 0, "");
							if (1 == realIdType) {
								// 支付时的实名认证：支付等待的订单
								NotifyRouter.getInstance().dispatchToUi(20008, 0, "");
							}
						} else {
							// Known failure codes each get their own toast, and the screen stays
							// open for another try; other codes show the generic failure toast.
							if (errCode == 1079) {
								showToast(getStringByName("jjgmsdk_toast_realid_info_not_integral"));
							} else if (errCode == 1080) {
								showToast(getStringByName("jjgmsdk_toast_realid_info_verify_failed"));
							} else if (errCode == 1083) {
								showToast(getStringByName("jjgmsdk_toast_realid_info_invalid_realid"));
							} else if (errCode == 1084) {
								showToast(getStringByName("jjgmsdk_toast_realid_info_invalide_realname"));
							} else {
								showToast(getStringByName("jjgmsdk_toast_realid_info_set_failed"));
							}
						}
					}
				}, true);
			} else {
				toastErrorCode(nRet);
			}
		}
	}

	public void clickAction(View view) {
		if (view.equals(backView)) {
			this.finish();
		} else if (view.equals(setRealIdButton)) {
			submitRealId();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("jjgamesdk_activity_set_realid"));
		String launchParam = getIntent().getStringExtra("launch_param");
		if (!StringUtils.isEmpty(launchParam)) {
			realIdType = JsonUtils.parseOptInt(launchParam, "RealIDType", 0);
		}
		initViews();
	}

}
