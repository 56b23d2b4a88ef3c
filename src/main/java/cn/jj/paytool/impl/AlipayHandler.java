/*
 * Starts an Alipay payment and reports its outcome through an Android Handler. startPay casts the
 * order string and passes it to startAlipay, which runs the SDK's blocking PayTask.pay on a new
 * thread. handleResult then turns the SDK status into an internal code through
 * PayManager.mapResultCode. It sends one message on the handler given to the constructor.
 */
package cn.jj.paytool.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.jj.sdkcomtools.utils.StringUtils;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;

public class AlipayHandler extends PayHandlerBase {

    public AlipayHandler(Activity _activity,Handler _handler) {
        super(_activity,_handler);
    }

    private void startAlipay(final String payInfo) {
        // An empty or null order string returns quietly, so no result message is ever sent for it.
        if (StringUtils.isEmpty(payInfo)){
            return;
        }

        Thread payThread = new Thread() {
            public void run() {
                PayTask alipay = new PayTask(activity);
                // pay returns only once the payment flow ends, which is why it runs on its own
                // thread; handleResult therefore also runs on this thread, and sendMessage moves
                // the result to the handler's looper.
                String result = alipay.pay(payInfo, true);
                handleResult(result);
            }
        };

        payThread.start();
    }
    private void handleResult(String result){
        // Stays 101 when the SDK gives no resultStatus or parsing fails; for example a status of
        // "9000" becomes 0 through mapResultCode.
        int resCode = 101;
        String status="";
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        try{
            if(!StringUtils.isEmpty(resultStatus)) {
                int origCode = StringUtils.parseIntSafe(resultStatus);
                resCode = PayManager.getInstance().mapResultCode(origCode);
            }
            if(!StringUtils.isEmpty(payResult.getMemo())){
                // Only when a memo exists is status filled, as JSON holding memo and resStatus;
                // otherwise it stays the empty string.
                JSONObject jo = new JSONObject();
                jo.put("memo", payResult.getMemo());
                jo.put("resStatus", resultStatus);
                status = jo.toString();
            }
        }catch (Exception e){
            // on error the defaults are reported
        }
        if(handler != null){
            // Uses the same what (1001) as PayManager.sendResult, but arg1 is 1025 rather than
            // 1035.
            Message msg = handler.obtainMessage(1001,
                    1025,
                    resCode,status);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void startPay(Object payInfo) {
        if (payInfo != null){
            startAlipay((String)payInfo);
        }
    }
}
