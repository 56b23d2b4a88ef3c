/*
 * Covers the account-and-password dialog reached from the login dialog, using LoginDialogTest's
 * helpers and accounts added through KernelStandIn. The tests cover a wrong password, the SMS step
 * for an untrusted device and the trusted device that follows, and the recent-accounts list:
 * choosing a row, deleting a row, and logging in by name. UnityPlayer.messages and SessionData are
 * static, so setup clears them, and endGame closes each test.
 */
package cn.jj.jjgamesdk.jjgamesdkui.login;

import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.PHONE;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.lastSmsCode;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.lastUnity;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.openLoginDialog;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.startGame;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.string;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.tap;
import static cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.www.jjopenplatformkernel.KernelStandIn;

import com.jj.ball.JJSDK;
import com.jj.ball.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneralLoginDialogTest {
	private static final String PASSWORD = "abc12345";

	/** Login from the game, then the login dialog's link to the account + password dialog. */
	private static GeneralLoginDialog openGeneralLogin(JJSDK sdk) {
		// The link on the login dialog opens the general dialog, which must then be the latest
		// dialog shown.
		LoginDialog login = openLoginDialog(sdk);
		tap(login, R.id.jjgmsdk_login_mc_generallogin);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GeneralLoginDialog);
		return (GeneralLoginDialog) d;
	}

	private static void loginWithPassword(GeneralLoginDialog d, String name, String password) {
		// The name and password fields are filled first; the tap then submits them.
		type(d, R.id.jjgmsdk_login_general_loginname, name);
		type(d, R.id.jjgmsdk_login_general_password, password);
		tap(d, R.id.jjgmsdk_login_general_loginbtn);
	}

	@Before
	public void setUp() {
		// Clearing the static state stops messages and the session left by an earlier test from
		// reaching lastUnity.
		UnityPlayer.messages.clear();
		SessionData.getInstance().reset();
	}

	@After
	public void tearDown() {
		LoginDialogTest.endGame();
	}

	// account + password, with the SMS verification the server asks for on a new device (1015)
	@Test
	public void passwordLoginWithSmsVerification() throws Exception {
		JJSDK sdk = startGame(null);
		// made on another device, with a bound phone: this device is not trusted yet
		int userId = KernelStandIn.addAccount("player01", PASSWORD, PHONE);
		GeneralLoginDialog d = openGeneralLogin(sdk);

		// A wrong password only shows the error toast; the dialog stays on its login view.
		loginWithPassword(d, "player01", "abc99999");
		assertEquals(string(R.string.jjgmsdk_toast_passwd_error), ShadowToast.getTextOfLatestToast());

		// The correct password swaps to the confirm view, which shows the bound phone masked as
		// "138****8000".
		loginWithPassword(d, "player01", PASSWORD);
		assertEquals(View.VISIBLE, d.findViewById(R.id.jjgmsdk_login_general_confirm_view).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.jjgmsdk_login_general_login_view).getVisibility());
		String shown = ((TextView) d.findViewById(R.id.jjgmsdk_login_general_bindphonenumber)).getText().toString();
		assertTrue(shown, shown.contains("138****8000"));

		tap(d, R.id.jjgmsdk_login_general_getsmscode);
		// lastSmsCode returns the code that was most recently sent, and it is typed in before
		// confirming.
		type(d, R.id.jjgmsdk_login_general_smscode, lastSmsCode());
		tap(d, R.id.jjgmsdk_login_general_login_confirmbtn);

		assertEquals(0, lastUnity(1).getInt("code"));
		assertEquals(userId, lastUnity(1).getInt("UserID"));
		// LoginType 2 marks an account-and-password login, which also turns on auto-login.
		assertEquals(2, lastUnity(1).getInt("LoginType"));
		assertTrue(SessionData.getInstance().isAutoLogin());
		assertFalse(d.isShowing());

		// the device is trusted now: the next password login needs no code
		sdk.LoginOut();
		loginWithPassword(openGeneralLogin(sdk), "player01", PASSWORD);
		// Two cmd 1 messages with code 0 mean the second login succeeded with no SMS step; the
		// check relies on "cmd" coming right before "code" in the JSON text.
		assertEquals(2, UnityPlayer.messages.stream().filter(m -> m.contains("\"cmd\":1,\"code\":0")).count());
	}

	// the recent accounts: list, delete one, log in with another by its name
	@Test
	public void recentAccounts() throws Exception {
		JJSDK sdk = startGame(null);
		int a = KernelStandIn.addAccount("playera", PASSWORD, null);
		KernelStandIn.addAccount("playerb", PASSWORD, null);
		// Each account logs in once; afterwards the most recent one, playerb, is first in the
		// list.
		loginWithPassword(openGeneralLogin(sdk), "playera", PASSWORD);
		sdk.LoginOut();
		loginWithPassword(openGeneralLogin(sdk), "playerb", PASSWORD);
		sdk.LoginOut();

		GeneralLoginDialog d = openGeneralLogin(sdk);
		tap(d, R.id.jjgmsdk_login_general_downarrow_ry);
		ListView list = (ListView) d.findViewById(R.id.jjgmsdk_popwnd_historyln_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("playerb", list.getAdapter().getItem(0));

		// pick playerb, then delete it: the filled-in name and password are cleared
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("playerb", ((TextView) d.findViewById(R.id.jjgmsdk_login_general_loginname)).getText().toString());
		// Deleting the chosen row clears the filled-in name, leaves one row, and removes the name
		// from AccountFacade's recent list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.jjgmsdk_popwnd_hislnitem_del).performClick();
		LoginDialogTest.idle();
		assertEquals("", ((TextView) d.findViewById(R.id.jjgmsdk_login_general_loginname)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(AccountFacade.getInstance(RuntimeEnvironment.getApplication()).getRecentUserList().contains("playerb"));

		// pick playera and log in by its name alone
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(View.GONE, list.getVisibility());
		tap(d, R.id.jjgmsdk_login_general_loginbtn);
		assertEquals(0, lastUnity(1).getInt("code"));
		assertEquals(a, lastUnity(1).getInt("UserID"));
		assertFalse(d.isShowing());
	}

	// the recent accounts while logged in (switch account): the current account's row deletes nothing, also when it reuses another name's row
	@Test
	public void currentAccountsRowDeletesNothing() throws Exception {
		JJSDK sdk = startGame(null);
		KernelStandIn.addAccount("playera", PASSWORD, null);
		KernelStandIn.addAccount("playerb", PASSWORD, null);
		loginWithPassword(openGeneralLogin(sdk), "playera", PASSWORD);
		sdk.LoginOut();
		loginWithPassword(openGeneralLogin(sdk), "playerb", PASSWORD);

		// playerb is still logged in here, and the dialog is built directly on a new activity, as
		// it is when switching accounts.
		GeneralLoginDialog d = new GeneralLoginDialog(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), null);
		d.show();
		tap(d, R.id.jjgmsdk_login_general_downarrow_ry);
		ListView list = (ListView) d.findViewById(R.id.jjgmsdk_popwnd_historyln_listview);
		assertEquals("playerb", list.getAdapter().getItem(0));
		View playeraRow = list.getAdapter().getView(1, null, list);
		// Passing playera's row view as convertView rebinds it to playerb, the current account;
		// tapping its delete must leave both accounts in the list.
		list.getAdapter().getView(0, playeraRow, list).findViewById(R.id.jjgmsdk_popwnd_hislnitem_del).performClick();
		LoginDialogTest.idle();
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(AccountFacade.getInstance(RuntimeEnvironment.getApplication()).getRecentUserList().contains("playera"));
	}
}
