/*
 * Drives the login dialog's QQ, WeChat and Weibo logins from a Unity game activity under
 * Robolectric. ShadowWeChatApp replaces the WeChat API class: its static installed flag decides
 * whether WeChat appears to be on the device, and it keeps the last request sent. weChatAnswers
 * delivers a reply through MMessageActV2 to WXEntryActivity in the way WeChat does. The game's
 * results are read back from UnityPlayer.messages by cmd, where 1 is the login. The static state
 * is reset in both setup and teardown, because every test shares one sandbox.
 */
package cn.jj.account.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.jj.account.sinawb.SinaWeiboOAuthActivity;
import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialog;

import com.jj.ball.JJSDK;
import com.jj.ball.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// The WeChat SDK is instrumented and ShadowWeChatApp set in robolectric.properties (one sandbox for all tests).
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity game;
	private JJSDK sdk;
	private LoginDialog loginDialog;

	/** WeChat on the device, when installed: it takes the request and shows its own page. */
	@Implements(className = ShadowWeChatApp.API, isInAndroidSdk = false)
	public static class ShadowWeChatApp {
		/**
		 * The fully qualified class name serves as both the shadow target and the class that
		 * directlyOn calls into.
		 */
		static final String API = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10";
		/**
		 * This is static, so the test sets it before the SDK builds its API object.
		 */
		public static boolean installed;
		public static BaseReq request;
		@RealObject
		Object api;

		@Implementation
		protected boolean registerApp(String appId) {
			// When installed is set, registration succeeds without running the real method;
			// otherwise the real method decides the result.
			return installed || Shadow.<Boolean>directlyOn(api, API, "registerApp", ClassParameter.from(String.class, appId));
		}

		@Implementation
		protected boolean sendReq(BaseReq req) {
			// The request is stored before anything else, so it is captured even when WeChat is
			// absent and the send fails.
			request = req;
			return installed || Shadow.<Boolean>directlyOn(api, API, "sendReq", ClassParameter.from(BaseReq.class, req));
		}
	}

	@Before
	public void openLoginDialog() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		// messages is a static list; clearing it lets lastMessage see only what this test
		// produced.
		UnityPlayer.messages.clear();
		ShadowWeChatApp.installed = false;
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		sdk = new JJSDK(game);
		sdk.InitSDK(0);
		// Idling runs the work that InitSDK posted before Login is called, and the second idle
		// lets the dialog appear so it can be taken as the latest dialog.
		ShadowLooper.idleMainLooper();
		assertEquals(0, sdk.Login());
		ShadowLooper.idleMainLooper();
		loginDialog = (LoginDialog) ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		ShadowWeChatApp.installed = false;
		// uninit with an idle resets the SDK so that the next test's InitSDK starts fresh.
		TKAPI.getInstance(app).uninit();
		ShadowLooper.idleMainLooper();
	}

	private void tap(String viewName) {
		// The view id is looked up from its resource name at run time; the idle afterwards runs
		// whatever the click posted.
		loginDialog.findViewById(app.getResources().getIdentifier(viewName, "id", app.getPackageName())).performClick();
		ShadowLooper.idleMainLooper();
	}

	private JSONObject lastMessage(int cmd) throws Exception {
		JSONObject found = null;
		for (String m : UnityPlayer.messages) {
			JSONObject o = new JSONObject(m);
			// Later matches replace earlier ones, so the result is the last message with that cmd,
			// or null when there is none.
			if (o.optInt("cmd") == cmd)
				found = o;
		}
		return found;
	}

	@Test
	public void qqLoginFromTheDialogReachesTheGame() throws Exception {
		tap("jjgmsdk_login_mc_qqlogin");
		Intent qq = shadowOf(app).getNextStartedActivity();
		assertEquals(QQOAuthActivity.class.getName(), qq.getComponent().getClassName());
		assertEquals("1100000001", qq.getStringExtra(QQOAuthActivity.OAUTH_QQ_APPID));

		// Building the auth activity runs the QQ authorisation; it must finish itself and leave a
		// cmd 1 message with code 0 and a positive UserID.
		Activity auth = Robolectric.buildActivity(QQOAuthActivity.class, qq).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(auth.isFinishing());
		JSONObject login = lastMessage(1);
		assertEquals(0, login.getInt("code"));
		assertTrue(login.getInt("UserID") > 0);
		assertFalse(loginDialog.isShowing());
		assertEquals(0, lastMessage(2).getInt("code"));
	}

	@Test
	public void weChatLoginWithoutWeChatShowsTheRefusal() throws Exception {
		// WeChat is not installed here, so the tap shows the refusal toast and the dialog stays
		// open with no login sent.
		tap("jjgmsdk_login_mc_wxlogin");
		assertEquals("操作失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(loginDialog.isShowing());
		assertNull(lastMessage(1));
	}

	/** WeChat's answer to a login. */
	private void weChatAnswers(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		// The state is copied from the captured request, so the reply matches the request the SDK
		// sent.
		resp.state = ((SendAuth.Req) ShadowWeChatApp.request).state;
		weChatAnswers(resp, WXEntryActivity.class);
	}

	/** WeChat's answer, sent to the game's entry activity the way WeChat sends it. */
	public static void weChatAnswers(BaseResp resp, Class<? extends Activity> entry) {
		Application app = RuntimeEnvironment.getApplication();
		MMessageActV2.Args args = new MMessageActV2.Args();
		// The target package and class send the reply to the game's own entry activity, with the
		// response written into the bundle.
		args.targetPkgName = app.getPackageName();
		args.targetClassName = entry.getName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		assertTrue(MMessageActV2.send(app, args));
		// MMessageActV2.send starts the activity, and the shadow application records the intent so
		// the test can check its target.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(entry.getName(), answer.getComponent().getClassName());
		answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token"); // WeChat marks what it sends
		// The entry activity handles the reply while it is being built and must finish itself; the
		// idle then lets the login complete.
		assertTrue(Robolectric.buildActivity(entry, answer).setup().get().isFinishing());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void weChatAnswerDeniedThenAcceptedLogsInAsOneAccount() throws Exception {
		ShadowWeChatApp.installed = true;
		tap("jjgmsdk_login_mc_wxlogin");
		assertEquals("snsapi_userinfo", ((SendAuth.Req) ShadowWeChatApp.request).scope);
		// errCode -4 with no code is a refusal: it shows "微信登录失败" and no cmd 1 message is sent.
		weChatAnswers(-4, null);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		assertNull(lastMessage(1));

		tap("jjgmsdk_login_mc_wxlogin");
		weChatAnswers(0, "0a1B2c3D4e");
		JSONObject login = lastMessage(1);
		assertNotNull(login);
		assertEquals(0, login.getInt("code"));
		assertFalse(loginDialog.isShowing());

		// WeChat gives a new code at each login: the same player on this device keeps one account
		sdk.LoginOut();
		assertEquals(0, sdk.Login());
		ShadowLooper.idleMainLooper();
		loginDialog = (LoginDialog) ShadowDialog.getLatestDialog();
		tap("jjgmsdk_login_mc_wxlogin");
		weChatAnswers(0, "5f6G7h8I9j");
		// A second login that uses a different code must report the UserID from the first login.
		assertEquals(login.getInt("UserID"), lastMessage(1).getInt("UserID"));
	}

	@Test
	public void weiboActivityRunsItsAuthorisation() {
		Activity weibo = Robolectric.buildActivity(SinaWeiboOAuthActivity.class).setup().get();
		// no Weibo SDK installed: the activity asks to finish after starting its authorisation
		assertTrue(weibo.isFinishing());
	}
}
