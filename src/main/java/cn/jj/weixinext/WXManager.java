/*
 * Holds the app's single shared WeChat SDK handle and starts WeChat login with it. init must
 * succeed first: it creates the IWXAPI and registers the app id, and WXEntryBaseActivity later
 * reuses that handle through getApi. login then sends an authorization request with the
 * snsapi_userinfo scope.
 */
package cn.jj.weixinext;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXManager {
	// 当前Context
	private Context context = null;

	private static WXManager instance = null;

	// 是否初始化
	private boolean initialized = false;

	private LoginCallback authCallback = null;
	private LoginCallback loginCallback = null;

	private String appId = "";
	private IWXAPI api;

	private WXManager() {

	}

	public static WXManager getInstance() {
		if (instance == null) {
			instance = new WXManager();
		}
		return instance;
	}

	private boolean sendAuthRequest() {
		boolean ret_login = false;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "TKWXManger_WXLogin";
		ret_login = api.sendReq(req);
		Log.i("JJWXExtManager", "wxAuth--ret_login:" + ret_login);
		return ret_login;
	}

	/**
	 * Returns 0 when the request was handed to WeChat and 1 otherwise; the callback is stored only
	 * after a successful send.
	 */
	public int login(LoginCallback callback) {
		int ret_wxlogin = 1;
		if (!initialized) {
			Log.e("JJWXExtManager", "loginWithWX---isInit is false!");
			return ret_wxlogin;
		}
		if (callback == null) {
			Log.e("JJWXExtManager", "loginWithWX---loginCallback is null!");
			return ret_wxlogin;
		}
		if (sendAuthRequest()) {
			loginCallback = callback;
			ret_wxlogin = 0;
		}
		return ret_wxlogin;
	}
	
	public boolean init(Context context, String appId) {
		boolean retBool = true;
		// After one success, later calls return true at once and ignore their arguments. After a
		// registerApp failure, api stays assigned but initialized stays false, so the next call
		// rebuilds it.
		if (initialized == false) { // context 为空不允许注册
			if (context == null || appId == null || appId.length() == 0) {
				retBool = false;
				return retBool;
			}
			this.context = context;
			this.appId = appId;
			api = WXAPIFactory.createWXAPI(context, appId);
			if (!api.registerApp(appId)) {
				Log.e("JJWXExtManager", "init---wxapi.registerApp failed!");
				retBool = false;
				return retBool;
			}
			initialized = true;
		}
		return retBool;
	}

	public IWXAPI getApi() {
		return api;
	}

	// WeChat's answer to the login request goes to the callback login stored.
	public void onResp(BaseResp resp) {
		if (loginCallback != null && resp instanceof SendAuth.Resp)
			loginCallback.onResult(resp.errCode, ((SendAuth.Resp) resp).code);
	}

}
