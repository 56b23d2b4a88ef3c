/*
 * Binds a phone number to the current account in two user-driven steps. Tapping the SMS button
 * first checks the number with AccountFacade.requestSms. A code is sent only when both occupancy
 * states in the reply equal 1074, and a 60-second countdown then runs on the button. Submitting
 * validates the form and calls bindPhone, and the outcome arrives later on NotifyRouter callback
 * 10. On success the phone status is reset and UI events are dispatched, then the screen either closes
 * or first shows the new credentials. hasPassword is read from the launch parameter before
 * initViews and picks the field layout, the checks and the success path.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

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

public class TKBindPhoneNumberActivity extends TKBaseActivity {
    View backButton;
    CleanableEditText phoneEditText;
    CleanableEditText smsCodeEditText;
    CleanableEditText passwordEditText;
    TextView getSmsCodeButton;
    Button submitButton;
    TextView titleView;

    /**
     * Set only by submitBinding on the no-password path and read back by onBindSuccess to fill the
     * credentials dialog. They stay null when hasPassword is true, which is the path that never
     * shows that dialog.
     */
    private String boundPhoneNumber;
    private String boundPassword;
    /**
     * Parsed from "arg_isHavePassword" in the launch JSON and false when the extra is missing or
     * empty. When true, the password field is hidden, no password is checked, and bindPhone
     * receives an empty string.
     */
    boolean hasPassword = false;


    /**
     * The synchronous return only says whether the request could be issued. The real outcome comes
     * through the callback registered under id 10. A return of 5 gets the same SMS-code-error
     * toast as async code 1022, and any other non-zero value is shown by toastErrorCode.
     */
    private void bindPhoneNumber(final String phone, final String password, final String verifyCode) {
        int iRet = AccountFacade.getInstance(this).bindPhone(phone, password, verifyCode);
        if (iRet == 0) {
            showWaiting();
            NotifyRouter.getInstance().addCallback(10, new UiCallback() {
                @Override
                public void onResult(int errCode, String errMessage) {
                    // The waiting dialog is dismissed before the switch, so it closes for every
                    // result code, including unknown ones.
                    hideWaitingDialog();
                    switch (errCode) {
                        case 0:
                            onBindSuccess(phone);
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
                        // Codes not listed above are logged with their value and fall back to the
                        // generic bind-failure toast.
                        default:
                            LogUtils.logI("TKBindPhoneNumberActivity", "binePhoneNumber errCode:" + errCode);
                            showToast(getStringByName("jjgmsdk_toast_bindmobile_fail"));
                            break;
                    }
                }
            }, true);
        } else if (5 == iRet) {
            showToast(getStringByName("jjgmsdk_toast_smscode_error"));
        } else {
            toastErrorCode(iRet);
        }
    }

    /**
     * Views are resolved by resource name through getViewId, so this must run after
     * setContentView. Every named id must exist in the layout, or the field stays null and later
     * clicks or text reads fail.
     */
    private void initViews() {
        titleView = (TextView) findViewById(getViewId("jjgmsdk_header_nav_title"));
        backButton = findViewById(getViewId("jjgmsdk_header_nav_back"));

        phoneEditText = (CleanableEditText) findViewById(getViewId("jjgmsdk_bindphone_phonenumber"));
        passwordEditText = (CleanableEditText) findViewById(getViewId("jjgmsdk_bindphone_password"));
        smsCodeEditText = (CleanableEditText) findViewById(getViewId("jjgmsdk_bindphone_smscode"));
        getSmsCodeButton = (TextView) findViewById(getViewId("jjgmsdk_bindphone_getsmscode"));
        submitButton = (Button) findViewById(getViewId("jjgmsdk_bindphone_submit"));
        titleView.setText(getStringByName("jjgmsdk_bind_mobile"));

        // Matches submitBinding, which reads the password field only when hasPassword is false.
        if (hasPassword) {
            passwordEditText.setVisibility(View.GONE);
        } else {
            passwordEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Taps during a running countdown are ignored, so a new code cannot be requested until the
     * previous 60 seconds end. The number is checked for emptiness and then format, and only a
     * valid number reaches requestSms.
     */
    private void verifyPhoneNumber() {
        if (isCountingDown()) {
            return;
        }

        final String inputPhone = phoneEditText.getText().toString();

        if (StringUtils.isEmpty(inputPhone)) {
            showToast(getStringByName("jjgmsdk_toast_phonenum_empty"));
        } else if (!StringUtils.isPhoneNumber(inputPhone)) {
            showToast(getStringByName("jjgmsdk_toast_phonenum_illegal"));
        } else {
            // The second argument is false on this screen. The listener runs later, and every
            // branch except the one that calls requestSmsCode hides the waiting dialog itself.
            int iResult = AccountFacade.getInstance(this).requestSms(inputPhone, false, new AccountListener() {
                @Override
                public void onResult(int resultCode, String resultJSONStr) {
                    switch (resultCode) {
                        case 0:
                            int iLoginNameOccupyState = JsonUtils.parseOptInt(resultJSONStr, "LoginNameOccupyState", 0);
                            int iSafemobileOccupyState = JsonUtils.parseOptInt(resultJSONStr, "SafeMobileOccupyState", 0);
                            // an SMS code is only requested when both states report 1074
                            if (1074 != iLoginNameOccupyState || 1074 != iSafemobileOccupyState) {
                                // Any other pair ends here with the number-exists toast, for
                                // example login-name state 1074 with safe-mobile state 0.
                                hideWaitingDialog();
                                LogUtils.logI("TKBindPhoneNumberActivity", "isPhoneNumberOccupied success loginNameState:" + iLoginNameOccupyState + ", safeMobileState:" + iSafemobileOccupyState);
                                showToast(getStringByName("jjgmsdk_toast_phonenum_exist"));
                                break;
                            }

                            // The waiting dialog stays up across this second request and is closed
                            // by its listener or by its immediate failure.
                            requestSmsCode(inputPhone);
                            break;
                        default:
                            hideWaitingDialog();
                            LogUtils.logI("TKBindPhoneNumberActivity", "isPhoneNumberOccupied failed errCode:" + resultCode);
                            showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
                            break;
                    }
                }});
            // The waiting dialog is shown only once the request has actually been issued. A
            // rejected call just toasts the code.
            if (iResult == 0) {
                showWaiting();
            } else {
                toastErrorCode(iResult);
            }
        }
    }

    /**
     * Sends the code with type 3, and on success starts the countdown that makes verifyPhoneNumber
     * ignore taps. An immediate non-zero result must hide the waiting dialog left open by
     * verifyPhoneNumber, because no listener call will follow.
     */
    private void requestSmsCode(final String inputPhone) {
        int iResult = AccountFacade.getInstance(this).requestSmsByType(inputPhone, 3, new AccountListener() {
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
     * Checks stop at the first failure, each with its own toast. The order is phone empty, phone
     * format, code empty, code length, then the password checks when no password exists. Example:
     * code "123" has length 3 and is rejected as invalid, and so is "1234567".
     */
    private void submitBinding() {
        String phone = phoneEditText.getText().toString();
        String verifyCode = smsCodeEditText.getText().toString();
        String password = "";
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
        if (verifyCode.length() < 4 || verifyCode.length() > 6) {
            showToast(getStringByName("jjgmsdk_toast_smscode_invalid"));
            return;
        }
        if (!hasPassword) {
            password = passwordEditText.getText().toString();
            if (StringUtils.isEmpty(password)) {
                showToast(getStringByName("jjgmsdk_toast_passwd_empty"));
                return;
            }
            // Lengths 8 to 18 inclusive pass, and both too short and too long show the same toast.
            // "abc12345" passes every check. "12345678" passes length but fails the next test as
            // all digits.
            if (password.length() < 8 || password.length() > 18) {
                showToast(getStringByName("jjgmsdk_toast_passwd_tooshort"));
                return;
            }
            if (StringUtils.isDigits(password) || StringUtils.isLetters(password)) {
                showToast(getStringByName("jjgmsdk_toast_passwd_toosimple"));
                return;
            }
            // Kept in fields because the credentials dialog is built later, inside the async bind
            // callback.
            boundPhoneNumber = phone;
            boundPassword = password;
        }

        bindPhoneNumber(phone, password, verifyCode);
    }

    /**
     * The phone status reset and event 20004 are queued on handler and not run inline from the
     * callback. With a password the screen toasts, finishes and reports at once. Without one it
     * shows the credentials dialog, and finishing and reporting wait for its commit button.
     */
    private void onBindSuccess(String phone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionData.getInstance().setBindMobileStatus(0);
                NotifyRouter.getInstance().dispatchToUi(20004, 0, "");
            }});

        if (hasPassword) {
            showToast(getStringByName("jjgmsdk_toast_bindmobile_success"));
            finish();
            reportBindSuccess();
        } else {
            DialogHelper popupDialog = showThemedDialog(
                    getLandscapeLayoutId("jjgamesdk_popwnd_bindphonenumber_done"));
            popupDialog.setViewText(getViewId("jjgmsdk_popwnd_bind_title"),
                    getStringByName("jjgmsdk_toast_bindmobile_success"));
            popupDialog.setViewText(getViewId("jjgmsdk_popwnd_bind_loginname"),
                    getString(getStringId("jjgmsdk_account_info"), boundPhoneNumber));
            popupDialog.setViewText(getViewId("jjgmsdk_popwnd_bind_password"),
                    getString(getStringId("jjgmsdk_passwd_info"), boundPassword));
            popupDialog.setViewClickListener(getViewId("jjgmsdk_popwnd_bind_commit"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    finish();
                    reportBindSuccess();
                }
            });
        }
    }
    /**
     * Event 20007 is queued on handler, so it is dispatched after the caller's finish() has
     * already returned.
     */
    private void reportBindSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotifyRouter.getInstance().dispatchToUi(20007, 0, "");
            }});
    }

    /**
     * Dispatches by view identity, and clicks on any other view do nothing.
     */
    public void clickAction(View v) {
        if (v.equals(backButton)) {
            finish();
            return;
        }
        if (v.equals(getSmsCodeButton)) {
            verifyPhoneNumber();
            return;
        }
        if (v.equals(submitButton)) {
            submitBinding();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("jjgamesdk_activity_bindphone"));
        // The extra must be read before initViews, because initViews uses hasPassword to set the
        // password field's visibility.
        String jsonStr = getIntent().getStringExtra("launch_param");
        if (!StringUtils.isEmpty(jsonStr)) {
            hasPassword = JsonUtils.parseOptBoolean(jsonStr, "arg_isHavePassword", false);
        }
        initViews();
    }
}
