/*
 * Static entry points that pass WeChat, Alipay and H5 payment requests to the PayManager singleton
 * and return its boolean result.
 */
package cn.jj.paytool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.jj.paytool.impl.PayManager;

public class PayLauncher {

    /**
     * Holder-class idiom: PayManager.getInstance() first runs when a pay method first touches
     * InstanceHolder, and class initialization happens only once.
     */
    private static class InstanceHolder {
        private static final PayManager instance = PayManager.getInstance();
    }

    private static PayManager impl = null;

    public static boolean payWithWechat (Context context, String params, Handler handler) {
        return InstanceHolder.instance.payWithWechat(context, params, handler);
    }

    public static boolean payWithAlipay (String orderInfo, Activity act, Handler handler) {
        return InstanceHolder.instance.payWithAlipay(orderInfo, act, handler);
    }

    public static boolean payWithH5(String payParam, Activity act, Handler handler) {
        return InstanceHolder.instance.payWithH5(payParam, act, handler);
    }
}
