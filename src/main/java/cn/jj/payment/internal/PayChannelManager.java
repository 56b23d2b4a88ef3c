/*
 * Process-wide coordinator for pay config queries, the payment dialog and virtual goods orders.
 * Results come back asynchronously: query and dialog outcomes are posted as messages to a
 * main-looper Handler and forwarded by Router.dispatch as events 51 and 53, while order outcomes
 * go out as event 52. A virtual goods order runs as excPayOrder, then a one-shot Router
 * callback on 10152, then PayLauncher with this handler. The config and channel strings cached
 * here are shared between queryPayConfig and showPayDialog, and release clears them.
 */
package cn.jj.payment.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.model.ValueHolder;
import cn.jj.core.CoreManager;
import cn.jj.core.SdkEventCallback;
import cn.jj.core.pay.PayConfig;
import cn.jj.core.pay.PayConfigUtils;
import cn.jj.payment.PaymentFacade;
import cn.jj.paytool.PayLauncher;
import cn.jj.router.ResultCallback;
import cn.jj.router.Router;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannelManager {
    /**
     * Set by getInstance and cleared by release; payListener checks it before releasing the
     * facade.
     */
    private static PayChannelManager instance = null;

    /**
     * Set by payVirtualGoods and showPayDialog, and read in onPayOrderResult to give PayLauncher
     * an activity.
     */
    private WeakReference<Activity> activityRef = null;

    private Context context;
    /**
     * Passed to the dialog as the "userGold" string.
     */
    private int userGold = 0;

    /**
     * The "PayConf" value from the config query; when it is empty, showPayDialog returns 1.
     */
    private String appPayConfig = null;

    /**
     * Cached JSON array of all channels; when it is non-empty, queryPayConfig answers without a
     * new request.
     */
    private String channelConfig = null;

    /**
     * Kept from the latest order request and echoed in the success JSON built by dispatchMessage.
     */
    private int goodsId = 0;
    private String orderId = "";
    private CoreManager payClient = null;
    /**
     * Event 1 from the "JJ.TKPayManagerImpl.Virtual" listener tears down the facade, which also
     * releases this manager.
     */
    private SdkEventCallback payListener = new SdkEventCallback() {

        @Override
        public void onEvent(int event, int errCode, String reason) {
            if (1 == event && instance != null) {
                PaymentFacade.getInstance(context).release();
            }
        }
    };

    /**
     * send query result
     */
    private void sendQueryResult(int errCode) {
        Message msg = handler.obtainMessage();
        msg.what = 100;
        msg.arg1 = errCode;
        handler.sendMessage(msg);
    }

    /**
     * Maps the sub error code in arg2 to the reported code: 0 and 108 give 0, 102 gives 10202, 103
     * gives 10201, 104 to 106 give 10203 to 10205, and anything else gives 10200. On success the
     * payload is built from orderId and goodsId; otherwise msg.obj is passed on as the error text.
     */
    private void dispatchMessage(Message msg) {
        int subJJSDKErrorCode = msg.arg2;
        String errorInfo = (String) msg.obj;

        int errorCode = 0;
        switch (subJJSDKErrorCode) {
            case 0:
            case 108:
                errorCode = 0;
                break;
            case 102:
                errorCode = 10202;
                break;
            case 103:
                errorCode = 10201;
                break;
            case 104:
                errorCode = 10203;
                break;
            case 105:
                errorCode = 10204;
                break;
            case 106:
                errorCode = 10205;
                break;
            default:
                errorCode = 10200;
        }

        String result = "";

        if (errorCode == 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("JJOrder", orderId);
                json.put("GoodsID", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = json.toString();
        } else {
            result = errorInfo;
        }
        Router.dispatch(52, errorCode, result);
    }

    /**
     * Created in the constructor on the context's main looper and handed to PayLauncher as its
     * callback handler.
     */
    private Handler handler = null;

    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 100 carries query results (arg1), 101 carries dialog results (arg1 and obj), and
            // 1001 goes to dispatchMessage.
            switch (msg.what) {
                // pay config query result
                case 100:
                    int queryErrorCode = msg.arg1;
                    if (queryErrorCode == 0) {
                        Router.dispatch(51, queryErrorCode, channelConfig);
                    } else {
                        Router.dispatch(51, queryErrorCode, "");
                    }
                    break;
                // payment dialog result
                case 101:
                    int errorCode = msg.arg1;
                    // String.valueOf turns a null obj into "null" rather than throwing.
                    String errorInfo = String.valueOf(msg.obj);
                    if (errorCode == 0) {
                        Router.dispatch(53, errorCode, errorInfo);
                    } else {
                        // Any nonzero dialog code, including the 1 sent on close, is reported as
                        // 20000.
                        Router.dispatch(53, 20000, JsonUtils.pairToJson(
                                        "errorInfo", "user cancle"));
                    }
                    break;
                // virtual goods pay end
                case 1001:
                    dispatchMessage(msg);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private PayChannelManager(Context context) {
        this.context = context;
        payClient = CoreManager.getInstance(this.context);
        payClient.addListener("JJ.TKPayManagerImpl.Virtual", payListener);
        // A Handler bound to the main looper makes every callback run on the UI thread, whatever
        // thread posts the message.
        handler = new Handler(this.context.getMainLooper(), messageCallback);
    }

    /**
     * An existing instance is returned even for a null context. A null context returns null only
     * when no instance exists yet.
     */
    public static PayChannelManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        if (context == null) {
            return null;
        }
        instance = new PayChannelManager(context);
        return instance;
    }

    /**
     * Returns 5 for a null activity, an empty param, or an order param that PayConfigUtils
     * rejects. Otherwise it returns excPayOrder's code.
     */
    public int payVirtualGoods(String param, Activity activity) {
        int code = 5;
        do {
            if (activity == null) {
                break;
            }
            if (StringUtils.isEmpty(param)) {
                break;
            }

            if (!PayConfigUtils.isValidOrderParam(param, new ValueHolder<String>())) {
                break;
            }

            activityRef = new WeakReference<Activity>(activity);
            // Resetting orderId keeps a previous order's id out of this order's result.
            orderId = "";
            goodsId = StringUtils.parseIntSafe(JsonUtils.parseOptString(param, "GoodsID", "0"));

            LogUtils.logI(LogUtils.autoTag("JJ.TKPayManagerImpl.Virtual"), "payOrderForVirtualGoods param:" + param);
            code = CoreManager.getInstance(context)
                            .excPayOrder(param, 5);
            // The result callback is registered only after the request was accepted; its outcome
            // continues in onPayOrderResult.
            if (code == 0) {
                // add listener for pay order
                Router.register(10152, new ResultCallback() {
                    @Override
                    public void onResult(int error, String result) {
                        onPayOrderResult(error, result);
                    }
                }, true);
            }
        } while (false);
        return code;
    }

    /**
     * Clearing both config strings forces the next queryPayConfig to send a new request.
     */
    public void release() {
        appPayConfig = "";
        channelConfig = "";
        activityRef = null;
        payClient = null;
        instance = null;
    }

    /**
     * A nonzero errCode is forwarded unchanged, and an empty or unreadable PayConf is reported as
     * 1001. On success, channelConfig is rebuilt from the new config and code 0 is posted.
     */
    private void onQueryPayConfigResult(int errCode, String result) {
        LogUtils.logI("JJ.TKPayManagerImpl.Virtual", "dealQueryPayConfResult code:" + errCode + ",result："
                        + result);
        do {
            if (errCode != 0) {
                // fail
                sendQueryResult(errCode);
                break;
            }

            try {
                JSONObject json = new JSONObject(result);
                appPayConfig = json.optString("PayConf", "");
                if (StringUtils.isEmpty(appPayConfig)) {
                    LogUtils.logI(LogUtils.autoTag("JJ.TKPayManagerImpl.Virtual"), "queryPayConfResult---config is empty，result:"
                                    + result);
                    sendQueryResult(1001);
                    break;
                }
                LogUtils.logI("JJ.TKPayManagerImpl.Virtual", "appPayConfig：" + appPayConfig);
            } catch (JSONException e) {
                e.printStackTrace();
                sendQueryResult(1001);
                break;
            }

            JSONArray json = new JSONArray(PayConfig.getAllChannels(appPayConfig));

            channelConfig = json.toString();
            sendQueryResult(0);
        } while (false);
    }

    /**
     * Needs a config loaded by a successful queryPayConfig. It returns 1 when that config is
     * missing or the dialog fails to initialize, 5 for a null activity or an invalid goods param,
     * and 0 once the dialog is shown.
     */
    public int showPayDialog(Activity activity, String goodsParam) {
        int code = 5;
        do {
            if (activity == null) {
                break;
            }

            if (StringUtils.isEmpty(appPayConfig)) {
                code = 1;
                break;
            }

            if (!PayConfigUtils.isValidGoodsParam(goodsParam, new ValueHolder<String>())) {
                break;
            }

            // The keys must match those read in PaymentDialog.parseParams.
            Map<String, String> params = new HashMap<String, String>();
            params.put("goodsParam", goodsParam);
            params.put("appPayConfig", appPayConfig);
            params.put("userGold", String.valueOf(userGold));
            String paramsJson = JsonUtils.toJsonObject(params).toString();

            activityRef = new WeakReference<Activity>(activity);
            PaymentDialog dialog = new PaymentDialog(activityRef.get(), paramsJson);

            if (dialog.isInitialized()) {
                dialog.show();
                code = 0;
            } else {
                code = 1;
            }
        } while (false);
        return code;
    }

    /**
     * A nonzero error forwards the raw params on event 52. Otherwise the JJOrder id is stored for
     * the success JSON, and the pay is launched according to PayChannelID.
     */
    public void onPayOrderResult(int error, String params) {
        if (error != 0) {
            Router.dispatch(52, error, params);
            return;
        }

        orderId = JsonUtils.parseOptString(params, "JJOrder", "");

        int payChannelID = JsonUtils.parseOptInt(params, "PayChannelID", 0);
        String payInfo = JsonUtils.parseOptString(params, "PayInfo", "");

        // Channel 1025 launches with the activity held by activityRef, and PayLauncher reports
        // back through handler.
        if (1025 == payChannelID) {
            PayLauncher.payWithAlipay(payInfo, activityRef.get(), handler);
        } else if (1035 == payChannelID) {
            String payChannelCallType = JsonUtils.parseOptString(params, "SubmitType", "0");
            LogUtils.logI(LogUtils.autoTag("JJ.TKPayManagerImpl.Virtual"), "dealPayOrderResult---payChannelCallType:"
                            + payChannelCallType);
            if (!"1".equals(payChannelCallType)) {
                PayLauncher.payWithH5(payInfo, activityRef.get(), handler);
            } else {
                PayLauncher.payWithWechat(context, payInfo, handler);
            }
        } else {
            // Any channel other than 1025 and 1035 ends the order with 10200.
            Router.dispatch(52, 10200, JsonUtils.pairToJson("ErrorInfo", "pay channel not support"));
        }
    }

    /**
     * Called by PaymentDialog with 0 and the chosen channel JSON, or with 1 and "" on cancel.
     */
    public void sendPayResult(int errorCode, String channelInfo) {
        Message msg = handler.obtainMessage(101);
        msg.arg1 = errorCode;
        msg.obj = channelInfo;
        handler.sendMessage(msg);
    }

    /**
     * Has three paths: a cached channelConfig is re-sent at once, an appPayConfig already loaded
     * is turned into channelConfig, and otherwise a request is sent. The first two return 0. A
     * request that fails to start returns its code, and no event 51 follows.
     */
    public int queryPayConfig() {
        int code = 0;
        do {
            if (!StringUtils.isEmpty(channelConfig)) {
                sendQueryResult(0);
                break;
            }

            if (!StringUtils.isEmpty(appPayConfig)) {
                // generate
                JSONArray json = new JSONArray(PayConfig.getAllChannels(appPayConfig));

                channelConfig = json.toString();
                sendQueryResult(0);
            } else {
                // request
                code = payClient.queryPayConfig(0, 5);
                if (code == 0) {
                    // register result
                    Router.register(10151, new ResultCallback() {
                        @Override
                        public void onResult(int error, String result) {
                            onQueryPayConfigResult(error, result);
                        }
                    }, true);
                }
            }
        } while (false);
        return code;
    }
}
