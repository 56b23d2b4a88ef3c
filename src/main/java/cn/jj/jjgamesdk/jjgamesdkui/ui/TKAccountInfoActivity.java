/*
 * Shows the signed-in account's nickname, user id and head image, and runs the buttons for phone
 * binding, real-name identity, switching account, resetting the password and logging out. onCreate
 * sizes the button icons, binds the views and fills them from the SessionData singleton.
 * refreshButtons picks each label from status values cached in SessionData and asks AccountFacade
 * only when no cached status exists. Results from AccountFacade arrive on callbacks, are written
 * back into SessionData and applied to views through the inherited handler. Click handling reads
 * the label text back to choose a flow, so each label also serves as that button's state.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.account.AccountListener;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;
import cn.jj.jjgamesdk.jjgamesdkui.common.DialogHelper;
import cn.jj.jjgamesdk.jjgamesdkui.common.RoundImageView;
import cn.jj.jjgamesdk.jjgamesdkui.control.SdkFacade;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialog;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.sdkcomtools.utils.DeviceUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.sdkcomtools.utils.SimpleImageLoader;
import cn.jj.util.model.KeyValuePair;

import java.util.HashMap;
import java.util.Map;

public class TKAccountInfoActivity extends TKBaseActivity {
	TextView m_titleView;
	TextView m_nickName;
	TextView m_userId;
	TextView m_safeNumberButton;
	TextView m_realIdButton;

	View btnSafeNumber;
	View btnRealId;
	View btnSwitchAccount;
	View btnModifyPwd;

	/**
	 * m_headBitmap and m_headUrl cache the last decoded head image and the key it was downloaded
	 * with; both are written together on the UI thread by loadHeadImage.
	 */
	Bitmap m_headBitmap = null;
	RoundImageView m_headImage;
	String m_headUrl = "";
	/**
	 * Icon edge length in pixels for compound drawables; the 48 is always replaced by
	 * loadImageSize before any icon is set, because onCreate calls it before initViews.
	 */
	int mImageSize = 48;

	View mBackButton;
	View mBtnLogout;

	private void refreshHeadImage() {
		// The head image URL from SessionData is both the cache key and the value handed to
		// SimpleImageLoader.loadImageBufferSync as the URL.
		String urlKey = SessionData.getInstance().getHeadImgUrl();
		// reuse the cached bitmap only if it was loaded for the same key
		if (m_headBitmap != null && !StringUtils.isEmpty(m_headUrl) && m_headUrl.equals(urlKey)) {
			m_headImage.setImageBitmap(m_headBitmap);
		} else {
			loadHeadImage(urlKey);
		}
	}

	private void showSetRealIdText() {
		setButtonText(m_realIdButton, "jjgmsdk_set_realid", "");
	}

	private void showGetRealIdText() {
		setButtonText(m_realIdButton, "jjgmsdk_get_realid", "");
	}

	private void showBindMobileStubText() {
		// Called for a cached status of 1 and from the failure path of checkSafeMobileStatus; it
		// also hides reset-password, overriding the visibility refreshButtons set from
		// isAutoLogin.
		setButtonText(m_safeNumberButton, "jjgmsdk_bind_mobile_stub", "jjgamesdkui_bind_mobile");
		btnModifyPwd.setVisibility(View.INVISIBLE);
	}

	private void showSafeMobileText() {
		setButtonText(m_safeNumberButton, "jjgmsdk_show_bind_mobile", "jjgamesdkui_safe_mobile_info");
	}

	/**
	 * Empty text keeps the current label and empty inImg keeps the current icon, so callers can
	 * change one without the other. setBounds is required because setCompoundDrawables draws with
	 * the drawable's existing bounds; without it the icon would not be sized to mImageSize.
	 */
	private void setButtonText(final TextView button, final String text, final String inImg) {
		if (null != button) {
			if (!StringUtils.isEmpty(text)) {
				button.setText(getStringByName(text));
			}
			if (!StringUtils.isEmpty(inImg)) {
				final Drawable image = this.getResources().getDrawable(getDrawableId(inImg));
				image.setBounds(0, 0, mImageSize, mImageSize);
				button.setCompoundDrawables(image, null, null, null);
			}
		}
	}

	private void launchBindPhoneActivity(boolean isLogin) {
		// The flag reaches TKBindPhoneNumberActivity as a string value under arg_isHavePassword,
		// inside the JSON passed as launch_param.
		String data = JsonUtils.toJson(KeyValuePair.create("arg_isHavePassword", String.valueOf(isLogin)));
		PackageUtils
				.launchPackage(this, getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKBindPhoneNumberActivity", "launch_param", data,
						Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void loadImageSize() {
		// fallback size, replaced by the dimension resource when it exists
		mImageSize = (int) DeviceUtils.dpToPx(DeviceUtils.getDisplayMetrics(this), 18f);
		// If the dimension id is missing, getDimension throws NotFoundException and the 18 dp
		// fallback above stays in effect.
		try {
			mImageSize = (int) getResources().getDimension(ResourceUtils.getDimen(this, "jjgmsdk_drawable_img_size"));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		m_titleView = (TextView) this.findViewById(getViewId("jjgmsdk_header_nav_title"));
		mBackButton = findViewById(getViewId("jjgmsdk_header_nav_back"));
		m_headImage = (RoundImageView) findViewById(getViewId("jjgamesdk_accountinfo_headimage"));
		m_nickName = (TextView) findViewById(getViewId("jjgamesdk_accountinfo_nickname"));
		m_userId = (TextView) findViewById(getViewId("jjgamesdk_accountinfo_userid"));

		btnSafeNumber = findViewById(getViewId("jjgamesdk_accountinfo_btn_safenumber"));
		btnRealId = findViewById(getViewId("jjgamesdk_accountinfo_btn_realid"));
		btnSwitchAccount = findViewById(getViewId("jjgamesdk_accountinfo_btn_switch"));
		btnModifyPwd = findViewById(getViewId("jjgamesdk_accountinfo_btn_modify_pwd"));
		TextView switchButton = (TextView) findViewById(getViewId("jjgamesdk_accountinfo_btn_switch_tv"));
		TextView modifyPwdButton = (TextView) findViewById(getViewId("jjgamesdk_accountinfo_btn_modify_pwd_tv"));
		m_safeNumberButton = (TextView) findViewById(getViewId("jjgamesdk_accountinfo_btn_safenumber_tv"));
		m_realIdButton = (TextView) findViewById(getViewId("jjgamesdk_accountinfo_btn_realid_tv"));
		mBtnLogout = findViewById(getViewId("jjgamesdk_accountinfo_logout"));

		// The title is a fixed literal, not a string resource.
		m_titleView.setText("账号信息");
		// These three calls set icons only; empty text keeps the labels from the layout.
		setButtonText(switchButton, "", "jjgamesdkui_change_account");
		setButtonText(modifyPwdButton, "", "jjgamesdkui_reset_password");
		setButtonText(m_realIdButton, "", "jjgamesdkui_realid");

		// Must run after every findViewById above, since refreshButtons and refreshHeadImage use
		// these fields without null checks.
		refreshUserInfo();
	}

	private void loadHeadImage(final String url) {
		// The download runs on a new background thread; every view and field update is posted back
		// through handler so views are touched only on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] bytes = SimpleImageLoader.loadImageBufferSync(url, SimpleImageLoader.DEFAULT_TIMEOUT);
				if (bytes != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the bytes do not decode to an image, decodeByteArray returns
							// null: the view is cleared and m_headBitmap stays null, so the next
							// refreshHeadImage downloads again.
							Bitmap bp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							m_headImage.setImageBitmap(bp);
							m_headBitmap = bp;
							m_headUrl = url;
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							LogUtils.logI("TKAccountInfoActivity", "get head image from server failed!");
							// Nothing is cached on failure, so the default icon shows now and the
							// next refresh retries the download.
							m_headImage.setImageResource(getDrawableId("jjgamesdkui_head_icon_default"));
						}
					});
				}
			}
		}).start();
	}

	private void refreshUserInfo() {
		m_nickName.setText(SessionData.getInstance().getUserName());
		m_userId.setText(String.valueOf(SessionData.getInstance().getUserId()));
		refreshButtons();
		refreshHeadImage();
	}

	/**
	 * Each section uses a cached status from SessionData and queries the server only when it is
	 * neither 1 nor 2. For the phone, the value read through getBindMobileStatus means 2 = bound, 1 = not
	 * bound, anything else = unknown, and checkSafeMobileStatus fills it in. getRealIdStatus plays
	 * the same role for real-name status, filled in by checkRealIdStatus.
	 */
	private void refreshButtons() {

		// Reset-password is offered only when isAutoLogin is true; showBindMobileStubText may hide
		// it again below.
		if (SessionData.getInstance().isAutoLogin()) {
			btnModifyPwd.setVisibility(View.VISIBLE);
		} else {
			btnModifyPwd.setVisibility(View.INVISIBLE);
		}

		if (SessionData.getInstance().isLobbyAccount()) {
			btnSafeNumber.setVisibility(View.INVISIBLE);
		} else {
			btnSafeNumber.setVisibility(View.VISIBLE);
			// When isUnregistered is true the safe-number button becomes the upgrade entry matched in
			// onSafeNumberClick, and the phone-status query is skipped.
			if (SessionData.getInstance().isUnregistered()) {
				setButtonText(m_safeNumberButton, "jjgmsdk_upgrade_user", "jjgamesdkui_guest_upgrade");
			} else {
				int bindMobileStatus = SessionData.getInstance().getBindMobileStatus();
				if (2 == bindMobileStatus) {
					showSafeMobileText();
				} else if (1 == bindMobileStatus) {
					showBindMobileStubText();
				} else {
					checkSafeMobileStatus();
				}
			}
		}

		// 2 = real name on record, 1 = not set, anything else = query the server.
		int realIdStatus = SessionData.getInstance().getRealIdStatus();
		if (2 == realIdStatus) {
			showGetRealIdText();
		} else if (1 == realIdStatus) {
			showSetRealIdText();
		} else {
			checkRealIdStatus();
		}
	}

	private void checkRealIdStatus() {
		// A return of 0 means the answer will come through NotifyRouter callback 29; any other
		// value shows the set prompt at once.
		int ret = AccountFacade.getInstance(this).getRealIdInfo(0);
		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(29, new UiCallback() {
				@Override
				public void onResult(int errCode, String errMsg) {
					if (errCode == 0) {
						// The defaults make a missing field count as not verified: only Integrity
						// 3 with Govv other than 2 counts as a completed real name. Example:
						// Integrity 3 with Govv 1 stores status 2, while Integrity 3 with no Govv
						// stores 1.
						int integrity = JsonUtils.parseOptInt(errMsg, "Integrity", 0);
						int govv = JsonUtils.parseOptInt(errMsg, "Govv", 2);
						if (integrity == 3 && govv != 2) {
							String name = JsonUtils.parseOptString(errMsg, "RealName", "");
							String code = JsonUtils.parseOptString(errMsg, "IDCard", "");
							SessionData.getInstance().setRealIdStatus(2);
							// showRealIdInfo reads both back.
							SessionData.getInstance().setIdCard(code);
							SessionData.getInstance().setRealName(name);
							handler.post(new Runnable() {
								@Override
								public void run() {
									showGetRealIdText();
								}
							});
						} else {
							SessionData.getInstance().setRealIdStatus(1);
							SessionData.getInstance().setIdCard("");
							SessionData.getInstance().setRealName("");
							handler.post(new Runnable() {
								@Override
								public void run() {
									showSetRealIdText();
								}
							});
						}
					} else {
						// A failed query stores status 0, unlike the not-verified answer, which
						// stores 1; onRealIdClick uses the difference to query again instead of
						// opening TKSetRealIDActivity directly.
						SessionData.getInstance().setRealIdStatus(0);
						SessionData.getInstance().setIdCard("");
						SessionData.getInstance().setRealName("");
						handler.post(new Runnable() {
							@Override
							public void run() {
								showSetRealIdText();
							}
						});
					}
				}
			}, true);
		} else {
			showSetRealIdText();
		}
	}

	private void checkSafeMobileStatus() {
		// The listener may run off the UI thread, which is why its view changes go through
		// handler.
		int ret = AccountFacade.getInstance(this).queryCurrentBindMobile(new AccountListener() {
			@Override
			public void onResult(final int code, String data) {
				if (0 == code) {
					// A non-empty ShieldMobile marks the phone as bound and is stored with
					// setShieldMobile for showBindMobileInfo and launchResetPassword; an empty value
					// leaves the cached status unchanged.
					String shieldMobile = JsonUtils.parseOptString(data, "ShieldMobile", "");
					if (!StringUtils.isEmpty(shieldMobile)) {
						SessionData.getInstance().setBindMobileStatus(2);
						SessionData.getInstance().setShieldMobile(shieldMobile);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							showSafeMobileText();
						}
					});

				} else {
					// Failure code 1064 records status 1, so later refreshes show the bind prompt
					// without querying; any other failure records 0, so refreshButtons queries
					// again.
					int status = 1064 == code ? 1 : 0;
					SessionData.getInstance().setBindMobileStatus(0 == status ? 0 : 1);
					SessionData.getInstance().setShieldMobile("");
					handler.post(new Runnable() {
						@Override
						public void run() {
							showBindMobileStubText();
							if (btnModifyPwd.isShown())
								btnModifyPwd.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		});

		if (0 != ret) {
			showBindMobileStubText();
		}
	}

	private void closePage() {
		// Called on the UI thread, runOnUiThread runs the block immediately, so notify 6 goes out
		// before finish; its code is 0 when AccountFacade reports a login and 1 otherwise.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean success = AccountFacade.getInstance(null).isLoggedIn();
				int code = success ? 0 : 1;
				NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_AccountInfoPageClose, code, "");
			}

		});
		finish();
	}

	private void logout() {
		// SessionData is cleared before notify 7 and the login page are triggered, so both see an
		// empty session.
		AccountFacade.getInstance(this).logout();
		SessionData.getInstance().reset();
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_LogoutFromAccountInfoPage, 0, "");
				SdkFacade.getInstance(null).openLoginPage();
			}

		});
		finish();
	}

	private void onSafeNumberClick() {
		// Dispatch depends on the label last set by refreshButtons and its helpers; if two of
		// these string resources had equal text the first branch would always win, and a label
		// matching none does nothing.
		String text = m_safeNumberButton.getText().toString();
		if (text.equals(this.getString(this.getStringId("jjgmsdk_upgrade_user")))) {
			String data = JsonUtils.toJson(KeyValuePair.create("arg_is_reg", "false"));
			PackageUtils.launchPackage(this, this.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKRegisterActivity", "launch_param", data,
					Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (text.equals(this.getString(this.getStringId("jjgmsdk_bind_mobile_stub")))) {
			// Status 0 means the phone status is unknown, so it is fetched first; status 1 goes
			// straight to binding.
			if (SessionData.getInstance().getBindMobileStatus() == 0)
				startBindMobile();
			else
				startBindPhone();
		} else if (text.equals(this.getString(this.getStringId("jjgmsdk_show_bind_mobile"))))
			showBindMobileInfo();
	}

	private void onRealIdClick() {
		String text = m_realIdButton.getText().toString();
		// Status 0 (unknown or last query failed) re-queries through startRealIdVerify; status 1
		// opens the set-real-name page directly.
		if (text.equals(this.getString(this.getStringId("jjgmsdk_set_realid")))) {
			if (SessionData.getInstance().getRealIdStatus() == 0)
				startRealIdVerify();
			else
				launchSetRealId();
		} else if (text.equals(this.getString(this.getStringId("jjgmsdk_get_realid"))))
			showRealIdInfo();
	}

	private void showAccountDialog() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("notifyClose", false);
		LoginDialog dialog = new LoginDialog(this, map);
		dialog.show();
	}

	private void launchResetPassword() {
		// LoginName comes from the JSON returned by getCurrentUserLoginInfo, empty if absent; the phone
		// number cached by the profile query is passed along with it.
		String loginName = JsonUtils.parseOptString(AccountFacade.getInstance(this).getCurrentUserLoginInfo(), "LoginName", "");
		String data = JsonUtils.toJson(KeyValuePair.create("arg_bind_phonenumber", SessionData.getInstance().getShieldMobile()),
				KeyValuePair.create("arg_loginname", loginName));
		PackageUtils.launchPackage(this, this.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKResetPasswordActivity", "launch_param", data,
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void startRealIdVerify() {

		// Same query as checkRealIdStatus, but interactive: a waiting dialog covers the wait, a
		// verified answer opens the info dialog, an unverified one opens TKSetRealIDActivity, and
		// a failed answer only shows a retry toast without touching the cached status.
		int ret = AccountFacade.getInstance(this).getRealIdInfo(0);
		if (0 == ret) {
			showWaiting();
			NotifyRouter.getInstance().addCallback(29, new UiCallback() {
				@Override
				public void onResult(int errCode, String errMsg) {
					// hideWaitingDialog posts through handler, so it can be called from this
					// callback thread.
					hideWaitingDialog();
					if (errCode == 0) {
						int integrity = JsonUtils.parseOptInt(errMsg, "Integrity", 0);
						int govv = JsonUtils.parseOptInt(errMsg, "Govv", 2);
						if (integrity == 3 && govv != 2) {
							String name = JsonUtils.parseOptString(errMsg, "RealName", "");
							String code = JsonUtils.parseOptString(errMsg, "IDCard", "");
							SessionData.getInstance().setRealIdStatus(2);
							SessionData.getInstance().setIdCard(code);
							SessionData.getInstance().setRealName(name);
							handler.post(new Runnable() {
								@Override
								public void run() {
									showGetRealIdText();
									showRealIdInfo();
								}
							});

						} else {
							SessionData.getInstance().setRealIdStatus(1);
							SessionData.getInstance().setIdCard("");
							SessionData.getInstance().setRealName("");
							handler.post(new Runnable() {
								@Override
								public void run() {
									launchSetRealId();
								}
							});
						}
					} else {
						showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
					}
				}
			}, true);
		} else {
			toastErrorCode(ret);
		}
	}

	private void launchSetRealId() {
		PackageUtils.launchPackage(this, this.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKSetRealIDActivity", null, null, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void startBindMobile() {
		// Like checkSafeMobileStatus, but a bound phone opens the info dialog, code 1064 records
		// status 1 and continues to startBindPhone, and other failures only show a toast.
		int result = AccountFacade.getInstance(this).queryCurrentBindMobile(new AccountListener() {
			@Override
			public void onResult(int code, String data) {
				hideWaitingDialog();
				if (0 == code) {
					String shieldMobile = JsonUtils.parseOptString(data, "ShieldMobile", "");
					if (!StringUtils.isEmpty(shieldMobile)) {
						SessionData.getInstance().setBindMobileStatus(2);
						SessionData.getInstance().setShieldMobile(shieldMobile);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							showSafeMobileText();
							showBindMobileInfo();
						}
					});
				} else if (1064 == code) {
					SessionData.getInstance().setBindMobileStatus(1);
					SessionData.getInstance().setShieldMobile("");
					handler.post(new Runnable() {
						@Override
						public void run() {
							startBindPhone();
						}
					});
				} else {
					showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
				}
			}
		});

		if (0 == result) {
			showWaiting();
		} else {
			showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
		}
	}

	private void startBindPhone() {
		// Auto-login sessions go straight to binding with arg_isHavePassword true; otherwise a
		// bound-phone query is sent and callback 17 decides: 0 gives true, 1201 gives false,
		// anything else a retry toast.
		if (SessionData.getInstance().isAutoLogin()) {
			launchBindPhoneActivity(true);
		} else {
			int result = AccountFacade.getInstance(this).requestCurrentBindSms();
			if (0 == result) {
				showWaiting();
				NotifyRouter.getInstance().addCallback(17, new UiCallback() {
					@Override
					public void onResult(final int errCode, String errMsg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								hideWaitingDialog();
								switch (errCode) {
									case 0:
										launchBindPhoneActivity(true);
										break;

									case 1201:
										launchBindPhoneActivity(false);
										break;

									default:
										showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
										break;
								}
							}
						});
					}
				}, true);
			} else {
				toastErrorCode(result);
			}
		}
	}

	private void showRealIdInfo() {
		DialogHelper helper = showThemedDialog(getLandscapeLayoutId("jjgamesdk_popwnd_realid_info"));
		// Name and ID number are read back from the realName and idCard fields filled by
		// the real-name queries, then formatted into the tip strings.
		helper.setViewText(getViewId("jjgmsdk_popwnd_realname_tip"), getString(getStringId("jjgmsdk_tv_tip_realname"), SessionData.getInstance()
				.getRealName()));
		helper.setViewText(getViewId("jjgmsdk_popwnd_realid_tip"), getString(getStringId("jjgmsdk_tv_tip_realid"), SessionData.getInstance()
				.getIdCard()));
		helper.setViewClickListener(getViewId("jjgmsdk_popwnd_realid_info_close"), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideDialog();
			}
		});
	}

	private void showBindMobileInfo() {
		DialogHelper helper = showThemedDialog(getLandscapeLayoutId("jjgamesdk_popwnd_bindnum_info"));
		// The number shown is whatever setShieldMobile stored from ShieldMobile.
		helper.setViewText(getViewId("jjgmsdk_popwnd_bindnum_info"), getString(getStringId("jjgmsdk_tv_tip_bindmobile_info"), SessionData
				.getInstance().getShieldMobile()));
		helper.setViewClickListener(getViewId("jjgmsdk_popwnd_bindnum_info_close"), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideDialog();
			}
		});
	}

	public void clickAction(View v) {
		// Back and switch-account work without a login; every later branch runs only when
		// AccountFacade reports a login, otherwise the user gets a no-login toast.
		if (v.equals(mBackButton)) {
			closePage();
		} else if (v.equals(btnSwitchAccount)) {
			showAccountDialog();
		} else if (!AccountFacade.getInstance(this).isLoggedIn()) {
			showToast(this.getStringByName("jjgmsdk_toast_common_nologin"));
		} else if (v.equals(btnSafeNumber))
			onSafeNumberClick();
		else if (v.equals(btnRealId)) {
			onRealIdClick();
		} else if (v.equals(btnModifyPwd)) {
			launchResetPassword();
		} else if (v.equals(mBtnLogout)) {
			logout();
		}
	}

	@Override
	public void onBackPressed() {
		closePage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getLandscapeLayoutId("jjgamesdk_activity_account_info"));
		// Callback 20004 refreshes all account views on the UI thread whenever it fires; it is
		// removed in onDestroy so a finished activity is not refreshed.
		NotifyRouter.getInstance().addCallback(20004, new UiCallback() {
			@Override
			public void onResult(int code, String data) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshUserInfo();
					}
				});
			}
		}, false);
		// loadImageSize must come before initViews, because initViews sets icons sized by
		// mImageSize.
		loadImageSize();
		initViews();
	}

	@Override
	protected void onDestroy() {
		NotifyRouter.getInstance().removeCallback(20004);
		super.onDestroy();
	}

}
