/*
 * Shows a reward page in a full-screen WebView from the Intent's "URL" extra and exposes this
 * activity to page scripts as "JavaScriptInterface". The page can close the activity, take over
 * the back key, navigate within this view and trigger one re-login attempt. It reports outcomes
 * through gotoLobby, which may clear the page's cookie and then passes a state code to
 * WebPageManagerImpl before finishing.
 */
package cn.jj.jjgamesdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.web.callback.ResultCallback;
import cn.jj.web.impl.LoginSession;
import cn.jj.web.impl.WebPageManagerImpl;

import java.util.Map;

public class RewardPageActivity extends Activity
{
	private WebView webView = null;
	
	private boolean loginRetried = false;
	
	/**
	 * Start URL; used for the initial load, for re-login and for clearing the cookie in gotoLobby.
	 */
	private String url = "";
	
	// 允许硬件返回键调用本地的开关
	private boolean backEnabled = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		webView.setWebViewClient(new WebViewClient()
		{
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// webView包含<a href>点击行为
				String timestamp = String.valueOf(System.currentTimeMillis());

				LogUtils.logI("RewardPageActivity", "shouldOverrideUrlLoading " + timestamp + " url:" + RewardPageActivity.this.url);
				
				// Every clicked link, of any origin, is loaded in this view; the timestamp pairs
				// the two log lines.
				webView.loadUrl(url);
				
				LogUtils.logI("RewardPageActivity", "shouldOverrideUrlLoading " + timestamp + " url end");

				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "JavaScriptInterface");
	}
	
	private void finishWithReward(final int rewardState)
	{
		// The notification is posted to the UI thread while finish() is called at once, so it may
		// be delivered after finishing has begun.
		this.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				WebPageManagerImpl.getInstance(getApplicationContext()).notifyRewardFailure(rewardState);
			}
		});
		
		finish();
	}
	
	@JavascriptInterface
	public void and_gotopage(int type)
	{
		// 前端控制关闭页面
		if (1 == type)
		{
			finish();
		}
	}
	
	@JavascriptInterface
	public void and_gotopage(int type, String url)
	{
		// 是否允许点击硬件返回键调用本地逻辑
		if (3 == type)
		{
			this.backEnabled = true;
		}
		
		if (2 == type)
		{
			// 打开新页
			if (!StringUtils.isEmpty(url))
			{
				// Any non-empty URL is loaded here regardless of origin. The load is posted
				// because interface calls arrive off the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						webView.loadUrl(url);
					}
				});
			}
		}
	}
	
	@JavascriptInterface
	public void gotoLobby(String value)
	{
		// value is parsed as JSON and missing fields default to 0. E.g. {"cbtype":1,"type":4}
		// finishes with 10302, while any cbtype other than 1 only logs.
		int cbType = JsonUtils.parseOptInt(value, "cbtype", 0);
		int type = JsonUtils.parseOptInt(value, "type", 0);
		
		if (1 != cbType)
		{
			
			LogUtils.logI("RewardPageActivity", " gotoLobby error cbtype:" + cbType);

			return;
		}

		// 回调
		if (1 == type)
		{
			// 关闭page并清除cookie
			LoginSession.getInstance(this).clearCookie(url);
			// Type 1 also clears the start URL's cookie before finishing. Types other than 1 and 4
			// leave the page open.
			finishWithReward(10301);
		}
		else if (4 == type)
		{
			finishWithReward(10302);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (this.backEnabled)
		{
			// With backEnabled the page handles back through web_gotopage(); otherwise back closes
			// the activity.
			this.webView.loadUrl("javascript:web_gotopage()");
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		url = intent.getStringExtra("URL");

		LogUtils.logI("RewardPageActivity", "onCreate url:" + url);
		
		if (StringUtils.isEmpty(url))
		{

			LogUtils.logI("RewardPageActivity", "onCreate url is empty!");

			finish();
		}
		else
		{
			// Must come before setContentView, or the platform throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout relativeLayout = new RelativeLayout(this);
			webView = new WebView(this);
			RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(webViewParam);
			relativeLayout.addView(webView);
			setContentView(relativeLayout);

			initWebView();
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (webView != null)
		{
			webView.destroy();
		}
		super.onDestroy();
	}

	@JavascriptInterface
	public void onLoginFail()
	{
		// Only the first failure starts a login. Success (0) calls the page's web_url_reload(),
		// and later failures are ignored.
		if (!loginRetried)
		{
			LoginSession.getInstance(this).startLogin(url, new ResultCallback()
			{
				
				@Override
				public void onResult(int retFlag, Map data)
				{
					if (retFlag == 0)
					{
						webView.loadUrl("javascript:web_url_reload()");
					}
					else
					{

						LogUtils.logI("RewardPageActivity", " onLoginFail request new cookie failed!");

					}
				}
				
			});
			
			loginRetried = true;
		}
	}
}
