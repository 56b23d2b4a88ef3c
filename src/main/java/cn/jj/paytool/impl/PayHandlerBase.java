/*
 * Base of the pay handlers: the activity a payment runs from and the Handler its result goes to.
 */
package cn.jj.paytool.impl;

import android.app.Activity;
import android.os.Handler;

public abstract class PayHandlerBase {
    protected Activity activity;
    protected Handler handler;

    public PayHandlerBase(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void startPay(Object payInfo);
}
