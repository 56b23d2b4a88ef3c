package cn.jj.jjgamesdk.jjgamesdkui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.web.RewardPageActivity;
import cn.jj.www.jjopenplatformkernel.KernelStandIn;

import com.jj.ball.JJSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens reached from the game's login dialogs and pages, on the kernel stand-in,
 * with the SMS codes it issues.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * Set by startGame and read by stop, logIn and the tests of both classes; it keeps the last
	 * test's activity until startGame replaces it.
	 */
	static Activity game;
	/**
	 * The SDK bound to game; loginDialog and accountInfo call it, so it must come from the same
	 * startGame call as game.
	 */
	static JJSDK sdk;

	@Before
	public void start() {
		startGame();
	}

	@After
	public void stop() {
		// Uninit runs through this test's game activity, then idle lets its posted work finish
		// before the next test.
		TKAPI.getInstance(game).uninit();
		idle();
	}

	/** Register from the general login dialog's link, then "log in now" */
	@Test
	public void registerFromTheGeneralLoginDialogThenLogInNow() throws Exception {
		Dialog general = generalLogin();
		tap(general, "jjgmsdk_login_general_register");
		TKRegisterActivity reg = opened(TKRegisterActivity.class);
		assertEquals(str("jjgmsdk_phone_register"), text(reg, "jjgmsdk_header_nav_title"));
		// A ten-digit number is refused with the illegal-number toast; the eleven-digit one then
		// starts the countdown and an SMS to that number.
		type(reg, "jjgmsdk_register_phonenumber", "1380000000");
		tap(reg, "jjgmsdk_register_getsmscode");
		assertEquals(str("jjgmsdk_toast_phonenum_illegal"), ShadowToast.getTextOfLatestToast());
		type(reg, "jjgmsdk_register_phonenumber", "13800000001");
		tap(reg, "jjgmsdk_register_getsmscode");
		assertTrue(reg.isCountingDown());
		String code = sms("13800000001");

		type(reg, "jjgmsdk_register_smscode", code);
		// "abcdefgh" has only letters and is refused as too simple; "abc12345" mixing letters and
		// digits is accepted.
		type(reg, "jjgmsdk_register_password", "abcdefgh");
		tap(reg, "jjgmsdk_register_submit");
		assertEquals(str("jjgmsdk_toast_passwd_toosimple"), ShadowToast.getTextOfLatestToast());
		type(reg, "jjgmsdk_register_password", "abc12345");
		// The protocol box starts ticked: the first tap unticks it so submit complains, the second
		// ticks it again before the wrong code is tried.
		tap(reg, "jjgmsdk_register_proto_enter_checkiv");
		tap(reg, "jjgmsdk_register_submit");
		assertEquals(str("jjgmsdk_toast_protocol"), ShadowToast.getTextOfLatestToast());
		tap(reg, "jjgmsdk_register_proto_enter_checkiv");
		type(reg, "jjgmsdk_register_smscode", wrong(code));
		tap(reg, "jjgmsdk_register_submit");
		assertEquals(str("jjgmsdk_toast_smscode_error"), ShadowToast.getTextOfLatestToast());

		type(reg, "jjgmsdk_register_smscode", code);
		tap(reg, "jjgmsdk_register_submit");
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(str("jjgmsdk_reg_success"), text(done, "jjgmsdk_popwnd_bind_title"));
		assertEquals(str("jjgmsdk_account_info", "13800000001"), text(done, "jjgmsdk_popwnd_register_loginname"));
		assertEquals(str("jjgmsdk_passwd_info", "abc12345"), text(done, "jjgmsdk_popwnd_register_password"));
		// Registering alone sends nothing to Unity; only "log in now" does.
		assertTrue(unity().isEmpty());
		// "log in now": the new account logs in, both login dialogs close and the game hears of it
		tap(done, "jjgmsdk_popwnd_register_commit");
		assertTrue(reg.isFinishing());
		assertFalse(general.isShowing());
		// cmd 1 then cmd 2 reach Unity, in that order and both with code 0.
		assertEquals(Arrays.asList("1 0", "2 0"), unity());
		assertTrue(TKAPI.getInstance(game).isCurrentLogin());
		assertEquals(100001, SessionData.getInstance().getUserId());
	}

	/** An unregistered account becomes a phone account through the account screen's upgrade button */
	@Test
	public void upgradeTheUnregisteredAccountFromTheAccountScreen() throws Exception {
		// Unregistered login from the first login dialog; the account added next holds
		// 13800000009, so the upgrade refuses that number as taken.
		tap(loginDialog(), "jjgmsdk_unreg_login_ly");
		KernelStandIn.addAccount("13800000009", "abc12345", "13800000009");
		TKAccountInfoActivity info = accountInfo();
		assertEquals(str("jjgmsdk_upgrade_user"), text(info, "jjgamesdk_accountinfo_btn_safenumber_tv"));
		tap(info, "jjgamesdk_accountinfo_btn_safenumber");
		TKRegisterActivity up = opened(TKRegisterActivity.class);
		assertEquals(str("jjgmsdk_upgrade_user"), text(up, "jjgmsdk_header_nav_title"));
		// In upgrade mode the header carries the upgrade title and the protocol row is INVISIBLE,
		// so submit needs no tick here.
		assertEquals(View.INVISIBLE, view(up, "jjgmsdk_register_proto_enter").getVisibility());
		type(up, "jjgmsdk_register_phonenumber", "13800000009");
		tap(up, "jjgmsdk_register_getsmscode");
		assertEquals(str("jjgmsdk_toast_phonenum_exist"), ShadowToast.getTextOfLatestToast());
		type(up, "jjgmsdk_register_phonenumber", "13800000002");
		tap(up, "jjgmsdk_register_getsmscode");
		type(up, "jjgmsdk_register_smscode", sms("13800000002"));
		// "abc123" has six characters and is refused as too short before the eight-character
		// password is accepted.
		type(up, "jjgmsdk_register_password", "abc123");
		tap(up, "jjgmsdk_register_submit");
		assertEquals(str("jjgmsdk_toast_passwd_tooshort"), ShadowToast.getTextOfLatestToast());
		type(up, "jjgmsdk_register_password", "abc12345");
		tap(up, "jjgmsdk_register_submit");

		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(str("jjgmsdk_toast_upgradeuser_success"), text(done, "jjgmsdk_popwnd_bind_title"));
		assertEquals(str("jjgmsdk_account_info", "13800000002"), text(done, "jjgmsdk_popwnd_register_loginname"));
		tap(done, "jjgmsdk_popwnd_register_commit");
		assertTrue(up.isFinishing());
		// the account screen now shows a bound phone and offers the password reset
		assertEquals(str("jjgmsdk_show_bind_mobile"), text(info, "jjgamesdk_accountinfo_btn_safenumber_tv"));
		assertEquals(View.VISIBLE, view(info, "jjgamesdk_accountinfo_btn_modify_pwd").getVisibility());
		// a registered account cannot open the upgrade screen again
		assertTrue(Robolectric.buildActivity(TKRegisterActivity.class, up.getIntent()).setup().get().isFinishing());
	}

	/** Forgotten password: retrieve screen, reset screen with the code sent to the bound phone, then log in with the new password */
	@Test
	public void retrieveAndResetThePasswordThenLogInWithTheNewOne() throws Exception {
		KernelStandIn.addAccount("player1", "abc12345", "13800000002");
		// player3 has no bound phone, so retrieving its password ends at the complaint panel.
		KernelStandIn.addAccount("player3", "abc12345", "");
		Dialog general = generalLogin();
		tap(general, "jjgmsdk_login_general_forgetpassword");
		TKRetrievePasswordActivity retrieve = opened(TKRetrievePasswordActivity.class);
		// Three names in turn: an empty one gives the empty toast, an unknown one the not-exist
		// toast, and player3 the complaint panel.
		tap(retrieve, "jjgmsdk_retrieve_password_next");
		assertEquals(str("jjgmsdk_toast_username_empty"), ShadowToast.getTextOfLatestToast());
		type(retrieve, "jjgmsdk_retrieve_password_loginname", "nobody");
		tap(retrieve, "jjgmsdk_retrieve_password_next");
		assertEquals(str("jjgmsdk_toast_username_not_exist"), ShadowToast.getTextOfLatestToast());
		// no bound phone: only the complaint panel; back returns to the name
		type(retrieve, "jjgmsdk_retrieve_password_loginname", "player3");
		tap(retrieve, "jjgmsdk_retrieve_password_next");
		assertEquals(View.VISIBLE, view(retrieve, "jjgmsdk_retrieve_password_complain_view").getVisibility());
		// Back from the complaint panel shows the name input again without finishing the screen.
		tap(retrieve, "jjgmsdk_header_nav_back");
		assertEquals(View.VISIBLE, view(retrieve, "jjgmsdk_retrieve_password_input_view").getVisibility());
		assertFalse(retrieve.isFinishing());

		type(retrieve, "jjgmsdk_retrieve_password_loginname", "player1");
		tap(retrieve, "jjgmsdk_retrieve_password_next");
		TKResetPasswordActivity reset = opened(TKResetPasswordActivity.class);
		assertEquals(str("jjgmsdk_bind_mobile_info", "138****0002"), text(reset, "jjgmsdk_reset_password_bindphonenumber"));
		tap(reset, "jjgmsdk_reset_password_getsmscode");
		type(reset, "jjgmsdk_reset_password_smscode", sms("13800000002"));
		type(reset, "jjgmsdk_reset_password_new", "12345678");
		tap(reset, "jjgmsdk_reset_password_commit");
		// New passwords are refused in order: digits only as too simple, the current password as
		// the same as the old, and xyz98765 then passes.
		assertEquals(str("jjgmsdk_toast_passwd_toosimple"), ShadowToast.getTextOfLatestToast());
		type(reset, "jjgmsdk_reset_password_new", "abc12345");
		tap(reset, "jjgmsdk_reset_password_commit");
		assertEquals(str("jjgmsdk_toast_passwd_sameasold"), ShadowToast.getTextOfLatestToast());
		type(reset, "jjgmsdk_reset_password_new", "xyz98765");
		tap(reset, "jjgmsdk_reset_password_commit");

		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(str("jjgmsdk_pop_reset_password_done"), text(done, "jjgmsdk_popwnd_bind_title"));
		assertEquals(str("jjgmsdk_account_info", "player1"), text(done, "jjgmsdk_popwnd_register_loginname"));
		assertEquals(str("jjgmsdk_passwd_info", "xyz98765"), text(done, "jjgmsdk_popwnd_register_password"));
		// Here the commit button carries the sure string; tapping it finishes both the reset and
		// retrieve screens and leaves the name filled in the general dialog.
		assertEquals(str("jjgmsdk_sure"), text(done, "jjgmsdk_popwnd_register_commit"));
		tap(done, "jjgmsdk_popwnd_register_commit");
		// both screens close and the login dialog holds the name: the old password is refused, the new one logs in
		assertTrue(reset.isFinishing());
		assertTrue(retrieve.isFinishing());
		assertEquals("player1", text(general, "jjgmsdk_login_general_loginname"));
		// The old password is refused with the password error toast; logIn with the new one then
		// passes the SMS check for the bound phone.
		type(general, "jjgmsdk_login_general_password", "abc12345");
		tap(general, "jjgmsdk_login_general_loginbtn");
		assertEquals(str("jjgmsdk_toast_passwd_error"), ShadowToast.getTextOfLatestToast());
		logIn(general, "player1", "xyz98765", "13800000002");
		// Only the successful login reached Unity: cmd 1 and cmd 2, each with code 0.
		assertEquals(Arrays.asList("1 0", "2 0"), unity());
	}

	/** Bind phone from the reward page: an account without a password (logged in by phone and SMS) binds a phone and sets one */
	@Test
	public void bindFromTheRewardPageSetsThePasswordTooAndReturnsToThePage() throws Exception {
		// An account with empty name and password and only a phone, logged in by phone and SMS
		// code, so it has no password to keep.
		KernelStandIn.addAccount("", "", "13800000004");
		Dialog login = loginDialog();
		type(login, "jjgmsdk_login_mc_phonenumber", "13800000004");
		tap(login, "jjgmsdk_login_mc_getsmscode");
		type(login, "jjgmsdk_login_mc_smscode", sms("13800000004"));
		tap(login, "jjgmsdk_login_mc_loginbtn");
		// Opening the reward page must return 0; the page's gotoLobby with cbtype 1 and type 4 is
		// what starts the bind phone screen asserted next.
		assertEquals(0, TKAPI.getInstance(game).openRewardPage(game, "{\"rewardid\":\"7\"}"));
		opened(RewardPageActivity.class).gotoLobby("{\"cbtype\":1,\"type\":4}");
		TKBindPhoneNumberActivity bind = opened(TKBindPhoneNumberActivity.class);
		// The password field shows because the account has none; submitting without it is refused
		// with the empty-password toast.
		assertEquals(View.VISIBLE, view(bind, "jjgmsdk_bindphone_password").getVisibility());
		type(bind, "jjgmsdk_bindphone_phonenumber", "13800000003");
		tap(bind, "jjgmsdk_bindphone_getsmscode");
		type(bind, "jjgmsdk_bindphone_smscode", sms("13800000003"));
		tap(bind, "jjgmsdk_bindphone_submit");
		assertEquals(str("jjgmsdk_toast_passwd_empty"), ShadowToast.getTextOfLatestToast());
		type(bind, "jjgmsdk_bindphone_password", "abc12345");
		tap(bind, "jjgmsdk_bindphone_submit");

		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(str("jjgmsdk_toast_bindmobile_success"), text(done, "jjgmsdk_popwnd_bind_title"));
		assertEquals(str("jjgmsdk_account_info", "13800000003"), text(done, "jjgmsdk_popwnd_bind_loginname"));
		assertEquals(str("jjgmsdk_passwd_info", "abc12345"), text(done, "jjgmsdk_popwnd_bind_password"));
		// The bind screen stays open under the success dialog and finishes only on its commit,
		// after which the reward page is started again.
		assertFalse(bind.isFinishing());
		tap(done, "jjgmsdk_popwnd_bind_commit");
		assertTrue(bind.isFinishing());
		opened(RewardPageActivity.class);
	}

	/** The register screen's protocol link opens the plain web page screen; the complaint link leaves for the browser */
	@Test
	public void protocolLinkOpensTheWebPageScreenAndTheComplaintLinkTheBrowser() throws Exception {
		Dialog general = generalLogin();
		tap(general, "jjgmsdk_login_general_register");
		tap(opened(TKRegisterActivity.class), "jjgmsdk_register_proto_enter_doortv");
		TKWebPageActivity page = opened(TKWebPageActivity.class);
		assertEquals(str("jjgmsdk_user_protocol"), text(page, "jjgmsdk_header_nav_title"));
		WebView web = (WebView) view(page, "jjgmsdk_web_page_webview");
		assertEquals(str("jjgmsdk_register_protocol_link"), shadowOf(web).getLastLoadedUrl());
		// a link in the page opens in the same screen
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/terms2.html"));
		assertEquals("http://localhost/terms2.html", shadowOf(web).getLastLoadedUrl());
		tap(page, "jjgmsdk_header_nav_back");
		assertTrue(page.isFinishing());
		// without an address the screen closes at once
		Intent noUrl = new Intent(game, TKWebPageActivity.class).putExtra("launch_param", "{\"arg_title\":\"t\"}");
		assertTrue(Robolectric.buildActivity(TKWebPageActivity.class, noUrl).setup().get().isFinishing());

		KernelStandIn.addAccount("player3", "abc12345", "");
		tap(general, "jjgmsdk_login_general_forgetpassword");
		TKRetrievePasswordActivity retrieve = opened(TKRetrievePasswordActivity.class);
		type(retrieve, "jjgmsdk_retrieve_password_loginname", "player3");
		tap(retrieve, "jjgmsdk_retrieve_password_next");
		tap(retrieve, "jjgmsdk_retrieve_password_complain");
		// The complaint link starts an ACTION_VIEW intent for the fail link string and finishes
		// the retrieve screen.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(str("jjgmsdk_recoverpw_fail_link")), browser.getData());
		assertTrue(retrieve.isFinishing());
	}

	// ---- helpers, shared with AccountInfoTest ----

	/** the game starts as a new process, installed with its permissions: its activity, JJSDK's init and connection */
	static void startGame() {
		// Permissions are granted before the activity and InitSDK, and the session and Unity's
		// message list are reset so nothing from the previous test remains.
		shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		SessionData.getInstance().reset();
		UnityPlayer.messages.clear();
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		sdk = new JJSDK(game);
		// InitSDK(0) followed by one second of idling lets init and the connection complete;
		// IsInit and IsConnected must both return 0.
		sdk.InitSDK(0);
		idle();
		assertEquals(0, sdk.IsInit());
		assertEquals(0, sdk.IsConnected());
	}

	static void idle() {
		// Runs every main-looper task due within the next second and advances the shadow clock by
		// that second, so each tap also moves countdowns and delayed posts forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(String name, Object... args) {
		// Looks the string up by name and formats it with args, e.g.
		// str("jjgmsdk_bind_mobile_info", "138****0002") fills the masked phone in; an unknown
		// name gives id 0 from getIdentifier.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()), args);
	}

	static View view(Object screen, String name) {
		int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
		// screen must be an Activity or a Dialog; anything else fails the cast to Dialog.
		return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
	}

	static String text(Object screen, String name) {
		// The view must be a TextView or a subclass such as an EditText or Button, or the cast
		// fails.
		return ((TextView) view(screen, name)).getText().toString();
	}

	static void type(Object screen, String name, String text) {
		((TextView) view(screen, name)).setText(text);
	}

	static void tap(Object screen, String name) {
		// performClick returns true only when a click listener ran, so a view with no listener
		// fails here; the idle then runs what the click posted.
		assertTrue(view(screen, name).performClick());
		idle();
	}

	/** the screen the last step started, created from its intent */
	static <T extends Activity> T opened(Class<T> screen) {
		// Idles first so a start posted by the last step has happened. getNextStartedActivity
		// takes the intent off the queue, so each start is consumed once; the returned activity is
		// a new one built and set up from that intent.
		idle();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** the last code the stand-in sent by SMS, which must have gone to this phone */
	static String sms(String phone) throws IOException {
		// Each outbox line is split on single spaces: field 2 must be the phone and field 4 is
		// returned as the code, so the last line needs at least five fields.
		List<String> sent = Files.readAllLines(new File(app().getApplicationInfo().dataDir, "jj_kernel_data/sms_outbox.txt").toPath());
		String[] last = sent.get(sent.size() - 1).split(" ");
		assertEquals(phone, last[2]);
		return last[4];
	}

	static String wrong(String code) {
		// Changes only the first character: a code starting with 1 gets 2, any other gets 1, e.g.
		// "583920" gives "183920", so the result always differs from code; an empty code makes
		// charAt(0) throw.
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}

	/** "cmd code" of each message the SDK sent to Unity */
	static List<String> unity() throws Exception {
		List<String> got = new ArrayList<String>();
		for (String m : UnityPlayer.messages) {
			JSONObject o = new JSONObject(m);
			// optInt gives 0 for a missing field, so a message without code reads as "cmd 0".
			got.add(o.optInt("cmd") + " " + o.optInt("code"));
		}
		return got;
	}

	static Dialog loginDialog() {
		// Login with no user logged in opens the login dialog; the latest dialog is returned
		// without checking its type.
		assertEquals(0, sdk.Login());
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static Dialog generalLogin() {
		// The general login link in the phone dialog opens the name and password dialog, which
		// then is the latest dialog.
		tap(loginDialog(), "jjgmsdk_login_mc_generallogin");
		return ShadowDialog.getLatestDialog();
	}

	/** logs in by name in the general login dialog, passing its SMS check when the account has a phone this device has not verified */
	static void logIn(Dialog general, String name, String password, String phone) throws IOException {
		type(general, "jjgmsdk_login_general_loginname", name);
		type(general, "jjgmsdk_login_general_password", password);
		tap(general, "jjgmsdk_login_general_loginbtn");
		// A non-null phone means the confirm view with the SMS step must appear, and the code sent
		// to that phone is typed and confirmed; null means the first button alone must log in.
		if (phone != null) {
			assertEquals(View.VISIBLE, view(general, "jjgmsdk_login_general_confirm_view").getVisibility());
			tap(general, "jjgmsdk_login_general_getsmscode");
			type(general, "jjgmsdk_login_general_smscode", sms(phone));
			tap(general, "jjgmsdk_login_general_login_confirmbtn");
		}
		assertTrue(TKAPI.getInstance(game).isCurrentLogin());
	}

	static TKAccountInfoActivity accountInfo() {
		// OpenAccountInfo must return 0 and start the account screen, which opened then builds.
		assertEquals(0, sdk.OpenAccountInfo());
		return opened(TKAccountInfoActivity.class);
	}
}
