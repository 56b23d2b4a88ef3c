/*
 * Opens the reward, submission, questionnaire and forum pages through openPage, which reads the
 * base address from the application meta-data key given, appends the parameters as query items,
 * and then hands the address to LoginSession.startLogin. The public methods return only whether
 * the request was accepted; the page itself opens later, inside the login callback, and only when
 * that callback reports 0. Each page has its own result event (91 to 94), and Router.dispatch
 * sends it whether the login succeeded or failed.
 */
package cn.jj.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jj.router.Router;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.web.callback.ResultCallback;
import cn.jj.web.impl.LoginSession;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开奖励、提申、问卷和论坛页面。页面地址取自应用meta-data(每页一项)，加上游戏传入的参数；
 * 先为页面写入当前用户的登录cookie，再打开页面，结果经事件91-94在调用返回之后送出。
 */
public class WebPageLauncher {
	private static WebPageLauncher instance = null;
	/**
	 * Every call to getInstance replaces this value, and openPage and its callback both use it.
	 */
	private Context context = null;

	/**
	 * 单例；每次取用时换成调用方当前的应用上下文(SDK重新初始化后仍然有效)
	 */
	public static synchronized WebPageLauncher getInstance(Context context) {
		if (instance == null) {
			instance = new WebPageLauncher();
		}
		// Only the application context is kept, so the launcher never holds on to an Activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * @param param 奖励参数(JSON对象)
	 * @return 0-已受理，5-参数错误
	 */
	public int openRewardPage(String param) {
		// toParams returns null for an empty string or a string that is not a JSON object, and
		// openPage then answers 5.
		return openPage(91, "cn.jj.sdk.reward_url", "RewardPageActivity", toParams(param));
	}

	public int openSubmissionPage(String openId, String guid, String roleId) {
		// All three values are required; if any is null or empty, the method returns 5 before the
		// meta-data is read.
		if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(guid) || TextUtils.isEmpty(roleId)) {
			return 5;
		}
		// LinkedHashMap keeps the query in the order openId, guid, roleId.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("openId", openId);
		params.put("guid", guid);
		params.put("roleId", roleId);
		return openPage(92, "cn.jj.sdk.submission_url", "SubmissionPageActivity", params);
	}

	public int openQuestionnairePage(String param) {
		return openPage(93, "cn.jj.sdk.questionnaire_url", "QuestionnairePageActivity", toParams(param));
	}

	public int openBbsPage(String param) {
		return openPage(94, "cn.jj.sdk.bbs_url", "BBSPageActivity", toParams(param));
	}

	/**
	 * JSON对象的各项，参数不是JSON对象时为null
	 */
	private static Map<String, String> toParams(String param) {
		// Null or empty input gives null, which is reported as 5; an input of "{}" gives an empty
		// map, so the page opens with no added query.
		if (TextUtils.isEmpty(param)) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			JSONObject json = new JSONObject(param);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns any value into text, so {"level":3} puts the pair level="3" into
				// the map.
				params.put(key, json.optString(key));
			}
		} catch (JSONException e) {
			// A parse error throws away any pairs already read.
			return null;
		}
		return params;
	}

	private int openPage(final int resultId, String urlKey, final String page, Map<String, String> params) {
		Bundle metaData = PackageUtils.getApplicationMetaData(context);
		// If there is no meta-data or no entry for urlKey, baseUrl is null and the next check
		// returns 5.
		String baseUrl = (metaData == null) ? null : metaData.getString(urlKey);

		if (params == null || TextUtils.isEmpty(baseUrl)) {
			return 5;
		}

		// appendQueryParameter encodes each value and keeps any query the base already has: a base
		// ending "?x=1" with openId=a ends "?x=1&openId=a".
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		final String url = builder.build().toString();

		// The method returns 0 before the login cookies are set; the real outcome comes only
		// through this callback.
		LoginSession.getInstance(context).startLogin(url, new ResultCallback() {
			@Override
			public void onResult(int code, Map<String, String> data) {
				if (0 == code) {
					// The activity class is named within the app's own package and is given the
					// full address as the "URL" extra.
					PackageUtils.launchPackage(context, context.getPackageName(), "cn.jj.jjgamesdk.web." + page, "URL", url, Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// The result is dispatched for every code, so the game also hears about a failed
				// login, always with empty data.
				Router.dispatch(resultId, code, "");
			}
		});

		return 0;
	}
}
