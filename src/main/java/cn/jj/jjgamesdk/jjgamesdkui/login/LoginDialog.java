/*
 * Shows the SDK's login dialog and drives each way of logging in from it: phone plus SMS code,
 * unregistered login, a Qq or Wx partner login, or opening GeneralLoginDialog. Clicks arrive at
 * onClick, which matches the view id against resource ids and calls one login method. Each method
 * checks its input, asks AccountFacade to send a request, shows a waiting dialog when the request
 * went out, and registers a callback for event 4 on NotifyRouter. A successful result goes through
 * handleLoginResult, which stores the user in SessionData, posts event 20004, dispatches event 1
 * and dismisses. SdkSettings decides which login options are visible, and a callback on event
 * 20001 lets other code close the dialog until dismiss unregisters it.
 */
package cn.jj.jjgamesdk.jjgamesdkui.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.account.AccountListener;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;
import cn.jj.jjgamesdk.jjgamesdkui.common.CleanableEditText;
import cn.jj.jjgamesdk.jjgamesdkui.control.SdkSettings;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;

import java.util.Map;

/**
 * 登录界面
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Tag passed to Logger for every log line written by this dialog.
     */
    private String logTag = "TKLoginDialog";
    // 手机号码
    CleanableEditText phoneEdit;
    // 验证码
    CleanableEditText smsCodeEdit;
    // 获取验证码
    TextView smsCodeButton;
    // 登录按钮
    Button loginButton;
    // 未注册用户登录
    View unregLoginView;
    // 普通帐号登录
    View generalLoginView;
    // 第三方登录
    LinearLayout partnerLoginLayout;
    // 未注册用户登录
    LinearLayout unregLoginLayout;
    // QQ登录
    Button qqLoginButton;
    // 微信登录
    Button wxLoginButton;
    /**
     * Host activity, used for AccountFacade lookups, for opening GeneralLoginDialog, for running
     * the close notification on its UI thread, and by dismiss to skip dismissing once it is
     * finishing.
     */
    private Activity activity;
    // 是否在关闭界面时通知登录结果
    boolean notifyOnClose = true;
    // 关闭按键
    RelativeLayout closeLayout;

    /**
     * Applies the JJGameTheme.Dialog style and sets the content view before initViews, because
     * initViews looks up every view with findViewById and needs the layout already in place.
     */
    public LoginDialog(Activity activity, Map<String, Object> properties) {
        super(activity, ResourceUtils.getStyle(activity, "JJGameTheme.Dialog"));
        this.activity = activity;

        int layoutId = getOrientedLayoutId("jjgamesdk_dialog_login");
        setContentView(layoutId);
        // Event 20001 closes the dialog from elsewhere; the dismiss is posted through handler so
        // it runs on the handler's thread whatever thread NotifyRouter calls back on.
        NotifyRouter.getInstance().addCallback(20001, new UiCallback() {
            @Override
            public void onResult(int errCode, String errMsg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }, false);

        // With properties given, its notifyClose entry decides whether notifyAndClose reports the
        // login state; with null properties or no such entry the default of true stays.
        if (properties != null && properties.get("notifyClose") != null) {
            notifyOnClose = (Boolean) properties.get("notifyClose");
        }

        initViews();
    }

    /**
     * Shared success path of the login callbacks, with all work posted to handler. On errCode 0,
     * errMsg is a JSON body whose UserID, Nickname and FigureID fill SessionData, using 0, an
     * empty string and 0 when a key is absent. For example, a body with UserID 123, Nickname a and
     * FigureID 7 stores 123, a and 7, then the head URL that AccountFacade builds for figure 7.
     */
    private void handleLoginResult(final int errCode, final String errMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errCode == 0) {
                    int userId = JsonUtils.parseOptInt(errMsg, "UserID", 0);
                    String nickName = JsonUtils.parseOptString(errMsg, "Nickname", "");
                    int figureId = JsonUtils.parseOptInt(errMsg, "FigureID", 0);
                    SessionData.getInstance().setUserId(userId);
                    SessionData.getInstance().setUserName(nickName);
                    SessionData.getInstance().setFigureId(figureId);

                    AccountFacade accountFacade = AccountFacade.getInstance(activity);
                    String headUrl = accountFacade.getHeadImgUrl(figureId);
                    SessionData.getInstance().setHeadImgUrl(headUrl);
                }

                // Both events are sent for any errCode, not only success, and the dialog then
                // closes; dispatch hands errCode and the raw body on to event 1's listeners.
                NotifyRouter.getInstance().dispatchToUi(20004, 0, "");
                NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_Login, errCode, errMsg);
                dismiss();
            }
        });
    }

    /**
     * Shows or hides the unregistered-login entry and sets gravity so it shares the row with the
     * partner buttons. With a partner login enabled, the entry sits left and the partners right;
     * without one, the entry is centred. When the entry is hidden, the partner buttons are centred
     * on their own.
     */
    private void refreshLoginLayout(boolean show) {
        if (show) {
            unregLoginLayout.setVisibility(View.VISIBLE);
            if (SdkSettings.getInstance().isQqLoginEnabled() || SdkSettings.getInstance().isWxLoginEnabled()) {
                unregLoginLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                partnerLoginLayout.setGravity(Gravity.RIGHT);
            } else {
                unregLoginLayout.setGravity(Gravity.CENTER);
            }
        } else {
            unregLoginLayout.setVisibility(View.GONE);
            if (SdkSettings.getInstance().isQqLoginEnabled() || SdkSettings.getInstance().isWxLoginEnabled()) {
                partnerLoginLayout.setGravity(Gravity.CENTER);
            }
        }
    }

    private void setQqLoginVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button frees its space in partnerLoginLayout.
        qqLoginButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setWxLoginVisible(boolean visible) {
        wxLoginButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the whole partner row and re-centres the unregistered entry when the row is gone. In
     * initViews refreshLoginLayout runs after this, so its gravity choices win.
     */
    private void setPartnerLoginVisible(boolean visible) {
        if (visible) {
            partnerLoginLayout.setVisibility(View.VISIBLE);
            unregLoginLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            partnerLoginLayout.setVisibility(View.GONE);
            unregLoginLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Binds every view by resource name and routes all their clicks to onClick; generalLoginView
     * and its icon both open the same general login.
     */
    private void initViews() {
        phoneEdit = (CleanableEditText) this.findViewById(getViewId("jjgmsdk_login_mc_phonenumber"));

        smsCodeEdit = (CleanableEditText) this.findViewById(getViewId("jjgmsdk_login_mc_smscode"));

        smsCodeButton = (TextView) this.findViewById(getViewId("jjgmsdk_login_mc_getsmscode"));
        loginButton = (Button) this.findViewById(getViewId("jjgmsdk_login_mc_loginbtn"));
        unregLoginView = this.findViewById(getViewId("jjgmsdk_login_mc_unreglogin"));
        generalLoginView = this.findViewById(getViewId("jjgmsdk_login_mc_generallogin"));
        partnerLoginLayout = (LinearLayout) this.findViewById(getViewId("jjgmsdk_partner_login_ly"));
        unregLoginLayout = (LinearLayout) this.findViewById(getViewId("jjgmsdk_unreg_login_ly"));
        qqLoginButton = (Button) this.findViewById(getViewId("jjgmsdk_login_mc_qqlogin"));
        wxLoginButton = (Button) this.findViewById(getViewId("jjgmsdk_login_mc_wxlogin"));
        closeLayout = (RelativeLayout) this.findViewById(getViewId("jjgmsdk_dialog_close"));

        View generalLoginIv = this.findViewById(getViewId("jjgmsdk_login_mc_generallogin_iv"));

        smsCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        unregLoginLayout.setOnClickListener(this);
        generalLoginView.setOnClickListener(this);
        generalLoginIv.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        // Visibility of the partner row and of each button follows SdkSettings once here.
        // loginWithQq and loginWithWx check the settings again on click and hide a button whose
        // login has since been disabled.
        if (SdkSettings.getInstance().isQqLoginEnabled() || SdkSettings.getInstance().isWxLoginEnabled()) {
            setPartnerLoginVisible(true);
            setQqLoginVisible(SdkSettings.getInstance().isQqLoginEnabled());
            setWxLoginVisible(SdkSettings.getInstance().isWxLoginEnabled());
        } else {
            setPartnerLoginVisible(false);
        }

        refreshLoginLayout(SdkSettings.getInstance().isGuestLoginEnabled());
    }

    /**
     * Close path for the back key and the close button. When notifyOnClose is set, it dispatches
     * event 5 with 0 if AccountFacade reports a logged-in account and 1 otherwise, on the
     * activity's UI thread. dismiss runs right away and does not wait for that runnable.
     */
    private void notifyAndClose() {
        if (notifyOnClose) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean logined = AccountFacade.getInstance(null).isLoggedIn();
                    int errCode = logined ? 0 : 1;
                    NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_LoginPageClose, errCode, "");
                }
            });
        }
        dismiss();
    }

    /**
     * Sends an SMS code request for the typed phone number. If isCounting
     * returns true the click is ignored, so repeat taps send no further request. An empty or
     * malformed number gets a toast and no request.
     */
    private void requestSmsCode() {
        if (isCounting()) {
            return;
        }
        final String phoneNumber = phoneEdit.getText().toString();
        if (StringUtils.isEmpty(phoneNumber)) {
            showToast(getText("jjgmsdk_toast_phonenum_empty"));
        } else if (!StringUtils.isPhoneNumber(phoneNumber)) {
            showToast(getText("jjgmsdk_toast_phonenum_illegal"));
        } else {
            // ret only tells whether the request was sent; the listener later carries the server
            // result. Result 0 starts a countdown of 60 on smsCodeButton, 1064 and 1202 each have
            // their own toast, and anything else gets the generic failure toast.
            int ret = AccountFacade.getInstance(activity).requestSmsByType(phoneNumber, 4, new AccountListener() {
                @Override
                public void onResult(int result, String body) {
                    dismissWaitingDialog();
                    switch (result) {
                        case 0:
                            startCountdown(smsCodeButton, 60);
                            break;
                        case 1064:
                            showToast(getText("jjgmsdk_toast_getsmscode_nobind"));
                            break;
                        case 1202:
                            showToast(getText("jjgmsdk_toast_getsmscode_difbind"));
                            break;
                        default:
                            showToast(getText("jjgmsdk_toast_getsmscode_fail"));
                            break;
                    }
                }
            });

            // The waiting dialog appears only when the request went out; otherwise
            // showErrCodeToast reports ret at once.
            if (ret == 0) {
                // 已发出请求
                showWaiting(getText("jjgmsdk_waiting_getsmscode"));
            } else {
                showErrCodeToast(ret);
            }
        }
    }

    /**
     * Logs in without an account after ending any current session through logoutIfLoggedIn. The
     * event 4 callback is registered only after loginDefault returns 0. On success it marks
     * SessionData as an unregistered login before the shared handleLoginResult. Any failure shows
     * one generic toast and leaves the dialog open.
     */
    private void loginUnregistered() {
        logoutIfLoggedIn();

        AccountFacade accountFacade = AccountFacade.getInstance(activity);
        final int ret = accountFacade.loginDefault();
        if (ret == 0) {
            // 已发出请求
            showWaiting(getText("jjgmsdk_waiting_login"));
            NotifyRouter.getInstance().addCallback(4, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMsg) {
                    dismissWaitingDialog();
                    switch (errCode) {
                        case 0:
                            SessionData.getInstance().setUnregistered(true);// 标识为未注册用户登录
                            handleLoginResult(errCode, errMsg);
                            break;
                        default:
                            showToast(getText("jjgmsdk_toast_login_fail"));
                            break;
                    }
                }
            }, true);
        } else {
            showErrCodeToast(ret);
        }
    }

    /**
     * If the Qq setting is off, the click hides the Qq button, keeps the partner row only while Wx
     * is still enabled, and returns without logging in. Otherwise it follows the same send, wait
     * and event 4 pattern as loginUnregistered, using the app id and product id from SdkSettings. Result
     * 10020 prefixes the failure toast with the provider name; other failures are logged and get
     * the plain toast.
     */
    private void loginWithQq() {
        LogUtils.logI(logTag, "qqLogin");
        // QQ登录不可用
        if (!SdkSettings.getInstance().isQqLoginEnabled()) {
            setQqLoginVisible(false);
            setPartnerLoginVisible(SdkSettings.getInstance().isWxLoginEnabled());
            return;
        }

        logoutIfLoggedIn();

        AccountFacade accountFacade = AccountFacade.getInstance(activity);
        final int ret = accountFacade.loginQq(SdkSettings.getInstance().getQqAppId(), SdkSettings.getInstance().getQqProductId());
        if (ret == 0) {
            // 已发出请求
            showWaiting(getText("jjgmsdk_waiting_login"));
            NotifyRouter.getInstance().addCallback(4, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMsg) {
                    dismissWaitingDialog();
                    switch (errCode) {
                        case 0:
                            handleLoginResult(errCode, errMsg);
                            break;
                        case 10020:
                            LogUtils.logI(logTag, "qqLogin errCode:" + errCode);
                            showToast("QQ" + getText("jjgmsdk_toast_login_fail"));
                            break;
                        default:
                            LogUtils.logI(logTag, "qqLogin errCode:" + errCode);
                            showToast(getText("jjgmsdk_toast_login_fail"));
                            break;
                    }
                }
            }, true);
        } else {
            showErrCodeToast(ret);
        }
    }

    /**
     * Mirror of loginWithQq for Wx, using its app id and product id. When its own button is hidden,
     * the partner row stays only if isQqLoginEnabled is still true.
     */
    private void loginWithWx() {
        LogUtils.logI(logTag, "wxLogin");
        // 微信登录不可用
        if (!SdkSettings.getInstance().isWxLoginEnabled()) {
            setWxLoginVisible(false);
            setPartnerLoginVisible(SdkSettings.getInstance().isQqLoginEnabled());
            return;
        }

        logoutIfLoggedIn();

        AccountFacade accountFacade = AccountFacade.getInstance(activity);
        final int ret = accountFacade.loginWeChat(SdkSettings.getInstance().getWxAppId(), SdkSettings.getInstance().getWxProductId());
        if (ret == 0) {
            // 已发出请求
            showWaiting(getText("jjgmsdk_waiting_login"));
            NotifyRouter.getInstance().addCallback(4, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMsg) {
                    dismissWaitingDialog();
                    switch (errCode) {
                        case 0:
                            handleLoginResult(errCode, errMsg);
                            break;
                        case 10020:
                            LogUtils.logI(logTag, "wxLogin errCode:" + errCode);
                            showToast("微信" + getText("jjgmsdk_toast_login_fail"));
                            break;
                        default:
                            LogUtils.logI(logTag, "wxLogin errCode:" + errCode);
                            showToast(getText("jjgmsdk_toast_login_fail"));
                            break;
                    }
                }
            }, true);
        } else {
            showErrCodeToast(ret);
        }
    }

    /**
     * Opens GeneralLoginDialog over this one without dismissing it and without properties.
     */
    private void showGeneralLogin() {
        new GeneralLoginDialog(activity, null).show();
    }

    /**
     * Checks the phone number the same way requestSmsCode does, then requires an SMS code of 4 to
     * 6 characters. A 3-character or a 7-character code both show the invalid toast, and an empty
     * code shows its own toast. Only after these checks is any session logged out and
     * loginByMobile sent.
     */
    private void loginWithPhone() {
        final String phone = phoneEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            showToast(getText("jjgmsdk_toast_phonenum_empty"));
            return;
        } else if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getText("jjgmsdk_toast_phonenum_illegal"));
            return;
        }

        String smsCode = smsCodeEdit.getText().toString();
        if (StringUtils.isEmpty(smsCode)) {
            showToast(getText("jjgmsdk_toast_smscode_empty"));
        } else if (smsCode.length() < 4 || smsCode.length() > 6) {
            showToast(getText("jjgmsdk_toast_smscode_invalid"));
            return;
        } else {
            logoutIfLoggedIn();

            AccountFacade accountFacade = AccountFacade.getInstance(activity);
            int ret = accountFacade.loginByMobile(phone, smsCode);
            if (ret == 0) {
                // 已发出请求
                showWaiting(getText("jjgmsdk_waiting_login"));
                // Results 1012, 1022 and 1023 each map to their own toast; 1023 reuses the
                // invalid-code text that the local length check shows.
                NotifyRouter.getInstance().addCallback(4, new UiCallback() {
                    @Override
                    public void onResult(int errCode, String errMsg) {
                        dismissWaitingDialog();
                        switch (errCode) {
                            case 0:
                                handleLoginResult(errCode, errMsg);
                                break;
                            case 1012:
                                showToast(getText("jjgmsdk_toast_login_loginname_illegal"));
                                break;
                            case 1022:
                                // 验证码错误
                                showToast(getText("jjgmsdk_toast_smscode_error"));
                                break;
                            case 1023:
                                showToast(getText("jjgmsdk_toast_smscode_invalid"));
                                break;
                            default:
                                showToast(getText("jjgmsdk_toast_login_fail"));
                                break;
                        }
                    }
                }, true);
            } else if (ret == 5) {
                // 验证码错误
                showToast(getText("jjgmsdk_toast_smscode_error"));
            } else {
                showErrCodeToast(ret);
            }
        }
    }

    /**
     * Removes the 20001 registration before the activity check, so it happens even when
     * super.dismiss is skipped for a missing or finishing activity.
     */
    @Override
    public void dismiss() {
        NotifyRouter.getInstance().removeCallback(20001);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        super.dismiss();
    }

    /**
     * The back key takes the same path as the close button, so the close notification is sent
     * either way.
     */
    @Override
    public void onBackPressed() {
        LogUtils.logI(logTag, "onBackPressed");
        notifyAndClose();
    }

    /**
     * Ids are resolved by name through getViewId on every click and compared in order; a view that
     * matches none of them does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == getViewId("jjgmsdk_login_mc_getsmscode")) {
            requestSmsCode();
        } else if (view.getId() == getViewId("jjgmsdk_login_mc_loginbtn")) {
            loginWithPhone();
        } else if (view.getId() == getViewId("jjgmsdk_unreg_login_ly")) {
            loginUnregistered();
        } else if (view.getId() == getViewId("jjgmsdk_login_mc_generallogin")
                || view.getId() == getViewId("jjgmsdk_login_mc_generallogin_iv")) {
            showGeneralLogin();
        } else if (view.getId() == getViewId("jjgmsdk_login_mc_qqlogin")) {
            loginWithQq();
        } else if (view.getId() == getViewId("jjgmsdk_login_mc_wxlogin")) {
            loginWithWx();
        } else if (view.getId() == getViewId("jjgmsdk_dialog_close")) {
            notifyAndClose();
        }
    }
}
