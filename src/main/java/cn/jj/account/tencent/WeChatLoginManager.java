/*
 * Drives WeChat login and reports every outcome through Router.dispatch with first argument 4.
 * loginWithWx validates its input, initialises WXManager and starts its login. Init or login
 * failures are reported at once as 10020. A main-looper Handler handles message 10010 carrying the
 * server auth result. When it succeeds and holds a non-empty szSign_OUT token,
 * CoreManager.loginWithToken runs, and the final result is awaited on Router event 10104. The
 * constructor also reads promoteId from the app's metadata.
 */
package cn.jj.account.tencent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.core.CoreManager;
import cn.jj.router.ResultCallback;
import cn.jj.router.Router;
import cn.jj.weixinext.LoginCallback;
import cn.jj.weixinext.WXManager;

import java.util.HashMap;
import java.util.Map;

public class WeChatLoginManager {
    private static WeChatLoginManager instance = null;

    private Context appContext = null;
    private Handler handler = null;
    private int promoteId = 0;
    private int authMode = 0;
    private WeChatLoginManager(Context context) {
        appContext = context;
        loadPromoteId();
        // Field initialisers run before the constructor body, so callback is already set when the
        // Handler is built on the main looper.
        handler = new Handler(context.getMainLooper(), callback);     
    }

    public static WeChatLoginManager getInstance(Context context) {
        if (null == instance)
            instance = new WeChatLoginManager(context);
        return instance;
    }

    private void reportResult(int result, String info) {
        Router.dispatch(4, result, info);
    }

    private void loginWithWeChat(String token) {
        int retLoginWithWX = CoreManager.getInstance(appContext).loginWithToken(0, 1, token, 2);
        if (0 != retLoginWithWX) {
            LogUtils.logE(LogUtils.autoTag("JJLoginWXManager"), "loginWithWeChat ret:" + retLoginWithWX);
            // A non-zero return is reported as 1001 with the code under ssoLogin_ret; zero defers
            // the result to event 10104.
            reportResult(1001, JsonUtils.pairToJson("ssoLogin_ret", retLoginWithWX + ""));
        } else {
            Router.register(10104, new ResultCallback() {
                @Override
                public void onResult(int err, String data) {
                    reportResult(err, data);
                }
            }, true);
        }
    }

    private void loadPromoteId() {
        Bundle config = PackageUtils.getApplicationMetaData(appContext);
        // getInt's default keeps promoteId at 0 when metadata lacks the key.
        if (config != null)
            promoteId = config.getInt("cn.jj.sdk.promoteid", promoteId);
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true only for 10010 marks that message as consumed; any other what value
            // returns false, so the Handler's own handleMessage still runs.
            boolean ret = false;
            Map<String, String> map = new HashMap<String, String>();

            switch (msg.what) {
                case 10010:
                    ret = true;
                    // arg1 of 1 means the server accepted the auth; any other value is reported as
                    // 10020 "server auth failed".
                    if (msg.arg1 == 1) {
                        // msg.obj is read as a JSON string, and a missing szSign_OUT yields "",
                        // which is reported as an empty token.
                        String token = JsonUtils.parseOptString((String) msg.obj, "szSign_OUT", "");
                        if (StringUtils.isEmpty(token)) {
                            LogUtils.logE("JJLoginWXManager", "handleMessage---token---empty");
                            map.put("WXAuthInfo", "server auth result token is empty");
                            reportResult(10020, JsonUtils.toJsonObject(map).toString());
                        } else
                            loginWithWeChat(token);
                    } else {
                        LogUtils.logE("JJLoginWXManager", "handleMessage---failed");
                        map.put("WXAuthInfo", "server auth failed");
                        reportResult(10020, JsonUtils.toJsonObject(map).toString());
                    }
                    break;
                default:
                    break;
            }
            return ret;
        }
    };

    public int loginWithWx(String appid, int authMode) {
        // An empty appid or negative authMode returns 5 with nothing reported through Router.
        if ((StringUtils.isEmpty(appid))
                || (authMode < 0))
            return 5;
            
        this.authMode = authMode;

        LogUtils.logI(LogUtils.autoTag("JJLoginWXManager"), "loginWithWX--");
        if (!WXManager.getInstance().init(appContext, appid)) {
            LogUtils.logE(LogUtils.autoTag("JJLoginWXManager"), "JJWXExtManager init false");
            reportResult(10020, JsonUtils.pairToJson("WXAuthInfo", "JJWXExtManager init false"));
        } else {
            int resWXLogin = WXManager.getInstance().login(new LoginCallback() {
                @Override
                public void onResult(int errCode, String code) {
                    // WeChat's code (errCode 0: the user agreed) is the token the login sends.
                    handler.obtainMessage(10010, errCode == 0 ? 1 : 0, 0, JsonUtils.pairToJson("szSign_OUT", code)).sendToTarget();
                }
            });
            // Only a return of 1 from WXManager.login counts as failure; any other value returns
            // 0.
            if (resWXLogin == 1) {
                LogUtils.logE(LogUtils.autoTag("JJLoginWXManager"), "JJWXExtManager loginWithWX return 1!");
                reportResult(10020, JsonUtils.pairToJson("WXAuthInfo", "loginWithWX failed"));
            } else {
                return 0;
            }
        }

        // Both failure branches reach here after dispatching 10020, so the caller gets 1 and a
        // Router event.
        return 1;
    }

    public void clearInstance() { instance = null; }
}
