package cn.jj.core.support;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jj.analytics.JJAnalyticsSDK;
import cn.jj.analytics.utils.JsonUtils;

/**
 * Records the core's events through JJAnalyticsSDK while reporting is on, login results while it is
 * enabled, and times a login from markLoginStart to its result.
 */
public class AnalyticsHelper {
	private static volatile boolean enabled = false;
	private static volatile boolean reportEnabled = false;
	private static volatile long loginStart = 0;
	private static volatile String loginInfo = "";

	/** Turns recording on or off as a whole; turning it on also turns event reporting back on. */
	public static void setEnabled(boolean on) {
		enabled = on;
		reportEnabled = on;
	}

	/** Stops or resumes recordEvent alone; login results are still recorded while setEnabled is on. */
	public static void setReportEnabled(boolean on) {
		reportEnabled = on;
	}

	/** The text recorded as an event's value; null becomes "". */
	public static String encodeValue(Context context, String value) {
		return value == null ? "" : value;
	}

	public static void recordEvent(Context context, String eventId, String value) {
		if (enabled && reportEnabled) {
			JJAnalyticsSDK.event(context, eventId, value);
		}
	}

	public static void markLoginStart() {
		loginStart = System.currentTimeMillis();
	}

	/** The raw login result the kernel reports; its UserID stands in when a result lacks one. */
	public static void setLoginInfo(String info) {
		loginInfo = info == null ? "" : info;
	}

	/**
	 * Records a login result with its login type and the time since markLoginStart; a successful
	 * login also names the user for the records that follow.
	 */
	public static void recordType(Context context, int errorCode, String data) {
		if (!enabled) {
			return;
		}
		JSONObject value = new JSONObject();
		try {
			value.put("LoginType", JsonUtils.parseOptInt(data, "LoginType", 0));
			value.put("Result", errorCode);
			value.put("CostTime", loginStart == 0 ? 0 : System.currentTimeMillis() - loginStart);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JJAnalyticsSDK.event(context, "jjgamesdk_login_type", value.toString());
		if (errorCode == 0) {
			String uid = JsonUtils.parseOptString(data, "UserID", JsonUtils.parseOptString(loginInfo, "UserID", ""));
			if (uid.length() > 0) {
				JJAnalyticsSDK.userLogin(uid);
			}
		}
	}
}
