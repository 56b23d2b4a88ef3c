/*
 * Lazily created singleton that starts WeChat, Alipay or H5 web payments and maps result codes
 * from every path into one internal set. Alipay and H5 handlers get the caller's Handler directly.
 * WeChat keeps it in the shared handler field, because its result arrives later through
 * WXPayEntryBaseActivity calling sendResult. Every result reaches the caller as a Handler message
 * with what 1001, arg1 telling the source and arg2 the mapped code.
 */
package cn.jj.paytool.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jj.paytool.impl.wxpay.WXApiManager;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class PayManager {

    private static PayManager instance = null;
    private PayManager(){

    }
    /**
     * Set only by payWithWechat and read only by sendResult; until a WeChat payment has started it
     * is null and sendResult drops the result.
     */
    private Handler handler = null;

    public static PayManager getInstance() {
        if (instance == null){
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * 从参数串中查找参数,非空,key需要特别注意,如appid,一旦被参数内部包含的同名key影响就会出error
     */
    private String findParam(String paramKey,String[] params){
        // Returns the first element that begins with paramKey, minus the key and '='; for key
        // "noncestr" and element "noncestr=ab12" it returns "ab12", and it returns "" when nothing
        // matches.
        String sret = "";
        if(!TextUtils.isEmpty(paramKey) && params != null){
            for (String param:params){
                if(param.startsWith(paramKey)){
                    sret = param.substring((paramKey+"=").length());
                    break;
                }
            }
        }
        return sret;
    }

    public int mapResultCode(int origCode){
        // Codes not listed below, from either WeChat (0, -2) or Alipay (9000, 6001 ...), all
        // become 107; for example 6001 gives 103 and 1234 gives 107.
        int retCode = 107;
        //统一映射为内部结果码
        switch (origCode){
            case -2:
            case 6001:
                retCode = 103;
                break;
            case 0:
            case 9000:
                retCode = 0;
                break;
            case 5000:
                retCode = 104;
                break;
            case 6004:
                retCode = 105;
                break;
            case 8000:
                retCode = 102;
                break;
            default:
                break;

        }
        return retCode;
    }
    //结果通知java 层(101 102 103 104 105 ...)
    public void sendResult(int origCode, String extInfo){
        // origCode is the raw SDK code; WXPayEntryBaseActivity passes the WeChat errCode here.
        int retCode = mapResultCode(origCode);
        if(handler != null){
            Message msg = handler.obtainMessage(1001,
                    1035,
                    retCode,extInfo);
            handler.sendMessage(msg);
        }
    }

    //paySDK调起
    public boolean payWithWechat(Context context, String payParam, Handler _handler){
        boolean bret = false;
        // On empty payParam or a null handler, the stored handler is left unchanged and false is
        // returned.
        if(!TextUtils.isEmpty(payParam) && _handler != null){
            this.handler = _handler;

            // payParam is a query-style string such as "appid=...&partnerid=...&sign=..."; any
            // missing key yields an empty field in the request.
            String[] wxPayArray = payParam.split("&");

            String wx_appid = findParam("appid", wxPayArray);
            String wx_noncestr = findParam("noncestr", wxPayArray);
            String wx_package = findParam("package", wxPayArray);
            String wx_partnerid = findParam("partnerid", wxPayArray);
            String wx_prepayid = findParam("prepayid", wxPayArray);
            String wx_timestamp = findParam("timestamp", wxPayArray);
            String wx_sign = findParam("sign", wxPayArray);

            //init
            WXApiManager.getInstance().init(context,wx_appid);
            PayReq request = new PayReq();
            request.appId = wx_appid;
            request.partnerId = wx_partnerid;
            request.prepayId = wx_prepayid;
            request.nonceStr = wx_noncestr;
            request.timeStamp = wx_timestamp;
            request.packageValue =wx_package;
            request.sign = wx_sign;
            // true here means only that the request was handed to WeChat; the payment result comes
            // later through sendResult.
            bret = WXApiManager.getInstance().getApi().sendReq(request);
            if(!bret){
                Log.e("JP.ManagerImpl", "doWXSDKPay: sendReq failed!");
            }
        }
        return bret;
    }
    //alipay SDK调起
    public boolean payWithAlipay(String payParam, Activity activity, Handler _handler){
        boolean bret = false;
        if(!TextUtils.isEmpty(payParam) && activity != null && _handler != null){
            AlipayHandler alipayHandler = new AlipayHandler(activity,_handler);
            alipayHandler.startPay(payParam);
            // true means the payment thread has been started, not that payment succeeded.
            bret = true;
        }
        return bret;
    }

    //webview h5调起
    public boolean payWithH5(String payParam, Activity activity, Handler _handler){
        boolean bret = false;
        if(!TextUtils.isEmpty(payParam) && activity != null && _handler != null){
            H5PayHandler h5payHandler = new H5PayHandler(activity,_handler);
            h5payHandler.startPay(payParam);
            // As with Alipay, true only means the H5 flow was started; its outcome arrives as a
            // delayed handler message.
            bret = true;
        }
        return bret;
    }



}
