/*
 * Runs one QQ login attempt with the Tencent SDK and hands the outcome to QQLoginManager. onCreate
 * reads the app id extra and creates the shared static Tencent client if none exists, finishing at
 * once if that fails. Otherwise it calls login with this activity as listener. The SDK's activity
 * results are forwarded to Tencent.onActivityResultData, which ends in onComplete, onError or
 * onCancel. Each of these calls notifyAuthResult, which reports to the manager and finishes the
 * activity. onDestroy clears the static client.
 */
package cn.jj.account.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQOAuthActivity extends Activity implements IUiListener {

    public static final String OAUTH_QQ_APPID  = "appID_QQ";
    public static final int QQ_AUTH_RESULTCODE_SUCCESS = 10;
    public static final int QQ_AUTH_RESULTCODE_FAILED = 11;
    private static Tencent tencent = null;

    private boolean initTencent(String appId) {
        if (null == tencent) {
            // createInstance can return null; the false result makes onCreate finish without
            // attempting login.
            tencent = Tencent.createInstance(appId, getApplicationContext());
            if (null == tencent)
                return false;
        }
        return true;
    }

    private void login() {
        // The requested scope is "get_user_info"; the return value is only logged, and the real
        // outcome arrives through the listener callbacks.
        int retLogin = tencent.login(this, "get_user_info", this);
        LogUtils.logI(LogUtils.autoTag("QQOAuthActivity"), "retLogin:" + retLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        LogUtils.logI(LogUtils.autoTag("QQOAuthActivity"), "-->onActivityResult ");
        // request codes handled by the Tencent SDK
        if (requestCode == 11101 || requestCode == 10102) {
            LogUtils.logI(LogUtils.autoTag("QQOAuthActivity"), "-->onActivityResult Tencent.onActivityResultData");
            // Passing this as the listener routes the parsed result into onComplete, onError or
            // onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        LogUtils.logE(LogUtils.autoTag("QQOAuthActivity"), "onCancel: ");
        // A user cancel is reported with the same failure code, 11, as a real error.
        notifyAuthResult(QQ_AUTH_RESULTCODE_FAILED, "QQOAuthActivity onCancel");
    }

    @Override
    public void onComplete(Object response) {
        LogUtils.logI(LogUtils.autoTag("QQOAuthActivity"), "onComplete success ");
        if (null == response) {
            LogUtils.logE(LogUtils.autoTag("QQOAuthActivity"), "返回为空, 登录失败, response == null");
            notifyAuthResult(QQ_AUTH_RESULTCODE_FAILED, "QQOAuthActivity onComplete response == null");
            return;
        }

        JSONObject jsonResponse = (JSONObject) response;
        // An empty JSON object counts as a failed login, just like a null response.
        if (null != jsonResponse && jsonResponse.length() == 0) {
            LogUtils.logE(LogUtils.autoTag("QQOAuthActivity"), "返回为空, 登录失败");
            notifyAuthResult(QQ_AUTH_RESULTCODE_FAILED, "QQOAuthActivity onComplete jsonResponse == 0");
            return;
        }

        String token, expires, openId;
        // optString falls back to "", so a missing key becomes an empty string and is caught by
        // the emptiness check below.
        token = jsonResponse.optString("access_token", "");
        expires = jsonResponse.optString("expires_in", "");
        openId = jsonResponse.optString("openid", "");

        if (StringUtils.isEmpty(token)
                || StringUtils.isEmpty(expires)
                || StringUtils.isEmpty(openId)) {
            LogUtils.logE(LogUtils.autoTag("QQOAuthActivity"),
                    "result empty\nopenId:" + openId + "\ntoken:" + (StringUtils.isEmpty(token) ? "" : "***") + "\nexpires:" + expires);
            notifyAuthResult(QQ_AUTH_RESULTCODE_FAILED, "QQOAuthActivity onComplete openId empty");
            return;
        }
    
        // Storing the token and openid on the client is what lets notifyAuthResult read them back
        // through the getters.
        tencent.setAccessToken(token, expires);
        tencent.setOpenId(openId);

        LogUtils.logI(LogUtils.autoTag("QQOAuthActivity"), "onComplete success notifyQQAuthResult");
        notifyAuthResult(QQ_AUTH_RESULTCODE_SUCCESS, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initTencent(getIntent().getStringExtra(OAUTH_QQ_APPID))) {
            LogUtils.logE(LogUtils.autoTag("QQOAuthActivity"), "initTencent false QQLoginActivity finish");
            this.finish();
        } else
            login();
    }

    @Override
    protected void onDestroy( ) {
        // initTencent only creates a client when the static is null, so clearing it lets the next
        // activity build one for its own app id.
        tencent = null;
        super.onDestroy();
    }

    //授权失败：
    @Override
    public void onError(UiError uiError) {
        LogUtils.logE(LogUtils.autoTag("QQOAuthActivity"), "onError: " + uiError.errorDetail);
        notifyAuthResult(QQ_AUTH_RESULTCODE_FAILED, "QQOAuthActivity onError:" +  uiError.errorDetail);
    }

    /**
     * openId and token are read from the client only on success; failure reports carry empty
     * strings.
     */
    private void notifyAuthResult(int ret, String reason) {
        String openId = "";
        String token = "";
        if (QQ_AUTH_RESULTCODE_SUCCESS == ret) {
            openId = tencent.getOpenId();
            token = tencent.getAccessToken();
        }
        LogUtils.logI(LogUtils.autoTag("QQOAuthActivity"), "notifyQQAuthResult--");
        // If no manager exists yet, this activity becomes the manager's stored context.
        QQLoginManager.getInstance(this).onAuthResult(ret, openId, token, reason);
        // Every path through the callbacks ends here, so the activity lives for exactly one
        // attempt.
        finish();
    }

}
