/*
 * Runs either phone registration or upgrade of the current account, chosen by "arg_is_reg" in the
 * launch JSON, with registration as the default. Both modes share the SMS flow. requestSms checks
 * the number, and only when both occupancy states are 1074 is requestSmsByType called and a
 * 60-second countdown started. Submitting validates the form, stores the phone and password, and
 * calls registerUser or upgradeRegister. The async result arrives on NotifyRouter callback 1
 * or 2 and opens a shared success dialog. In register mode that dialog's button logs in with the
 * stored credentials on callback 4. In upgrade mode the session is saved when the dialog opens.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.account.AccountListener;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.model.KeyValuePair;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.common.CleanableEditText;
import cn.jj.jjgamesdk.jjgamesdkui.common.DialogHelper;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;

public class TKRegisterActivity extends TKBaseActivity {
    View backButton;
    CleanableEditText phoneEditText;
    CleanableEditText smsCodeEditText;
    CleanableEditText passwordEditText;
    TextView getSmsCodeButton;
    View protocolContainer;
    TextView protocolPrefixView;
    Button submitButton;
    ImageView protocolCheckImage;
    TextView protocolLinkView;
    TextView titleView;

    /**
     * Written by submitRegistration just before the request is sent. They are read later by the
     * success dialog and by loginAfterRegister, so they must stay set until login finishes.
     */
    private String registerPhoneNumber;
    private String registerPassword;
    /**
     * Reset to true by initViews and flipped by toggleProtocolAccepted. It is checked only in
     * register mode.
     */
    private boolean protocolAccepted;
    /**
     * True means register and false means upgrade. The flag picks the title, the protocol row, the
     * SMS type, the requestSms argument, the submit call and the dialog behaviour.
     */
    boolean isRegisterMode = true;

    /**
     * The parameters are final so the Runnable queued on handler can use them. Only
     * for result 0 are UserID, Nickname and FigureID read from the JSON, defaulting to 0, "" and
     * 0. FigureID is stored and the head URL is taken from getHeadImgUrl for it.
     */
    private void saveUserSession(final int resultCode, final String resultString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 0) {
                    int iUserID = JsonUtils.parseOptInt(resultString, "UserID", 0);
                    String nickName=JsonUtils.parseOptString(resultString, "Nickname", "");
                    int iFigureID = JsonUtils.parseOptInt(resultString, "FigureID", 0);
                    SessionData.getInstance().setUserId(iUserID);
                    SessionData.getInstance().setUserName(nickName);
                    SessionData.getInstance().setAutoLogin(true);

                    SessionData.getInstance().setFigureId(iFigureID);
                    SessionData.getInstance().setHeadImgUrl(AccountFacade.getInstance(TKRegisterActivity.this).getHeadImgUrl(iFigureID));
                }
                // These three UI events and the raw-result notify 1 are sent for every result
                // code, not just on success.
                NotifyRouter.getInstance().dispatchToUi(20001, 0, "");
                NotifyRouter.getInstance().dispatchToUi(20002, 0, "");
                NotifyRouter.getInstance().dispatchToUi(20004, 0, "");
                NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_Login, resultCode, resultString);
            }});
    }

    /**
     * Same issuing pattern as the upgrade path. Return 0 shows the register waiting text and
     * registers callback id 1. Return 5 gives the SMS-code-error toast, and other values go to
     * toastErrorCode.
     */
    private void registerAccount(String phone, String password, String verifyCode) {
        int iRet = AccountFacade.getInstance(this).registerUser(phone, password, verifyCode, "");
        if (iRet == 0) {
            showWaitingDialog(getStringByName("jjgmsdk_waiting_register"));
            NotifyRouter.getInstance().addCallback(1, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMessage) {
                    hideWaitingDialog();
                    switch (errCode) {
                        case 0:
                            // The result string is passed along, but in register mode
                            // showRegisterSuccessDialog does not parse it. Only the upgrade branch
                            // reads it.
                            showRegisterSuccessDialog(errMessage);
                            break;
                        case 1012:
                            showToast(getStringByName("jjgmsdk_toast_phonenum_illegal"));
                            break;
                        case 1020:
                            showToast(getStringByName("jjgmsdk_toast_passwd_illegal"));
                            break;
                        case 1022:
                            showToast(getStringByName("jjgmsdk_toast_smscode_error"));
                            break;
                        case 1023:
                            showToast(getStringByName("jjgmsdk_toast_smscode_invalid"));
                            break;
                        default:
                            LogUtils.logI("TKRegisterActivity", "register errCode:" + errCode);
                            showToast(getStringByName("jjgmsdk_toast_register_fail"));
                            break;
                    }
                }}, true);
        } else if (5 == iRet) {
            showToast(getStringByName("jjgmsdk_toast_smscode_error"));
        } else {
            toastErrorCode(iRet);
        }
    }

    /**
     * Mirrors registerAccount but calls upgradeRegister with the same arguments. It waits on
     * callback id 2 and falls back to the upgrade-failure toast.
     */
    private void upgradeGuestAccount(String phone, String password, String verifyCode) {
        int iRet = AccountFacade.getInstance(this).upgradeRegister(phone, password, verifyCode, "");
        if (iRet == 0) {
            showWaitingDialog(getStringByName("jjgmsdk_waiting_upgrade"));
            NotifyRouter.getInstance().addCallback(2, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMessage) {
                    hideWaitingDialog();
                    switch (errCode) {
                        case 0:
                            showRegisterSuccessDialog(errMessage);
                            break;
                        case 1012:
                            showToast(getStringByName("jjgmsdk_toast_phonenum_illegal"));
                            break;
                        case 1020:
                            showToast(getStringByName("jjgmsdk_toast_passwd_illegal"));
                            break;
                        case 1022:
                            showToast(getStringByName("jjgmsdk_toast_smscode_error"));
                            break;
                        case 1023:
                            showToast(getStringByName("jjgmsdk_toast_smscode_invalid"));
                            break;
                        default:
                            LogUtils.logI("TKRegisterActivity", "upgradeGuestAccount errCode:" + errCode);
                            showToast(getStringByName("jjgmsdk_toast_upgradeuser_fail"));
                            break;
                    }
                }}, true);
        } else if (5 == iRet) {
            showToast(getStringByName("jjgmsdk_toast_smscode_error"));
        } else {
            toastErrorCode(iRet);
        }
    }

    /**
     * Must run after setContentView, since views are looked up by resource name. protocolAccepted
     * is forced to true on every call, so the checkbox starts in the accepted state.
     */
    private void initViews() {
        titleView = (TextView) findViewById(getViewId("jjgmsdk_header_nav_title"));
        backButton = findViewById(getViewId("jjgmsdk_header_nav_back"));

        phoneEditText = (CleanableEditText) findViewById(getViewId("jjgmsdk_register_phonenumber"));
        passwordEditText = (CleanableEditText) findViewById(getViewId("jjgmsdk_register_password"));
        smsCodeEditText = (CleanableEditText) findViewById(getViewId("jjgmsdk_register_smscode"));
        getSmsCodeButton = (TextView) findViewById(getViewId("jjgmsdk_register_getsmscode"));
        protocolLinkView = (TextView) findViewById(getViewId("jjgmsdk_register_proto_enter_doortv"));
        protocolContainer = findViewById(getViewId("jjgmsdk_register_proto_enter"));
        submitButton = (Button) findViewById(getViewId("jjgmsdk_register_submit"));
        protocolCheckImage = (ImageView) findViewById(getViewId("jjgmsdk_register_proto_enter_checkiv"));
        protocolPrefixView = (TextView) findViewById(getViewId("jjgmsdk_register_proto_enter_beforetv"));
        titleView.setText(isRegisterMode ? getStringByName("jjgmsdk_phone_register") : getStringByName("jjgmsdk_upgrade_user"));
        // INVISIBLE rather than GONE keeps the protocol row's space in upgrade mode, so the layout
        // does not shift.
        protocolContainer.setVisibility(isRegisterMode ? View.VISIBLE : View.INVISIBLE);
        protocolAccepted = true;
    }

    /**
     * Flag and image change together, so the checkbox picture always matches the value that
     * submitRegistration tests.
     */
    private void toggleProtocolAccepted() {
        if (protocolAccepted) {
            protocolAccepted = false;
            protocolCheckImage.setImageResource(getDrawableId("jjgamesdkui_ol_permission_checkbox"));
        } else {
            protocolAccepted = true;
            protocolCheckImage.setImageResource(getDrawableId("jjgamesdkui_ol_permission_checkbox_checked"));
        }
    }

    /**
     * SMS type 1 is used when registering and 2 when upgrading. An immediate non-zero return hides
     * the waiting dialog opened by verifyPhoneAndSendSms, because no listener call will follow.
     * Success starts the countdown that blocks further taps.
     */
    private void requestSmsCode(String inputPhone) {
        int smsType = isRegisterMode ? 1 : 2;
        int iResult = AccountFacade.getInstance(this).requestSmsByType(inputPhone, smsType, new AccountListener() {
            @Override
            public void onResult(int resultCode, String resultJSONStr) {
                hideWaitingDialog();
                switch (resultCode) {
                    case 0:
                        startSmsCountdown(getSmsCodeButton, 60);
                        break;
                    default:
                        showToast(getStringByName("jjgmsdk_toast_getsmscode_fail"));
                        break;
                }
            }
        });
        if (iResult != 0) {
            hideWaitingDialog();
            toastErrorCode(iResult);
        }
    }

    /**
     * Taps during a running countdown are ignored. The number is checked for emptiness and then
     * format before any request is sent.
     */
    private void verifyPhoneAndSendSms() {
        if (isCountingDown()) {
            return;
        }
        final String inputPhone = phoneEditText.getText().toString();

        if (StringUtils.isEmpty(inputPhone)) {
            showToast(getStringByName("jjgmsdk_toast_phonenum_empty"));
        } else if (!StringUtils.isPhoneNumber(inputPhone)) {
            showToast(getStringByName("jjgmsdk_toast_phonenum_illegal"));
        } else {
            // isRegisterMode is passed as the second argument, so the two modes issue different
            // checks. The waiting dialog opens only when this call returns 0, and every listener
            // branch closes it or hands it to requestSmsCode.
            int iResult = AccountFacade.getInstance(this).requestSms(inputPhone, isRegisterMode, new AccountListener() {
                @Override
                public void onResult(int resultCode, String resultJSONStr) {
                    switch (resultCode) {
                        case 0:
                            int iLoginNameOccupyState = JsonUtils.parseOptInt(resultJSONStr, "LoginNameOccupyState", 0);
                            int iSafemobileOccupyState = JsonUtils.parseOptInt(resultJSONStr, "SafeMobileOccupyState", 0);
                            // an SMS code is only requested when both states report 1074
                            if (1074 != iLoginNameOccupyState || 1074 != iSafemobileOccupyState) {
                                // Any other pair of states ends here with the number-exists toast.
                                // For example, a reply with both states 0 never sends a code.
                                hideWaitingDialog();
                                LogUtils.logI("TKRegisterActivity", "isPhoneNumberOccupied success loginNameState:" + iLoginNameOccupyState + ", safeMobileState:" + iSafemobileOccupyState);
                                showToast(getStringByName("jjgmsdk_toast_phonenum_exist"));
                                break;
                            }

                            // The waiting dialog stays open across the code request and is closed
                            // by its listener or by its immediate failure.
                            requestSmsCode(inputPhone);
                            break;
                        default:
                            hideWaitingDialog();
                            LogUtils.logI("TKRegisterActivity", "isPhoneNumberOccupied failed errCode:" + resultCode);
                            showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
                            break;
                    }
                }});
            if (iResult == 0) {
                showWaitingDialog(getStringByName("jjgmsdk_waiting_getsmscode"));
            } else {
                toastErrorCode(iResult);
            }
        }
    }

    /**
     * The title and button label depend on the mode. The account and password lines come from
     * string resources formatted with the stored registerPhoneNumber and registerPassword.
     */
    private void showRegisterSuccessDialog(String resultStr) {
        String title = isRegisterMode ? getStringByName("jjgmsdk_reg_success") : getStringByName("jjgmsdk_toast_upgradeuser_success");
        String positiveText = isRegisterMode ? getStringByName("jjgmsdk_loginnow") : getStringByName("jjgmsdk_sure");
        DialogHelper popupDialog = showThemedDialog(getLandscapeLayoutId("jjgamesdk_popwnd_register_done"));
        popupDialog.setViewText(getViewId("jjgmsdk_popwnd_register_loginname"),
                getString(getStringId("jjgmsdk_account_info"), registerPhoneNumber));
        popupDialog.setViewText(getViewId("jjgmsdk_popwnd_register_password"),
                getString(getStringId("jjgmsdk_passwd_info"), registerPassword));
        popupDialog.setViewText(getViewId("jjgmsdk_popwnd_bind_title"),
                title);
        popupDialog.setViewText(getViewId("jjgmsdk_popwnd_register_commit"),
                positiveText);
        // In register mode the dialog stays open while login runs, and loginAfterRegister hides it
        // only on success.
        if (isRegisterMode) {
            // register mode
            popupDialog.setViewClickListener(getViewId("jjgmsdk_popwnd_register_commit"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginAfterRegister();
                }
            });
        } else {
            // upgrade mode
            saveLoginSession(resultStr);
            // The session save above is already queued when the dialog appears. The button
            // therefore only closes the dialog and screen and then reports event 20006.
            popupDialog.setViewClickListener(getViewId("jjgmsdk_popwnd_register_commit"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    finish();
                    reportRegisterFinished();
                }
            });
        }
    }

    /**
     * The page title and URL are packed as JSON under "launch_param" and handed to
     * TKWebPageActivity, started with FLAG_ACTIVITY_NEW_TASK.
     */
    private void openProtocolPage() {
        String title = getStringByName("jjgmsdk_user_protocol");
        String url = getStringByName("jjgmsdk_register_protocol_link");
        String arg = JsonUtils.toJson(
                KeyValuePair.create("arg_title", title),
                KeyValuePair.create("arg_url", url));
        PackageUtils.launchPackage(this,
                getPackageName(),
                "cn.jj.jjgamesdk.jjgamesdkui.ui.TKWebPageActivity",
                "launch_param",
                arg,
                Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Marks the session as registered, then stores the user id and nickname with auto-login on,
     * defaulting to 0 and "". It dispatches 20004 afterwards. Unlike saveUserSession it sets no
     * figure id or head image.
     */
    private void saveLoginSession(final String resultString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionData.getInstance().setUnregistered(false);
                int iUserID = JsonUtils.parseOptInt(resultString, "UserID", 0);
                String nickName=JsonUtils.parseOptString(resultString, "Nickname", "");
                SessionData.getInstance().setUserId( iUserID);
                SessionData.getInstance().setUserName(nickName);
                SessionData.getInstance().setAutoLogin(true);
                NotifyRouter.getInstance().dispatchToUi(20004, 0, "");
            }});
    }

    /**
     * The protocol check comes first and applies only in register mode. The phone, code and
     * password checks follow in that order and stop at the first failure. The password rules apply
     * in both modes.
     */
    private void submitRegistration() {
        if (isRegisterMode && !protocolAccepted) {
            showToast(getStringByName("jjgmsdk_toast_protocol"));
            return;
        }
        String phone = phoneEditText.getText().toString();
        String verifyCode = smsCodeEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (StringUtils.isEmpty(phone)) {
            showToast(getStringByName("jjgmsdk_toast_phonenum_empty"));
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showToast(getStringByName("jjgmsdk_toast_phonenum_illegal"));
            return;
        }
        if (StringUtils.isEmpty(verifyCode)) {
            showToast(getStringByName("jjgmsdk_toast_smscode_empty"));
            return;
        }
        // Code lengths 4 to 6 inclusive pass. "12345" is accepted, while "123" and "1234567" are
        // rejected.
        if (verifyCode.length() < 4 || verifyCode.length() > 6) {
            showToast(getStringByName("jjgmsdk_toast_smscode_invalid"));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            showToast(getStringByName("jjgmsdk_toast_passwd_empty"));
            return;
        }
        // Lengths 8 to 18 inclusive pass, and both bounds share one toast. "pass1234" passes every
        // check. "abcdefgh" fails the next test as letters only.
        if (password.length() < 8 || password.length() > 18) {
            showToast(getStringByName("jjgmsdk_toast_passwd_tooshort"));
            return;
        }
        if (StringUtils.isDigits(password) || StringUtils.isLetters(password)) {
            showToast(getStringByName("jjgmsdk_toast_passwd_toosimple"));
            return;
        }

        // Stored before the request because the success dialog and the later login read these
        // fields.
        registerPhoneNumber = phone;
        registerPassword = password;
        if (isRegisterMode) {
            registerAccount(phone, password, verifyCode);
        } else {
            upgradeGuestAccount(phone, password, verifyCode);
        }
    }

    /**
     * Any existing session is ended first, then the stored phone and password are passed to
     * loginByAccount. On success the session is saved and the dialog and screen close. On failure
     * only a toast is shown, and the dialog stays open so its button can retry.
     */
    private void loginAfterRegister() {
        logoutIfLoggedIn();

        int iRet = AccountFacade.getInstance(this).loginByAccount(registerPhoneNumber,
                registerPassword, "");
        if (iRet == 0) {
            showWaitingDialog(getStringByName("jjgmsdk_waiting_login"));
            NotifyRouter.getInstance().addCallback(4, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMessage) {
                    hideWaitingDialog();
                    switch (errCode) {
                        case 0:
                            saveUserSession(errCode, errMessage);
                            hideDialog();
                            finish();
                            break;
                        default:
                            LogUtils.logI("TKRegisterActivity", "loginAfterRegisterSuccess errCode:" + errCode);
                            showToast(getStringByName("jjgmsdk_toast_login_fail"));
                            break;
                    }
                }}, true);
        } else {
            toastErrorCode(iRet);
        }
    }

    /**
     * Event 20006 is queued on handler and so goes out after the caller's finish() has returned.
     */
    private void reportRegisterFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotifyRouter.getInstance().dispatchToUi(20006, 0, "");
            }});
    }

    /**
     * Dispatches by view identity. The checkbox image and the text before it both toggle the
     * protocol flag, while the link text opens the protocol page.
     */
    public void clickAction(View v) {
        if (v.equals(backButton)) {
            finish();
            return;
        }
        if (v.equals(getSmsCodeButton)) {
            verifyPhoneAndSendSms();
            return;
        }
        if (v.equals(protocolCheckImage) || v.equals(protocolPrefixView)) {
            toggleProtocolAccepted();
            return;
        }
        if (v.equals(protocolLinkView)) {
            openProtocolPage();
            return;
        }
        if (v.equals(submitButton)) {
            submitRegistration();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read before initViews because the title, protocol row and later requests
        // depend on it. In upgrade mode the screen finishes when SessionData reports the user as
        // registered or as a lobby account.
        setContentView(getLayoutId("jjgamesdk_activity_register"));
        String jsonStr = getIntent().getStringExtra("launch_param");
        if (!StringUtils.isEmpty(jsonStr)) {
            this.isRegisterMode = JsonUtils.parseOptBoolean(jsonStr, "arg_is_reg", true);
        }
        if (!this.isRegisterMode) {
            if (!SessionData.getInstance().isUnregistered() || SessionData.getInstance().isLobbyAccount()) {
                LogUtils.logI("TKRegisterActivity", "current user must not upgrade!");
                finish();
            }
        }
        initViews();
    }
}
