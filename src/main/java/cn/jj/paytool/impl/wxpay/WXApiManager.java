/*
 * Lazily created singleton holding one IWXAPI, rebuilt and re-registered by init whenever the
 * appId changes. getApi returns null until init has run.
 */
package cn.jj.paytool.impl.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiManager {
    private static WXApiManager instance = null;
    private IWXAPI api = null;
    private String appId = "";

    private WXApiManager(){

    }

    public static WXApiManager getInstance() {
        if (instance == null){
            instance = new WXApiManager();
        }
        return instance;
    }

    /*
     *appId变化或api尚未创建时,重新创建并注册api
     */
    public boolean init(Context context, String appId){
        // Never changes, so init always returns true.
        boolean bret = true;
        // init("A") twice reuses the API; a later init("B") replaces it; a null appId never equals
        // the stored one, so it recreates each time.
        if( !this.appId.equals(appId) || api == null) {
            this.appId = appId;
            api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
        }
        return bret;
    }
    public  IWXAPI getApi(){
        return api;
    }
}
