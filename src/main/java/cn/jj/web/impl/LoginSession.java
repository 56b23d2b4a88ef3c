/*
 * Reads, writes and clears the WebView cookies for an address through CookieManager. startLogin
 * asks the core for a ticket on the main thread. When the ticket request is accepted, it listens
 * on Router 10108; the non-empty fields of the reply become cookies for the address, and then the
 * caller's callback runs. getCookie never returns null, so hasValidCookie and clearCookie can
 * split its result without a null check.
 */
package cn.jj.web.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import cn.jj.analytics.utils.JsonUtils;
import cn.jj.core.CoreManager;
import cn.jj.router.Router;
import cn.jj.web.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页的登录cookie：由内核为当前登录用户签发的票据(getTicket，事件20，Router 10108)写入WebView的cookie
 */
public class LoginSession {
	private static LoginSession instance = null;
	private Context context = null;

	/**
	 * 单例；每次取用时换成调用方当前的应用上下文(SDK重新初始化后仍然有效)
	 */
	public static synchronized LoginSession getInstance(Context context) {
		if (instance == null) {
			instance = new LoginSession();
		}
		// Each call swaps in the caller's application context; startLogin reads it when its posted
		// task runs.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * url下是否已有值不为空的cookie
	 */
	public boolean hasValidCookie(String url) {
		// eq > 0 skips pieces that have no name; for "a=; b=1", the piece " b=1" has a non-empty
		// value, so the method returns true.
		for (String pair : getCookie(url).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(eq + 1).trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * url的cookie，格式 "k=v; k2=v2"，没有时为空串
	 */
	public String getCookie(String url) {
		String cookie = CookieManager.getInstance().getCookie(url);
		// CookieManager returns null when the address has no cookies; this maps that to "".
		return cookie == null ? "" : cookie;
	}

	/**
	 * 把 "k=v; k2=v2" 中的每一项写入url的cookie
	 */
	public void applyCookies(String url, String cookie) {
		CookieManager cookieManager = CookieManager.getInstance();
		for (String pair : cookie.split(";")) {
			// Empty pieces, such as the one after a trailing ';', are skipped: "a=1;b=2;" sets
			// exactly "a=1" and "b=2".
			if (pair.trim().length() > 0) {
				cookieManager.setCookie(url, pair.trim());
			}
		}
		// flush writes the changes to persistent storage straight away.
		cookieManager.flush();
	}

	/**
	 * 清除url下的全部cookie
	 */
	public void clearCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		for (String pair : getCookie(url).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// Each name is expired by setting it to an empty value with Max-Age=0; only the
				// names CookieManager reports for this address are touched.
				cookieManager.setCookie(url, pair.substring(0, eq).trim() + "=; Max-Age=0");
			}
		}
		cookieManager.flush();
	}

	/**
	 * 向内核申请当前用户的登录凭证，写成url的cookie；结果在主线程回调
	 */
	public void startLogin(final String url, final ResultCallback cb) {
		// Posting to the main looper makes getTicket and both callbacks run on the main thread;
		// startLogin itself returns at once.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int ret = CoreManager.getInstance(context).getTicket();
				// A non-zero result from getTicket goes straight to the callback with an empty
				// map, and no listener is registered.
				if (ret != 0) {
					cb.onResult(ret, new HashMap<String, String>());
					return;
				}

				Router.register(10108, new cn.jj.router.ResultCallback() {
					@Override
					public void onResult(int err, String data) {
						Map<String, String> fields = new HashMap<String, String>();
						if (0 == err) {
							StringBuilder cookie = new StringBuilder();
							for (Map.Entry<String, String> field : JsonUtils.toMap(data).entrySet()) {
								// Empty values are left out of both the result and the cookie:
								// {"t":"x","u":""} gives the fields {t=x} and the cookie "t=x;".
								if (field.getValue().length() > 0) {
									fields.put(field.getKey(), field.getValue());
									cookie.append(field.getKey()).append('=').append(field.getValue()).append(';');
								}
							}
							applyCookies(url, cookie.toString());
						}
						// When err is not 0, no cookie is written and the callback receives an
						// empty map.
						cb.onResult(err, fields);
					}
				}, true);
			}
		});
	}
}
