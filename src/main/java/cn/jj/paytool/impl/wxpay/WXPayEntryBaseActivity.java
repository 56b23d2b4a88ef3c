/*
 * Receives the WeChat SDK's callback intent after a payment. The intent is passed to the shared
 * IWXAPI in both onCreate and onNewIntent. For pay responses onResp posts errCode and errStr to
 * resultHandler. The handler wraps them as JSON, passes them to PayManager.sendResult and finishes
 * the activity. The IWXAPI comes from WXApiManager, so init must already have run in this process.
 */
package cn.jj.paytool.impl.wxpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jj.paytool.impl.PayManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryBaseActivity extends Activity  implements IWXAPIEventHandler{

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 20001:
                {
                    //将结果数据包装进json通知给java层
                    JSONObject jsonObj = new JSONObject();
                    try{
                        jsonObj.put("WXPayErrCode", msg.arg2);
                        // String.valueOf turns a null errStr into the text "null" rather than
                        // failing.
                        jsonObj.put("WXPayErrStr", String.valueOf(msg.obj));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    //通知java层
                    PayManager.getInstance().sendResult(msg.arg2,jsonObj.toString());

                    //finish activity
                    finish();

                }
                break;
                default:
                    break;
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApiManager.getInstance().getApi().handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleIntent sees the newest
        // callback, not the one the activity was created with.
        setIntent(intent);
        WXApiManager.getInstance().getApi().handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        //获取微信支付结果并处理
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            Message msg = resultHandler.obtainMessage();
            msg.what = 20001;
            // arg1 and arg2 both hold errCode; only arg2 is read by resultHandler.
            msg.arg1 = baseResp.errCode;
            msg.arg2 = baseResp.errCode;
            msg.obj = baseResp.errStr;
            resultHandler.sendMessage(msg);
        }

    }
}
