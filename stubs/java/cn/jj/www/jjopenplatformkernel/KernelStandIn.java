// Stand-in for the native kernel libJJGameSDK.so and the account/payment server behind it (stubs/native/JJGameSDK.c forwards every KernelInterface native here).
package cn.jj.www.jjopenplatformkernel;

import android.os.Handler;
import android.os.Looper;

import cn.jj.core.support.CryptoUtils;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps accounts, SMS codes, the current user, the recent list and real-name records in one JSON
 * file per server under the path given by setLocalInfoSavePath (kernel_state.json, or
 * kernel_state_test.json for server 2), and answers each accepted request once through the
 * KernelEventCallback, posted to the main looper after the call returns. SMS codes are printed and
 * appended to sms_outbox.txt in the same directory. Synchronous results: 0 accepted, 4 not
 * initialised, 8 not open, 9 bad argument, 11 not logged in.
 */
public final class KernelStandIn {
	private static final long SMS_TTL = 5 * 60 * 1000L;
	private static final SecureRandom RANDOM = new SecureRandom();

	private static KernelEventCallback callback;
	private static boolean inited, open, loggedIn;
	private static int server = 1;
	private static File dir;
	private static JSONObject state = new JSONObject();
	private static String deviceKey = "device";
	private static String payConf;

	private KernelStandIn() {
	}

	// ---- lifecycle ----

	public static synchronized int init() {
		inited = true;
		open = false;
		loggedIn = false;
		return 0;
	}

	public static synchronized int setSDKNotifyInterface(KernelEventCallback cb) {
		callback = cb;
		return 0;
	}

	public static int setReconnectionNum(int n) {
		return 0;
	}

	public static int setTimeoutInfo(int msgId, int timeout) {
		return 0;
	}

	public static int setSasAddrInfo(String addr, short port) {
		return 0;
	}

	public static synchronized int setSvrInfo(byte type) {
		server = type;
		return 0;
	}

	public static synchronized int setLocalInfoSavePath(String path) {
		dir = new File(path);
		dir.mkdirs();
		try {
			File f = stateFile();
			state = f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
		} catch (Exception e) {
			state = new JSONObject();
		}
		payConf = null;
		save();
		return 0;
	}

	public static synchronized int setDeviceInfo(byte[] info) {
		JSONObject d = parse(info);
		if (d == null) {
			return 9;
		}
		deviceKey = first(d.optString("IMEI"), d.optString("SerialNumber"), d.optString("MacAddr"), "device");
		return 0;
	}

	public static int importOldData(byte[] data) {
		return 0;
	}

	public static synchronized boolean isHaveSpcialCode() {
		return state.optString("Special").length() > 0;
	}

	public static synchronized int setSpcialCode(String code) {
		put(state, "Special", code == null ? "" : code);
		save();
		return 0;
	}

	public static synchronized int open() {
		if (!inited) {
			return 4;
		}
		open = true;
		final KernelEventCallback cb = callback;
		post(new Runnable() {
			public void run() {
				cb.OnNotifyConnectSuccess(1);
				cb.OnNotifyConnectSuccess(2);
			}
		});
		return 0;
	}

	public static synchronized boolean isOpen() {
		return open;
	}

	public static synchronized void close() {
		open = false;
		loggedIn = false;
		final KernelEventCallback cb = callback;
		post(new Runnable() {
			public void run() {
				cb.OnNotifyDisconnect(2);
			}
		});
	}

	public static synchronized void uninit() {
		save();
		callback = null;
		inited = open = loggedIn = false;
	}

	// ---- getters ----

	public static synchronized boolean IsLogin() {
		return loggedIn;
	}

	public static synchronized int getAccountState() {
		return loggedIn ? 0 : 11;
	}

	public static synchronized byte[] getCurrentUserLoginInfo() {
		JSONObject c = state.optJSONObject("Current");
		JSONObject a = c == null ? null : account(c.optInt("UserID"));
		JSONObject info = a == null ? new JSONObject() : put(userInfo(a), "LoginType", c.optInt("LoginType"));
		return bytes(info);
	}

	public static synchronized byte[] getRecentUserLoginInfoList(int max) {
		JSONArray list = new JSONArray();
		JSONArray recent = array(state, "Recent");
		for (int i = 0; i < recent.length() && list.length() < max; i++) {
			JSONObject e = recent.optJSONObject(i);
			JSONObject a = account(e.optInt("UserID"));
			if (a != null && a.optString("LoginName").length() > 0) {
				list.put(put(userInfo(a), "LoginType", e.optInt("LoginType")));
			}
		}
		return bytes(put(new JSONObject(), "RecentUserInfo", list));
	}

	public static synchronized int removeUserFromRecentList(String loginName) {
		JSONArray recent = array(state, "Recent");
		for (int i = 0; i < recent.length(); i++) {
			JSONObject a = account(recent.optJSONObject(i).optInt("UserID"));
			if (a != null && a.optString("LoginName").equals(loginName)) {
				recent.remove(i);
				save();
				return 0;
			}
		}
		return 9;
	}

	/** The address of a figure's head image, on this machine. */
	public static byte[] buildHeadImgUrl(int figureId) {
		return ("http://localhost/head/" + figureId + ".png").getBytes(StandardCharsets.UTF_8);
	}

	public static synchronized boolean isExistPayConfInfo() {
		return payConf != null;
	}

	public static synchronized byte[] getPayConfInfo() {
		return (payConf == null ? "{}" : payConf).getBytes(StandardCharsets.UTF_8);
	}

	// ---- logins (all answered with msg 9) ----

	public static synchronized int logout() {
		loggedIn = false;
		state.remove("Current");
		save();
		return 0;
	}

	public static synchronized int autoLogin() {
		int gate = gate(false);
		if (gate != 0) {
			return gate;
		}
		JSONObject c = state.optJSONObject("Current");
		if (c == null) {
			return 11;
		}
		loggedIn = false;
		JSONObject a = account(c.optInt("UserID"));
		if (a == null || a.optInt("Cred") != c.optInt("Cred")) {
			return answer(9, 1010, null);
		}
		return answer(9, 0, loginOk(a, c.optInt("LoginType")));
	}

	public static synchronized int login(byte type, byte[] msg) {
		int gate = gate(false);
		if (gate != 0) {
			return gate;
		}
		JSONObject in = type == 1 ? new JSONObject() : parse(msg);
		if (in == null || type < 1 || type > 4) {
			return 9;
		}
		loggedIn = false;
		JSONObject a;
		if (type == 1) {
			a = find("Device", deviceKey, 1);
			if (a == null) {
				a = newAccount("", "", "", 1);
				put(a, "Device", deviceKey);
			}
			return answer(9, 0, loginOk(a, 1));
		}
		if (type == 2 && !in.has("Password")) {
			JSONArray recent = array(state, "Recent");
			for (int i = 0; i < recent.length(); i++) {
				JSONObject e = recent.optJSONObject(i);
				a = account(e.optInt("UserID"));
				if (a != null && a.optString("LoginName").equals(in.optString("LoginName"))) {
					return a.optInt("Cred") != e.optInt("Cred") ? answer(9, 1010, null)
							: answer(9, 0, loginOk(a, e.optInt("LoginType")));
				}
			}
			return answer(9, 1014, null);
		}
		if (type == 2) {
			String name = in.optString("LoginName");
			String password = decrypt(in.optString("Password"));
			String code = in.optString("SmsLongCode");
			if (name.length() < 2 || name.length() > 32 || !name.matches("\\S+")) {
				return answer(9, 1012, null);
			}
			if (password.isEmpty()) {
				return answer(9, 1020, null);
			}
			a = byName(name);
			if (a == null) {
				return answer(9, 1014, null);
			}
			if (!password.equals(a.optString("Password"))) {
				return answer(9, 1010, null);
			}
			String mobile = a.optString("Mobile");
			JSONArray trusted = array(a, "Trusted");
			if (!code.isEmpty()) {
				int err = checkCode(mobile, code);
				if (err != 0) {
					return answer(9, err, null);
				}
				trusted.put(deviceKey);
			} else if (!mobile.isEmpty() && !trusted.toString().contains("\"" + deviceKey + "\"")) {
				return answer(9, 1015, null);
			}
			return answer(9, 0, loginOk(a, 2));
		}
		if (type == 3) {
			int id = in.optInt("UserID");
			String token = in.optString("Token");
			a = account(id);
			if (id == 0 && in.optInt("BizSrc") == 2 && !token.isEmpty()) {
				// WeChat's code is new at each login: the player's WeChat account is kept per device
				a = partner("wx:" + deviceKey, "");
			} else if (a == null || token.isEmpty() || !array(a, "Tokens").toString().contains("\"" + token + "\"")) {
				return answer(9, 1010, null);
			}
			return answer(9, 0, loginOk(a, 3));
		}
		String mobile = in.optString("Mobile");
		a = byName(mobile);
		if (a == null) {
			return answer(9, 1014, null);
		}
		int err = checkCode(mobile, in.optString("SmsLongCode"));
		return err != 0 ? answer(9, err, null) : answer(9, 0, loginOk(a, 4));
	}

	public static synchronized int allPartnerUserLogin(byte[] msg) {
		int gate = gate(false);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		loggedIn = false;
		String uid = in.optString("PartnerUserID");
		if (uid.isEmpty()) {
			return answer(9, 1012, null);
		}
		JSONObject a = partner(in.optInt("PartnerID") + ":" + uid, in.optString("Nickname"));
		return answer(9, 0, loginOk(a, 3));
	}

	// ---- registration, SMS, binding, password ----

	public static synchronized int register(byte[] msg) {
		int gate = gate(false);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		String phone = in.optString("LoginName");
		String password = decrypt(in.optString("Password"));
		int err = !isPhone(phone) ? 1012 : password.isEmpty() ? 1020 : byPhoneCount(phone) > 0 ? 1011
				: checkCode(phone, in.optString("SmsLongCode"));
		if (err != 0) {
			return answer(7, err, null);
		}
		JSONObject a = newAccount(phone, password, in.optString("Nickname"), 2);
		put(a, "Mobile", phone);
		array(a, "Trusted").put(deviceKey);
		save();
		return answer(7, 0, userInfo(a));
	}

	public static synchronized int upgradeRegister(byte[] msg) {
		int gate = gate(true);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		JSONObject a = currentAccount();
		String phone = in.optString("Mobile");
		String password = decrypt(in.optString("Password"));
		int err = a.optInt("Type") != 1 ? 1011 : !isPhone(phone) ? 1012 : password.isEmpty() ? 1020
				: byPhoneCount(phone) > 0 ? 1011 : checkCode(phone, in.optString("SmsLongCode"));
		if (err != 0) {
			return answer(8, err, null);
		}
		put(a, "LoginName", phone);
		put(a, "Password", password);
		put(a, "Mobile", phone);
		put(a, "Type", 2);
		put(a, "Device", "");
		if (in.optString("Nickname").length() > 0) {
			put(a, "Nickname", in.optString("Nickname"));
		}
		array(a, "Trusted").put(deviceKey);
		return answer(8, 0, loginOk(a, 2));
	}

	public static synchronized int getSMSCheckCode(byte[] msg) {
		JSONObject in = parse(msg);
		int type = in == null ? 0 : in.optInt("SmsActionType");
		int gate = gate(type == 2 || type == 5 || type == 7);
		if (gate != 0 || type < 1 || type > 8) {
			return gate != 0 ? gate : 9;
		}
		String param = in.optString("Param");
		String target = param;
		int err = 0;
		if (type == 1 || type == 2) {
			err = byPhoneCount(param) > 0 ? 1011 : 0;
		} else if (type == 5) {
			JSONObject other = byName(param);
			err = other != null && other != currentAccount() ? 1011 : 0;
		} else if (type == 6) {
			int n = byPhoneCount(param);
			err = n == 0 ? 1064 : n > 1 ? 1202 : 0;
		} else if (type == 3 || type == 4 || type == 7) {
			JSONObject a = type == 7 ? currentAccount() : byName(param);
			target = a == null ? "" : a.optString("Mobile");
			err = a == null ? 1014 : target.isEmpty() ? 1064 : 0;
		}
		if (err == 0 && !isPhone(target)) {
			err = 1012;
		}
		if (err == 0) {
			issueCode(target, type);
		}
		return answer(23, err, put(new JSONObject(), "SmsActionType", type));
	}

	public static synchronized int queryMobileBindInfo(byte[] msg) {
		JSONObject in = parse(msg);
		int type = in == null ? 0 : in.optInt("MobileBindInfoType");
		if (type != 1 && type != 2) {
			return 9;
		}
		int gate = gate(type == 2 || !in.optBoolean("IsRegister"));
		if (gate != 0) {
			return gate != 0 ? gate : 9;
		}
		JSONObject out = put(new JSONObject(), "MobileBindInfoType", type);
		if (type == 2) {
			return answer(29, currentAccount().optString("Password").isEmpty() ? 1201 : 0, out);
		}
		String phone = in.optString("Param");
		if (!isPhone(phone)) {
			return answer(29, 1012, out);
		}
		put(out, "LoginNameOccupyState", find("LoginName", phone, 0) == null ? 1074 : 0);
		put(out, "SafeMobileOccupyState", find("Mobile", phone, 0) == null ? 1074 : 0);
		return answer(29, 0, out);
	}

	public static synchronized int bindMobile(byte[] msg) {
		int gate = gate(true);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		JSONObject a = currentAccount();
		JSONObject other = byName(in.optString("Mobile"));
		String phone = in.optString("Mobile");
		String password = decrypt(in.optString("Password"));
		boolean hasPassword = a.optString("Password").length() > 0;
		int err = !isPhone(phone) ? 1012 : !hasPassword && password.isEmpty() ? 1020
				: other != null && other != a ? 1011 : checkCode(phone, in.optString("SmsLongCode"));
		if (err == 0) {
			put(a, "Mobile", phone);
			if (!hasPassword) {
				put(a, "Password", password);
			}
			save();
		}
		return answer(22, err, null);
	}

	public static synchronized int queryBindMobile(byte[] msg) {
		JSONObject in = parse(msg);
		String name = in == null ? "" : in.optString("LoginName");
		int gate = gate(name.isEmpty());
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		JSONObject a = name.isEmpty() ? currentAccount() : byName(name);
		String mobile = a == null ? "" : a.optString("Mobile");
		if (a == null || mobile.isEmpty()) {
			return answer(24, a == null ? 1014 : 1064, null);
		}
		JSONObject out = put(new JSONObject(), "ShieldMobile", mobile.substring(0, 3) + "****" + mobile.substring(7));
		return answer(24, 0, put(out, "LoginName", a.optString("LoginName")));
	}

	public static synchronized int resetPassword(byte[] msg) {
		int gate = gate(false);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		JSONObject a = byName(in.optString("LoginName"));
		String password = decrypt(in.optString("Password"));
		int err = a == null ? 1014 : a.optString("Mobile").isEmpty() ? 1064 : password.length() < 6 ? 1110
				: password.equals(a.optString("Password")) ? 1120 : checkCode(a.optString("Mobile"), in.optString("SmsLongCode"));
		if (err == 0) {
			// a new password revokes the remembered credentials and tokens of the account
			put(a, "Password", password);
			put(a, "Cred", a.optInt("Cred") + 1);
			a.remove("Tokens");
			save();
		}
		return answer(26, err, null);
	}

	// ---- tokens ----

	public static synchronized int getRequestToken(byte[] msg) {
		int gate = gate(true);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		return answer(19, 0, put(token(), "AppKey", in.optString("AppKey")));
	}

	public static synchronized int getAOSToken() {
		int gate = gate(true);
		return gate != 0 ? gate : answer(106, 0, token());
	}

	public static synchronized int getTicket() {
		int gate = gate(true);
		return gate != 0 ? gate : answer(20, 0, token());
	}

	// ---- real name ----

	public static synchronized int getRealIDInfo(byte[] msg) {
		int gate = gate(true);
		if (gate != 0) {
			return gate;
		}
		JSONObject a = currentAccount();
		String name = a.optString("RealName");
		String id = a.optString("IDCard");
		JSONObject out = new JSONObject();
		if (name.isEmpty()) {
			return answer(34, 0, put(put(out, "Integrity", 0), "Govv", 2));
		}
		put(put(out, "Integrity", 3), "Govv", 1);
		put(out, "RealName", name.charAt(0) + "*".repeat(name.length() - 1));
		return answer(34, 0, put(out, "IDCard", id.substring(0, 4) + "*".repeat(id.length() - 8) + id.substring(id.length() - 4)));
	}

	public static synchronized int setRealIDInfo(byte[] msg) {
		int gate = gate(true);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		JSONObject a = currentAccount();
		String[] parts = decrypt(in.optString("RealNameAndIDCard")).split(";", -1);
		int err = a.optString("RealName").length() > 0 ? 1081
				: parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty() ? 1079
				: !validId(parts[1]) ? 1083 : !parts[0].matches("[\\u4e00-\\u9fa5·]{2,15}") ? 1084 : 0;
		if (err == 0) {
			put(a, "RealName", parts[0]);
			put(a, "IDCard", parts[1].toUpperCase());
			save();
		}
		return answer(36, err, null);
	}

	public static synchronized int checkIfNeedRealID(byte[] msg) {
		int gate = gate(true);
		return gate != 0 ? gate : answer(45, currentAccount().optString("RealName").isEmpty() ? 0 : 1081, null);
	}

	// ---- payment ----

	public static synchronized int queryPayConfInfo(byte[] msg) {
		int gate = gate(true);
		if (gate != 0) {
			return gate;
		}
		JSONObject file = payFile();
		if (file == null) {
			return answer(211, 1001, null);
		}
		JSONObject out = put(new JSONObject(), "PayConf", file.opt("PayConf").toString());
		payConf = out.toString();
		return answer(211, 0, out);
	}

	/** Creates the order only (unpaid); the pay channel the order names does the rest. */
	public static synchronized int excPayOrderForVirtualGoods(byte[] msg) {
		int gate = gate(true);
		JSONObject in = parse(msg);
		if (gate != 0 || in == null) {
			return gate != 0 ? gate : 9;
		}
		int channel = in.optInt("PayChannelID");
		String order = "JJ" + System.currentTimeMillis() + RANDOM.nextInt(1000);
		String amount = String.format("%.2f", in.optInt("MoneyAmount") / 100.0);
		JSONObject out = put(put(new JSONObject(), "JJOrder", order), "PayChannelID", channel);
		if (channel == 1025) {
			put(out, "PayInfo", "out_trade_no=\"" + order + "\"&subject=\"" + in.optString("GoodsName") + "\"&total_fee=\"" + amount + "\"");
		} else if (channel == 1035 && "1318".equals(in.optString("PayMethodID"))) {
			put(out, "SubmitType", "1");
			put(out, "PayInfo", "appid=" + payFile().optString("WXAppID") + "&partnerid=0&prepayid=" + order + "&noncestr=" + hex()
					+ "&timestamp=" + System.currentTimeMillis() / 1000 + "&package=Sign=WXPay&sign=" + hex());
		} else if (channel == 1035) {
			String url = payFile().optString("H5PayUrl");
			put(out, "SubmitType", "0");
			put(out, "PayInfo", url + "?order=" + order + "&amount=" + amount + "&pay_domain=" + url);
		}
		return answer(206, 0, out);
	}

	// ---- hooks for tests and runs ----

	/** Raises the server's re-login event 33 for the current user and ends its session. */
	public static synchronized void sendReLogin() {
		JSONObject c = state.optJSONObject("Current");
		loggedIn = false;
		answer(33, 0, put(new JSONObject(), "UserID", c == null ? 0 : c.optInt("UserID")));
	}

	/** Creates an account on the server as if made on another device (this device is not trusted). */
	public static synchronized int addAccount(String loginName, String password, String mobile) {
		JSONObject a = newAccount(loginName, password, "", 2);
		put(a, "Mobile", mobile == null ? "" : mobile);
		save();
		return a.optInt("UserID");
	}

	// ---- helpers ----

	private static int gate(boolean needLogin) {
		return !inited ? 4 : !open ? 8 : needLogin && (!loggedIn || currentAccount() == null) ? 11 : 0;
	}

	private static int answer(final int msg, final int err, JSONObject data) {
		final byte[] body = bytes(data == null ? new JSONObject() : data);
		final KernelEventCallback cb = callback;
		post(new Runnable() {
			public void run() {
				cb.OnNotifyMsg(msg, err, body);
			}
		});
		return 0;
	}

	private static void post(Runnable r) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	private static JSONObject loginOk(JSONObject a, int loginType) {
		JSONObject entry = put(put(put(new JSONObject(), "UserID", a.optInt("UserID")), "LoginType", loginType), "Cred", a.optInt("Cred"));
		put(state, "Current", entry);
		JSONArray recent = array(state, "Recent");
		JSONArray list = new JSONArray().put(entry);
		for (int i = 0; i < recent.length() && list.length() < 10; i++) {
			if (recent.optJSONObject(i).optInt("UserID") != a.optInt("UserID")) {
				list.put(recent.optJSONObject(i));
			}
		}
		put(state, "Recent", list);
		loggedIn = true;
		save();
		return userInfo(a);
	}

	private static JSONObject userInfo(JSONObject a) {
		JSONObject o = put(new JSONObject(), "UserID", a.optInt("UserID"));
		return put(put(put(o, "LoginName", a.optString("LoginName")), "Nickname", a.optString("Nickname")), "FigureID", a.optInt("FigureID"));
	}

	private static JSONObject newAccount(String loginName, String password, String nickname, int type) {
		int id = state.optInt("NextID", 100001);
		put(state, "NextID", id + 1);
		JSONObject a = put(put(new JSONObject(), "UserID", id), "LoginName", loginName);
		put(put(put(a, "Password", password), "Nickname", nickname.isEmpty() ? "玩家" + id : nickname), "Type", type);
		put(a, "FigureID", id % 10);
		array(state, "Accounts").put(a);
		return a;
	}

	private static JSONObject partner(String key, String nickname) {
		JSONObject a = find("Partner", key, 0);
		if (a == null) {
			a = newAccount("", "", nickname, 3);
			put(a, "Partner", key);
		}
		return a;
	}

	private static JSONObject account(int id) {
		return id == 0 ? null : find("UserID", String.valueOf(id), 0);
	}

	private static JSONObject currentAccount() {
		JSONObject c = state.optJSONObject("Current");
		return c == null ? null : account(c.optInt("UserID"));
	}

	/** The account with this login name, else the one with this bound mobile. */
	private static JSONObject byName(String name) {
		JSONObject a = find("LoginName", name, 0);
		return a != null ? a : find("Mobile", name, 0);
	}

	private static int byPhoneCount(String phone) {
		int n = 0;
		JSONArray all = array(state, "Accounts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (!phone.isEmpty() && (phone.equals(a.optString("LoginName")) || phone.equals(a.optString("Mobile")))) {
				n++;
			}
		}
		return n;
	}

	/** The first account whose field equals value (and whose Type is type, unless type is 0). */
	private static JSONObject find(String field, String value, int type) {
		JSONArray all = array(state, "Accounts");
		for (int i = 0; i < all.length() && !value.isEmpty(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (value.equals(a.optString(field)) && (type == 0 || a.optInt("Type") == type)) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject token() {
		JSONObject a = currentAccount();
		String t = hex();
		array(a, "Tokens").put(t);
		save();
		return put(put(put(new JSONObject(), "UserID", a.optInt("UserID")), "Token", t), "TokenType", 1);
	}

	private static void issueCode(String mobile, int type) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject sms = put(put(new JSONObject(), "Mobile", mobile), "Code", code);
		array(state, "Sms").put(put(put(sms, "Type", type), "Time", System.currentTimeMillis()));
		save();
		String line = String.format("%tF %<tT %s %d %s", new Date(), mobile, type, code);
		System.out.println("SMS " + line);
		try (FileWriter w = new FileWriter(new File(dir, "sms_outbox.txt"), true)) {
			w.write(line + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 0 when code is the newest live code issued to mobile (it is then used up), 1022 wrong, 1023 none live. */
	private static int checkCode(String mobile, String code) {
		JSONArray all = array(state, "Sms");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject s = all.optJSONObject(i);
			if (s.optString("Mobile").equals(mobile) && !s.optBoolean("Used")
					&& System.currentTimeMillis() - s.optLong("Time") < SMS_TTL) {
				if (!s.optString("Code").equals(code)) {
					return 1022;
				}
				put(s, "Used", true);
				return 0;
			}
		}
		return 1023;
	}

	/** 15 digits, or 17 digits and the GB 11643 check character. */
	private static boolean validId(String id) {
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** The pay data file: <save path>/payconf.json if present, else stubs/payconf.json. */
	private static JSONObject payFile() {
		File f = new File(dir, "payconf.json");
		try {
			return new JSONObject(new String(Files.readAllBytes((f.exists() ? f : new File("stubs/payconf.json")).toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return null;
		}
	}

	private static String decrypt(String s) {
		return s.isEmpty() ? "" : CryptoUtils.decrypt(s);
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static File stateFile() {
		return new File(dir, server == 2 ? "kernel_state_test.json" : "kernel_state.json");
	}

	private static void save() {
		if (dir == null) {
			return;
		}
		try {
			File tmp = new File(dir, "kernel_state.tmp");
			Files.write(tmp.toPath(), state.toString(1).getBytes(StandardCharsets.UTF_8));
			tmp.renameTo(stateFile());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONObject parse(byte[] b) {
		try {
			return b == null ? null : new JSONObject(new String(b, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONArray array(JSONObject o, String key) {
		if (o.optJSONArray(key) == null) {
			put(o, key, new JSONArray());
		}
		return o.optJSONArray(key);
	}

	private static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(JSONObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String hex() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private static String first(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}
}
