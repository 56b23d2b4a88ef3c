/*
 * Single public entry point for payments; every call is delegated to the PayChannelManager
 * singleton. Call queryPayConfig before payWithDialog, because the dialog needs the config loaded
 * by that query. Results arrive later through Router events rather than through the return values.
 * release clears both this singleton and the manager's, so the next getInstance builds fresh ones.
 */
package cn.jj.payment;

import android.app.Activity;
import android.content.Context;

import cn.jj.payment.internal.PayChannelManager;

/**
 * Payment facade: payment dialog, virtual goods payment and pay config query.
 */
public class PaymentFacade {
    /**
     * Lazily created; the context from the first call is kept, and later contexts are ignored
     * until release.
     */
    private static PaymentFacade instance = null;
    private PayChannelManager manager = null;

    private PaymentFacade(Context context) {
        manager = PayChannelManager.getInstance(context);
    }

    /**
     * Get a instance with the specified context.
     * 
     * @param context
     * @return instance of PaymentFacade
     */
    public static PaymentFacade getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentFacade(context);
        }
        return instance;
    }

    /**
     * pay with a default payment dialog. If initializing payment dialog successfully, this
     * function will return immediately after showing the dialog. User can cancel or pay by
     * choosing one item.
     * 
     * @param activity
     * @param paramJson
     *            goods param, a json string
     * @return 0 if the dialog is shown, 1 if the pay config is missing or the dialog failed to
     *         init, 5 otherwise
     */
    public int payWithDialog(Activity activity, String paramJson) {
        // Returns 5 for a null activity or an invalid goods param.
        return manager.showPayDialog(activity, paramJson);
    }

    /**
     * pay a virtual goods
     * 
     * @param param
     *            order json, "GoodsID" is the bought goods id
     * @param activity
     * @return result code, 0 if the pay order request was sent
     */
    public int payVirtualGoods(String param, Activity activity) {
        return manager.payVirtualGoods(param, activity);
    }

    /**
     * Release all
     */
    public void release() {
        // The manager's own release also nulls its singleton, so the PayChannelManager.getInstance
        // inside a fresh PaymentFacade creates a new manager.
        if (manager != null) {
            manager.release();
        }
        instance = null;
    }

    /**
     * Query pay config which will be used by {@link #payWithDialog(Activity, String)}.
     * 
     * @return 0 or the error code of the config request
     */
    public int queryPayConfig() {
        // The result also arrives asynchronously as Router event 51 carrying the channel list,
        // except when the config request itself fails to start.
        return manager.queryPayConfig();
    }
}
