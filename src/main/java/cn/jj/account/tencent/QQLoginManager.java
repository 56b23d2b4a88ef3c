/*
 * Bridges QQ authorisation to the partner login in CoreManager. startLogin validates its input,
 * stores productId and launches QQOAuthActivity. That activity later calls onAuthResult on the
 * same singleton. A failure is dispatched through Router with code 10020. Success builds the
 * partner-login JSON, whose ProductID comes from the earlier startLogin, and calls
 * loginWithPartnerUser. A non-zero return is dispatched as 1001; zero registers a callback on
 * 10104 that re-dispatches the final result.
 */
package cn.jj.account.tencent;

import android.content.Context;
import android.content.Intent;

import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.core.CoreManager;
import cn.jj.router.ResultCallback;
import cn.jj.router.Router;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginManager {

    private static QQLoginManager instance = null;
    private Context appContext = null;
    private int productId = 0;
    private QQLoginManager(Context context) {
        appContext = context;
    }

    public static QQLoginManager getInstance(Context context) {
        // Only the first caller's context is kept; later contexts are ignored until clearInstance
        // resets the field.
        if (null == instance)
            instance = new QQLoginManager(context);
        return instance;
    }

    private String buildLoginJson(String qqId, String token) {
        JSONObject jsonLogin = new JSONObject();
        try {
            // The QQ openid fills both PartnerUserID and OpenID and the access token goes into
            // SessionID; the remaining fields are sent as empty strings or zeros.
            jsonLogin.put("PartnerUserID", qqId);
            jsonLogin.put("PartnerID", 45);
            jsonLogin.put("ProductID", productId);
            jsonLogin.put("SessionID", token);
            jsonLogin.put("Timestamp", "");
            jsonLogin.put("MD5","");
            jsonLogin.put("OpenID", qqId);
            jsonLogin.put("Nickname","");
            jsonLogin.put("LoginName","");
            jsonLogin.put("Password","");
            jsonLogin.put("SMSCheckCode","");
            jsonLogin.put("SMSLongCode","");
            jsonLogin.put("SMSAccID", 0);
            jsonLogin.put("dwParam1", 0);
            jsonLogin.put("dwParam2", 0);
            jsonLogin.put("strParam1","");
            jsonLogin.put("strParam2","");
        } catch (JSONException e) {
            // On JSONException the fields added so far are still serialised and returned.
            e.printStackTrace();
        }
        return jsonLogin.toString();
    }

    private void startAuthActivity(String appId) {
        Intent startActIntent = new Intent(appContext, QQOAuthActivity.class);
        startActIntent.putExtra(QQOAuthActivity.OAUTH_QQ_APPID, appId);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that may not be
        // an Activity.
        startActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(startActIntent);
    }

    public int startLogin(String appId, int productId) {
        // For example, startLogin("", 3) or startLogin(id, -1) returns 5 without launching
        // anything, while a productId of 0 is accepted.
        if ((StringUtils.isEmpty(appId))
            || (productId < 0))
            return 5;
        this.productId = productId;

        startAuthActivity(appId);

        // 0 only means the auth activity was launched; the login result arrives later through
        // Router.
        return 0;
    }

    public void clearInstance( ) { instance = null; }

    public void onAuthResult(int ret, String openId, String token, String reason) {
        // Only code 11 is treated as failure; any other value, including 10, takes the login path.
        if (QQOAuthActivity.QQ_AUTH_RESULTCODE_FAILED == ret) {
            LogUtils.logE(LogUtils.autoTag("JJLoginQQManager"), "dealAuthQQResult auth failed :" + reason);
            Router.dispatch(4, 10020, JsonUtils.pairToJson("QQAuthInfo", reason));
        } else {
            String jsonLogin = buildLoginJson(openId, token);
            int retLoginWithQQ = CoreManager.getInstance(appContext).loginWithPartnerUser(jsonLogin);
            if (0 != retLoginWithQQ) {
                LogUtils.logE(LogUtils.autoTag("JJLoginQQManager"), "loginWithQQ ret:" + retLoginWithQQ);
                Router.dispatch(4, 1001, JsonUtils.pairToJson("partnerLogin_ret", retLoginWithQQ + ""));
            } else {
                Router.register(10104, new ResultCallback() {
                    @Override
                    public void onResult(int err, String data) {
                        // The code and payload delivered on 10104 are forwarded unchanged, with 4
                        // as the first dispatch argument.
                        Router.dispatch(4, err, data);
                    }
                }, true);
            }
        }
    }

}
