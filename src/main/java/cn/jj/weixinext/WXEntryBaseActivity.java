/*
 * Entry activity that passes each incoming WeChat intent to the shared IWXAPI, so the SDK can call
 * back onReq or onResp, and finishes itself when the SDK does not handle the intent or once onResp
 * has handed the response to WXManager.
 */
package cn.jj.weixinext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXEntryBaseActivity", "oncreate");
		WXManager instance = WXManager.getInstance();
		// WXManager.init must have succeeded before this activity starts; until then getApi
		// returns null.
		IWXAPI api = instance.getApi();
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("WXEntryBaseActivity", "onNewIntent");
		// setIntent makes getIntent return the new intent, so a reused activity handles this
		// intent and not the one it was first started with.
		setIntent(intent);
		WXManager instance = WXManager.getInstance();
		IWXAPI api = instance.getApi();
		if (!api.handleIntent(getIntent(), this)) {
			Log.i("WXEntryBaseActivity", "onNewIntent -- handleIntent false");
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WXManager.getInstance().onResp(resp);
		finish();
	}
}
