package cn.jj.jjgamesdk.jjgamesdkui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.www.jjopenplatformkernel.KernelStandIn;

import com.jj.ball.JJSDK;
import com.jj.ball.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
	public static final String PHONE = "13800138000";

	// ---- shared by the login tests: the game's side, the clock, Unity's messages, the SMS outbox ----

	/** Starts the game's activity (with the lobby's param when given), InitSDK and the connection. */
	public static JJSDK startGame(String param) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		Intent intent = new Intent(app, UnityPlayerActivity.class);
		if (param != null) {
			intent.putExtra("param", param);
		}
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup().get();
		JJSDK sdk = new JJSDK(activity);
		sdk.InitSDK(0);
		idle();
		assertEquals(0, sdk.IsConnected());
		return sdk;
	}

	/** The game ends: the SDK is released, the kernel keeps its saved state. */
	public static void endGame() {
		TKAPI.getInstance(RuntimeEnvironment.getApplication()).uninit();
		idle();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The messages sent to Unity with this cmd. */
	public static List<JSONObject> unity(int cmd) throws Exception {
		List<JSONObject> got = new ArrayList<JSONObject>();
		for (String m : UnityPlayer.messages) {
			JSONObject o = new JSONObject(m);
			if (o.getInt("cmd") == cmd) {
				got.add(o);
			}
		}
		return got;
	}

	public static JSONObject lastUnity(int cmd) throws Exception {
		List<JSONObject> got = unity(cmd);
		assertFalse("no cmd " + cmd + " in " + UnityPlayer.messages, got.isEmpty());
		return got.get(got.size() - 1);
	}

	/** The code of the last SMS the kernel stand-in issued (the last field of sms_outbox.txt). */
	public static String lastSmsCode() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "jj_kernel_data/sms_outbox.txt");
		List<String> lines = Files.readAllLines(f.toPath());
		String[] parts = lines.get(lines.size() - 1).split(" ");
		return parts[parts.length - 1];
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	public static void tap(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
		idle();
	}

	/** The game calls Login with no user stored: the login dialog opens. */
	public static LoginDialog openLoginDialog(JJSDK sdk) {
		assertEquals(0, sdk.Login());
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LoginDialog);
		assertTrue(d.isShowing());
		return (LoginDialog) d;
	}

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		SessionData.getInstance().reset();
	}

	@After
	public void tearDown() {
		endGame();
	}

	// phone number + SMS code
	@Test
	public void phoneAndSmsCodeLogin() throws Exception {
		JJSDK sdk = startGame(null);
		int userId = KernelStandIn.addAccount(PHONE, "abc12345", PHONE);
		LoginDialog d = openLoginDialog(sdk);

		// asking for a code without a phone number
		tap(d, R.id.jjgmsdk_login_mc_getsmscode);
		assertEquals(string(R.string.jjgmsdk_toast_phonenum_empty), ShadowToast.getTextOfLatestToast());

		type(d, R.id.jjgmsdk_login_mc_phonenumber, PHONE);
		tap(d, R.id.jjgmsdk_login_mc_getsmscode);
		// the countdown runs on the button
		assertNotEquals(string(R.string.jjgmsdk_get_smscode), ((TextView) d.findViewById(R.id.jjgmsdk_login_mc_getsmscode)).getText().toString());
		type(d, R.id.jjgmsdk_login_mc_smscode, lastSmsCode());
		tap(d, R.id.jjgmsdk_login_mc_loginbtn);

		assertEquals(0, lastUnity(1).getInt("code"));
		assertEquals(userId, lastUnity(1).getInt("UserID"));
		assertEquals(4, lastUnity(1).getInt("LoginType"));
		assertFalse(d.isShowing());
		assertTrue(TKAPI.getInstance(RuntimeEnvironment.getApplication()).isCurrentLogin());
	}

	// a code for a phone that no account uses
	@Test
	public void smsCodeForAnUnknownPhoneIsRefused() throws Exception {
		LoginDialog d = openLoginDialog(startGame(null));
		type(d, R.id.jjgmsdk_login_mc_phonenumber, "13900000000");
		tap(d, R.id.jjgmsdk_login_mc_getsmscode);
		assertEquals(string(R.string.jjgmsdk_toast_getsmscode_nobind), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}

	// a dialog opened with properties that do not name notifyClose still tells the game it closed (cmd 5)
	@Test
	public void propertiesWithoutNotifyCloseKeepTheCloseNotice() throws Exception {
		startGame(null);
		assertFalse(TKAPI.getInstance(RuntimeEnvironment.getApplication()).isCurrentLogin());
		LoginDialog d = new LoginDialog(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), new HashMap<String, Object>());
		d.show();
		tap(d, R.id.jjgmsdk_dialog_close);
		assertFalse(d.isShowing());
		assertEquals(1, lastUnity(5).getInt("code"));
	}

	// unregistered login
	@Test
	public void unregisteredLogin() throws Exception {
		JJSDK sdk = startGame(null);
		LoginDialog d = openLoginDialog(sdk);
		tap(d, R.id.jjgmsdk_unreg_login_ly);

		JSONObject login = lastUnity(1);
		assertEquals(0, login.getInt("code"));
		assertEquals(1, login.getInt("LoginType"));
		assertTrue(SessionData.getInstance().isUnregistered());
		assertEquals(login.getInt("UserID"), SessionData.getInstance().getUserId());
		assertEquals(login.getString("Nickname"), SessionData.getInstance().getUserName());
		assertFalse(d.isShowing());
		// the game's callback asks for the OID token at once
		assertEquals(0, lastUnity(2).getInt("code"));

		// the same device gets the same account again
		sdk.LoginOut();
		d = openLoginDialog(sdk);
		tap(d, R.id.jjgmsdk_unreg_login_ly);
		assertEquals(login.getInt("UserID"), lastUnity(1).getInt("UserID"));
	}

	// no connection to the server
	@Test
	public void unregisteredLoginWithoutConnection() throws Exception {
		LoginDialog d = openLoginDialog(startGame(null));
		TKAPI.getInstance(RuntimeEnvironment.getApplication()).close();
		idle();
		tap(d, R.id.jjgmsdk_unreg_login_ly);
		assertEquals(string(R.string.jjgmsdk_toast_common_disconnect), ShadowToast.getTextOfLatestToast());
		assertTrue(unity(1).isEmpty());
		assertTrue(d.isShowing());
	}
}
