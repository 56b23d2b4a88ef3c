/*
 * Lets a user set a new password after receiving an SMS code on the account's bound phone.
 * onCreate reads the phone number, login name and a retrieve flag from the launch_param JSON, and
 * closes the screen if either of the first two is missing. The code view asks AccountFacade to
 * send a code and starts a 60-second countdown when that succeeds. The commit button checks the
 * password and code locally, calls resetPassword and waits on router callback 15. On success a
 * dialog shows the account and new password; its button either sends notifications back to the
 * login flow or logs in again with the new password through callback 4.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.account.AccountListener;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.jjgamesdk.jjgamesdkui.common.CleanableEditText;
import cn.jj.jjgamesdk.jjgamesdkui.common.DialogHelper;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;

/**
 * 重设密码界面
 * */
public class TKResetPasswordActivity extends TKBaseActivity {
	TextView titleView;
	TextView bindPhoneView;
	TextView getSmsCodeView;

	View backView;

	CleanableEditText newPasswordEdit;
	CleanableEditText smsCodeEdit;

	Button commitButton;

	// 绑定手机号码
	String bindPhoneNumber = "";
	// 登录名
	String loginName = "";
	// 从找回密码界面进入
	Boolean fromRetrieve = false;

	/**
	 * Posts its work to the handler, so session updates and the UI notification run there, not in
	 * the caller. Only errCode 0 copies UserID, Nickname and FigureID from the JSON into
	 * SessionData; missing keys give 0 or "".
	 */
	private void handleLoginResult(final int errCode,
			final String responseExtern) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (0 == errCode) {
					int userId = JsonUtils.parseOptInt(responseExtern, "UserID", 0);
					String userName = JsonUtils.parseOptString(responseExtern, "Nickname",
							"");
					int figureid = JsonUtils.parseOptInt(responseExtern, "FigureID", 0);
					SessionData.getInstance().setUserId(userId);
					SessionData.getInstance().setUserName(userName);
					SessionData.getInstance().setAutoLogin(true);
					// FigureID is stored and is also the key used to fetch the
					// head image URL.
					SessionData.getInstance().setFigureId(figureid);
					SessionData.getInstance().setHeadImgUrl(
							AccountFacade.getInstance(TKResetPasswordActivity.this)
									.getHeadImgUrl(figureid));
				}

				// Sent on every call, whatever errCode was, always with code 0 and an empty
				// payload.
				NotifyRouter.getInstance().dispatchToUi(20004, 0, "");
			}
		});
	}

	/**
	 * Returns true only when both the phone number and the login name are non-empty, and logs
	 * which one is missing. Absent keys default to "" or false. For example, a launch_param with
	 * an empty arg_loginname logs "loginName is empty!" and returns false.
	 */
	private boolean parseLaunchParams(Intent intent) {
		boolean ret = false;
		String launchParam = intent.getStringExtra("launch_param");
		if (!StringUtils.isEmpty(launchParam)) {
			bindPhoneNumber = JsonUtils.parseOptString(launchParam, "arg_bind_phonenumber",
					"");
			loginName = JsonUtils.parseOptString(launchParam, "arg_loginname", "");
			fromRetrieve = JsonUtils.parseOptBoolean(launchParam, "arg_fromretrieve", false);
		}

		// When launch_param is missing, the fields keep their initial "", so this branch logs and
		// the method returns false.
		if (StringUtils.isEmpty(bindPhoneNumber)) {
			LogUtils.logI("TKResetPasswordActivity",
					"onCreate error: " + " parse param from intent "
							+ "bindPhoneNumber is empty!");
		} else {
			if (StringUtils.isEmpty(loginName)) {
				LogUtils.logI("TKResetPasswordActivity",
						"onCreate error: " + " parse param from intent "
								+ "loginName is empty!");
			} else {
				ret = true;
			}
		}
		return ret;
	}

	private void initViews() {
		titleView = (TextView) this.findViewById(getViewId("jjgmsdk_header_nav_title"));
		backView = this.findViewById(getViewId("jjgmsdk_header_nav_back"));

		bindPhoneView = (TextView) this
				.findViewById(getViewId("jjgmsdk_reset_password_bindphonenumber"));
		getSmsCodeView = (TextView) this
				.findViewById(getViewId("jjgmsdk_reset_password_getsmscode"));

		newPasswordEdit = (CleanableEditText) this
				.findViewById(getViewId("jjgmsdk_reset_password_new"));
		smsCodeEdit = (CleanableEditText) this
				.findViewById(getViewId("jjgmsdk_reset_password_smscode"));

		commitButton = (Button) this.findViewById(getViewId("jjgmsdk_reset_password_commit"));

		titleView.setText(getStringByName("jjgmsdk_reset_passwd"));
		// The bound phone number is formatted into the jjgmsdk_bind_mobile_info string.
		bindPhoneView.setText(getString(getStringId("jjgmsdk_bind_mobile_info"),
				bindPhoneNumber));
	}

	/**
	 * Does nothing while a countdown is running, so repeated taps send no duplicate requests.
	 * loginBySmsType takes loginName with type 1. A non-zero return means nothing was sent and is
	 * shown as a toast. The waiting dialog opens only after a 0 return, and the listener closes it
	 * on every result.
	 */
	private void requestSmsCode() {
		if (!isCountingDown()) {
			int nRet = AccountFacade.getInstance(this).loginBySmsType(loginName,
					1, new AccountListener() {
						@Override
						public void onResult(int errCode,
								String responseExtern) {
							hideWaitingDialog();

							switch (errCode) {
							case 0:
								// The 60-second countdown runs on getSmsCodeView, and
								// isCountingDown blocks new requests until it ends.
								startSmsCountdown(getSmsCodeView, 60);
								break;
							default:
								showToast(getStringByName("jjgmsdk_toast_getsmscode_fail"));
								break;
							}
						}
					});

			if (nRet == 0) {
				showWaitingDialog(getStringByName("jjgmsdk_waiting_getsmscode"));
			} else {
				toastErrorCode(nRet);
			}
		}
	}

	/**
	 * Reuses the register-done popup layout, replacing its title and filling in the login name and
	 * the plain new password. The commit button's label is changed only when the screen was opened
	 * from the retrieve flow.
	 */
	private void showResetSuccessDialog(final String pwd) {
		DialogHelper dialog = showThemedDialog(
				getLandscapeLayoutId("jjgamesdk_popwnd_register_done"));
		dialog.setViewText(getViewId("jjgmsdk_popwnd_bind_title"),
				getStringByName("jjgmsdk_pop_reset_password_done"));
		dialog.setViewText(getViewId("jjgmsdk_popwnd_register_loginname"),
				getString(getStringId("jjgmsdk_account_info"), loginName));
		dialog.setViewText(getViewId("jjgmsdk_popwnd_register_password"),
				getString(getStringId("jjgmsdk_passwd_info"), pwd));
		if (fromRetrieve) {
			dialog.setViewText(getViewId("jjgmsdk_popwnd_register_commit"),
					getStringByName("jjgmsdk_sure"));
		}

		dialog.setViewClickListener(getViewId("jjgmsdk_popwnd_register_commit"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// From the retrieve flow, control goes back to the login screens;
						// otherwise the user is logged in with the new password.
						if (fromRetrieve) {
							returnToLoginResult();
						} else {
							// 帐号设置成功后，登陆帐号
							loginAfterReset(pwd);
						}
					}
				});
	}

	/**
	 * The checks run in order and the first failure shows a toast and stops: password non-empty,
	 * length 8 to 18 inclusive, not all digits, not all letters, then an SMS code of 4 to 6
	 * characters. For example, "12345678" passes the length check but fails the all-digits check,
	 * while "abc12345" goes on to the code check.
	 */
	private void commitNewPassword() {
		final String pwd = newPasswordEdit.getText().toString();
		if (StringUtils.isEmpty(pwd)) {
			showToast(getStringByName("jjgmsdk_toast_passwd_empty"));
		} else {
			if (pwd.length() < 8) {
				showToast(getStringByName("jjgmsdk_toast_passwd_tooshort"));
			} else if (pwd.length() > 18) {
				showToast(getStringByName("jjgmsdk_toast_passwd_illegal"));
			} else {
				// 纯数字或纯字母的密码过于简单
				if (StringUtils.isDigits(pwd)) {
					showToast(getStringByName("jjgmsdk_toast_passwd_toosimple"));
				} else {
					if (StringUtils.isLetters(pwd)) {
						showToast(getStringByName("jjgmsdk_toast_passwd_toosimple"));
					} else {
						final String smsCode = smsCodeEdit.getText().toString();
						if (StringUtils.isEmpty(smsCode)) {
							showToast(getStringByName("jjgmsdk_toast_smscode_empty"));
						} else {
							if (smsCode.length() < 4
									|| smsCode.length() > 6) {
								showToast(getStringByName("jjgmsdk_toast_smscode_invalid"));
							} else {
								// A 0 return only means the request was accepted. The real result
								// arrives later through router callback 15, which is registered
								// right after.
								int nRet = AccountFacade.getInstance(this)
										.resetPassword(loginName, pwd, smsCode);
								if (nRet == 0) {
									// pwd is final and captured by the callback, so the success
									// dialog shows exactly what was typed.
									showWaiting();

									// 等待重设密码结果
									NotifyRouter
											.getInstance()
											.addCallback(
													15,
													new UiCallback() {
														@Override
														public void onResult(
																int errCode,
																String responseExtern) {
															hideWaitingDialog();

															// Server result codes map to specific toasts; any
															// code not listed is logged and shows the generic
															// login-fail toast.
															switch (errCode) {
															case 0:
																// 显示重设成功的帐号和密码
																showResetSuccessDialog(pwd);
																break;
															case 1022:
																showToast(getStringByName("jjgmsdk_toast_smscode_error"));
																break;
															case 1023:
																showToast(getStringByName("jjgmsdk_toast_smscode_invalid"));
																break;
															case 1110:
																showToast(getStringByName("jjgmsdk_toast_passwd_illegal"));
																break;
															case 1120:
																showToast(getStringByName("jjgmsdk_toast_passwd_sameasold"));
																break;
															default:
																LogUtils.logI(
																		"TKResetPasswordActivity",
																		"confirmLogin errCode:"
																				+ errCode);
																showToast(getStringByName("jjgmsdk_toast_login_fail"));
																break;
															}
														}
													}, true);
								} else {
									// A synchronous return of 5 shows the same SMS-code-error
									// toast as the asynchronous 1022; every other code goes
									// through toastErrorCode.
									if (5 == nRet) {
										showToast(getStringByName("jjgmsdk_toast_smscode_error"));
									} else {
										toastErrorCode(nRet);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Logs out any current session first, then logs in with loginName and the new password, with
	 * an empty third argument, and waits on router callback 4. Only success hides the dialog and
	 * closes the screen; on failure both stay open, so the button can be pressed again.
	 */
	private void loginAfterReset(final String pwd) {
		logoutIfLoggedIn();

		int nRet = AccountFacade.getInstance(this).loginByAccount(loginName, pwd,
				"");
		if (nRet == 0) {
			// 显示登录等待提示
			showWaitingDialog(getStringByName("jjgmsdk_waiting_login"));

			// 等待登录结果
			NotifyRouter.getInstance().addCallback(4,
					new UiCallback() {
						@Override
						public void onResult(final int errCode,
								final String responseExtern) {
							hideWaitingDialog();
							switch (errCode) {
							case 0:
								{
									// errCode is always 0 here, so handleLoginResult always fills
									// SessionData before the dialog and the activity close.
									handleLoginResult(errCode, responseExtern);
									hideDialog();
									finish();
								}
								break;
							default:
								LogUtils.logI("TKResetPasswordActivity",
										"loginAfterRegisterSuccess errCode:"
												+ errCode);
								showToast(getStringByName("jjgmsdk_toast_login_fail"));
								break;
							}
						}
					}, true);
		} else {
			toastErrorCode(nRet);
		}
	}

	/**
	 * Closes the dialog at once, then on the handler sends 20003, which TKRetrievePasswordActivity
	 * listens for to finish itself, and 20005 carrying {"loginName": loginName}. This activity
	 * finishes after both have been sent.
	 */
	private void returnToLoginResult() {
		hideDialog();
		handler.post(new Runnable() {
			@Override
			public void run() {
				NotifyRouter.getInstance().dispatchToUi(
						20003, 0, "");
				NotifyRouter.getInstance().dispatchToUi(
						20005,
						0,
						JsonUtils.pairToJson("loginName",
								loginName));
				TKResetPasswordActivity.this.finish();
			}
		});
	}

	/**
	 * Compares the clicked view with the stored views; any other view is ignored.
	 */
	public void clickAction(View view) {
		if (view.equals(backView)) {
			this.finish();
		} else if (view.equals(getSmsCodeView)) {
			requestSmsCode();
		} else if (view.equals(commitButton)) {
			commitNewPassword();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("jjgamesdk_activity_reset_password"));

		// On a parse failure the activity finishes after its layout is set, and initViews is
		// skipped, so the view fields stay null.
		if (!parseLaunchParams(getIntent())) {
			finish();
		} else {
			initViews();
		}
	}
}
