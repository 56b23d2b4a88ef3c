/*
 * Plays whole login sessions through JJSDK, the login dialog and the account kernel. It reads what
 * the SDK sends to Unity through helpers shared with LoginDialogTest: unity(n) lists the messages
 * of kind n, and lastUnity(n) gives the newest one as JSON. As used here, kind 1 follows Login, 2
 * follows OIDRequestToken, 3 follows SSORequestToken, 4 follows the server's re-login notice, and
 * 5 follows closing the dialog. Each test starts with no Unity messages and a reset SessionData,
 * and ends the game.
 */
package com.jj.ball;

import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.endGame;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.idle;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.lastUnity;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.openLoginDialog;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.startGame;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.tap;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialog;
import cn.jj.www.jjopenplatformkernel.KernelStandIn;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JJSDKSessionTest {

	/**
	 * Opens the login dialog, taps the jjgmsdk_unreg_login_ly entry, and returns the newest kind-1
	 * message, which holds the login result.
	 */
	private static JSONObject unregisteredLogin(JJSDK sdk) throws Exception {
		tap(openLoginDialog(sdk), R.id.jjgmsdk_unreg_login_ly);
		return lastUnity(1);
	}

	/**
	 * True only while the newest dialog is a LoginDialog that is still showing; any dialog shown
	 * later, such as an AlertDialog, makes it false.
	 */
	private static boolean loginDialogShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof LoginDialog && d.isShowing();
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

	// no stored user gives the dialog; at the next start the stored user is logged in at once;
	// a user already logged in gets a token instead
	@Test
	public void loginFromTheGame() throws Exception {
		JSONObject first = unregisteredLogin(startGame(null));
		endGame();
		// Cleared so that lastUnity(1) and unity(1).size() below see only the second start's
		// messages.
		UnityPlayer.messages.clear();

		JJSDK sdk = startGame(null);
		assertEquals(0, sdk.Login());
		idle();
		assertFalse(loginDialogShowing());
		// The stored user is logged in at the second start without the dialog. The test checks the
		// same UserID, an unregistered session, and a toast that names the first login's nickname.
		assertEquals(0, lastUnity(1).getInt("code"));
		assertEquals(first.getInt("UserID"), lastUnity(1).getInt("UserID"));
		assertTrue(SessionData.getInstance().isUnregistered());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(first.getString("Nickname")));

		// A second Login while already logged in sends one more kind-2 message and no new kind-1
		// result.
		int tokens = unity(2).size();
		assertEquals(0, sdk.Login());
		idle();
		assertEquals(1, unity(1).size());
		assertEquals(tokens + 1, unity(2).size());
	}

	// the lobby's account in the launch intent's param
	@Test
	public void lobbyAccountFromTheLaunchIntent() throws Exception {
		JJSDK sdk = startGame(null);
		// The returned UserID is used below to build a launch param for an account this device
		// does not trust.
		int lobbyUser = KernelStandIn.addAccount("lobbyuser", "abc12345", null);
		// the lobby logged this account in and holds a token for it
		AccountFacade facade = AccountFacade.getInstance(RuntimeEnvironment.getApplication());
		facade.loginByAccount("lobbyuser", "abc12345", "");
		idle();
		JSONObject lobby = new JSONObject(facade.getCurrentUserLoginInfo());
		// The SSO token fetched for the lobby user becomes the valid launch param further down.
		// LoginOut and a second login then leave a different user stored.
		assertEquals(0, sdk.SSORequestToken());
		idle();
		JSONObject token = lastUnity(3);
		sdk.LoginOut();
		KernelStandIn.addAccount("storeduser", "abc12345", null);
		facade.loginByAccount("storeduser", "abc12345", "");
		idle();
		JSONObject stored = new JSONObject(facade.getCurrentUserLoginInfo());
		endGame();

		// a token the server refuses: the login dialog opens
		startGame("{\"UserID\":" + lobbyUser + ",\"Token\":\"0bad\"}").Login();
		idle();
		assertTrue(loginDialogShowing());
		endGame();
		UnityPlayer.messages.clear();

		// The real SSO token plus the lobby nickname forms the launch param. Its user differs from
		// the stored one, so an AlertDialog asks first.
		token.put("Nickname", lobby.getString("Nickname"));
		startGame(token.toString()).Login();
		idle();
		// it differs from the stored user: asked first
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		String tip = ((TextView) ask.findViewById(R.id.jjgmsdk_change_account_tip)).getText().toString();
		// the stored account shows its login name in brackets after its nickname
		String asked = RuntimeEnvironment.getApplication().getString(R.string.jjgmsdk_account_change_account_lobby_info,
				stored.getString("Nickname") + "(storeduser)", lobby.getString("Nickname"));
		assertEquals(asked, tip);
		// While the question is open, no kind-1 login result has gone to Unity; it comes only
		// after the yes button is clicked.
		assertTrue(unity(1).isEmpty());
		assertTrue(ask.findViewById(R.id.jjgmsdk_change_account_yes).performClick());
		idle();
		assertEquals(0, lastUnity(1).getInt("code"));
		assertEquals(lobbyUser, lastUnity(1).getInt("UserID"));
		// The lobby account's login is reported with LoginType 3, and SessionData marks it as the
		// lobby account.
		assertEquals(3, lastUnity(1).getInt("LoginType"));
		assertTrue(SessionData.getInstance().isLobbyAccount());
	}

	// OID token, SSO token, logout
	@Test
	public void tokensAndLogout() throws Exception {
		JJSDK sdk = startGame(null);
		// not logged in yet: refused by the game's side
		assertEquals(-1, sdk.OIDRequestToken());
		assertEquals(-1, sdk.SSORequestToken());

		int userId = unregisteredLogin(sdk).getInt("UserID");
		assertEquals(0, sdk.OIDRequestToken());
		idle();
		// The count is 2 after a single request because the login itself had already sent one
		// kind-2 message.
		assertEquals(2, unity(2).size());
		assertEquals(userId, lastUnity(2).getInt("UserID"));
		assertFalse(lastUnity(2).getString("Token").isEmpty());
		assertEquals(0, sdk.SSORequestToken());
		idle();
		assertEquals(0, lastUnity(3).getInt("code"));
		assertEquals(userId, lastUnity(3).getInt("UserID"));
		assertFalse(lastUnity(3).getString("Token").isEmpty());

		sdk.LoginOut();
		// Checked without idling the looper: after LoginOut returns, TKAPI no longer reports a
		// current login and SessionData's user id is 0.
		assertFalse(TKAPI.getInstance(RuntimeEnvironment.getApplication()).isCurrentLogin());
		assertEquals(0, SessionData.getInstance().getUserId());
		// the stored user is forgotten: the next Login asks again
		openLoginDialog(sdk);
	}

	// closing the login dialog, and the server's re-login notice
	@Test
	public void loginPageCloseAndReLogin() throws Exception {
		JJSDK sdk = startGame(null);
		LoginDialog d = openLoginDialog(sdk);
		tap(d, R.id.jjgmsdk_dialog_close);
		assertFalse(d.isShowing());
		// closed without logging in
		assertEquals(1, lastUnity(5).getInt("code"));

		int userId = unregisteredLogin(sdk).getInt("UserID");
		// Raises the kernel's re-login event for the current user. After idling, Unity gets a
		// kind-4 message with that UserID, and TKAPI no longer reports a login.
		KernelStandIn.sendReLogin();
		idle();
		assertEquals(userId, lastUnity(4).getInt("UserID"));
		assertFalse(TKAPI.getInstance(RuntimeEnvironment.getApplication()).isCurrentLogin());
	}
}
