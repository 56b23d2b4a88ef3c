/*
 * Shows a web page whose title and URL come from the launch_param JSON. A URL is required; without
 * it the activity finishes before any layout is set. The web view client keeps link clicks inside
 * the same WebView.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.StringUtils;

/**
 * 显示webpage
 * */
public class TKWebPageActivity extends TKBaseActivity {
	TextView titleView;
	View backView;
	WebView webView = null;

	private String pageTitle = "";
	private String pageUrl = "";
	
	/**
	 * Returns true only when arg_url is non-empty. The title is optional and defaults to "".
	 */
	private boolean parseLaunchParams(Intent intent) {
		boolean ret = false;
		String launchParam = intent.getStringExtra("launch_param");
		if (!StringUtils.isEmpty(launchParam)) {
			pageTitle = JsonUtils.parseOptString(launchParam, "arg_title", "");
			pageUrl = JsonUtils.parseOptString(launchParam, "arg_url", "");
			
			if (!StringUtils.isEmpty(pageUrl)) {
				ret = true;
			}
		}
		return ret;
	}
	
	private void initViews() {
		titleView = (TextView) this
				.findViewById(getViewId("jjgmsdk_header_nav_title"));
		backView = this.findViewById(getViewId("jjgmsdk_header_nav_back"));
		webView = (WebView) this.findViewById(getViewId("jjgmsdk_web_page_webview"));
		
		titleView.setText(pageTitle);
	}
	
	private void loadPage() {
		// 在本界面内打开页面中的链接
		webView.setWebViewClient(new WebViewClient(){
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url){
			    // Loads the link in this WebView and returns true, which tells WebView the app
			    // handled the URL, so no other app is opened for it.
			    webView.loadUrl(url);
			    return true;              
			}
		});
		
		webView.loadUrl(pageUrl);
	}

	public void clickAction(View view) {
		if (view.equals(backView)) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, views and page load are set up only after the parameters pass, so a failed
		// parse never touches webView.
		if (!parseLaunchParams(getIntent())) {
			finish();
		} else {		
			setContentView(getLayoutId("jjgamesdk_activity_web_page"));
			initViews();
			loadPage();
		}
	}

}
