package cn.jj.jjgamesdk.jjgamesdkui.ui;

import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.accountInfo;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.app;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.generalLogin;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.idle;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.logIn;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.opened;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.sms;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.str;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.tap;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.text;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.type;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.unity;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.view;
import static cn.jj.jjgamesdk.jjgamesdkui.ui.AccountScreensTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialog;
import cn.jj.www.jjopenplatformkernel.KernelStandIn;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen and what its buttons lead to: bind phone, real name and the password reset,
 * for an account logged in through the general login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
	/**
	 * Runs before each test: startGame resets the session and Unity's messages, then sets
	 * AccountScreensTest.game and sdk, which every helper used here reads.
	 */
	@Before
	public void start() {
		AccountScreensTest.startGame();
	}

	@After
	public void stop() {
		// Releases the SDK through the activity startGame made for this test, then idles so the
		// work the release posts runs before the next test starts.
		TKAPI.getInstance(AccountScreensTest.game).uninit();
		idle();
	}

	/** The user, the bound phone and the real-name state; switch account, close (cmd 6) and log out (cmd 7) */
	@Test
	public void accountScreenShowsTheUserAndItsButtonsLeadOn() throws Exception {
		KernelStandIn.addAccount("player1", "abc12345", "13800000002");
		logIn(generalLogin(), "player1", "abc12345", "13800000002");
		// Cleared after login so the later unity() lists hold only what the account screen sends,
		// here "6 0" on back and "7 0" on logout.
		UnityPlayer.messages.clear();
		TKAccountInfoActivity info = accountInfo();
		assertEquals("账号信息", text(info, "jjgmsdk_header_nav_title"));
		assertEquals("玩家100001", text(info, "jjgamesdk_accountinfo_nickname"));
		assertEquals("100001", text(info, "jjgamesdk_accountinfo_userid"));
		// nothing serves the head image address: the download fails and the default head stays
		ImageView head = (ImageView) view(info, "jjgamesdk_accountinfo_headimage");
		// The head is checked by the resource id its drawable was created from, which must be the
		// default head icon.
		assertEquals(info.getDrawableId("jjgamesdkui_head_icon_default"), shadowOf(head.getDrawable()).getCreatedFromResId());
		assertEquals(str("jjgmsdk_show_bind_mobile"), text(info, "jjgamesdk_accountinfo_btn_safenumber_tv"));
		assertEquals(str("jjgmsdk_set_realid"), text(info, "jjgamesdk_accountinfo_btn_realid_tv"));
		assertEquals(View.VISIBLE, view(info, "jjgamesdk_accountinfo_btn_modify_pwd").getVisibility());
		tap(info, "jjgamesdk_accountinfo_btn_safenumber");
		Dialog phone = ShadowDialog.getLatestDialog();
		// The bound phone is shown masked, 13800000002 becoming 138****0002, formatted into the
		// tip string.
		assertEquals(str("jjgmsdk_tv_tip_bindmobile_info", "138****0002"), text(phone, "jjgmsdk_popwnd_bindnum_info"));
		tap(phone, "jjgmsdk_popwnd_bindnum_info_close");
		assertFalse(phone.isShowing());

		// Switch account shows the login dialog while the account screen stays open; back then
		// finishes the screen and sends only cmd 6 with code 0.
		tap(info, "jjgamesdk_accountinfo_btn_switch");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		tap(info, "jjgmsdk_header_nav_back");
		assertTrue(info.isFinishing());
		assertEquals(Arrays.asList("6 0"), unity());

		// A fresh account screen is needed since the first one is finishing; logout ends the
		// login, adds "7 0" after "6 0" and opens the login dialog again.
		info = accountInfo();
		tap(info, "jjgamesdk_accountinfo_logout");
		assertTrue(info.isFinishing());
		assertFalse(TKAPI.getInstance(info).isCurrentLogin());
		assertEquals(Arrays.asList("6 0", "7 0"), unity());
		// the login dialog opens again on the game
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Bind phone from the account screen: an account with a password and no phone binds one */
	@Test
	public void bindAPhoneFromTheAccountScreen() throws Exception {
		// player2 has no phone; the second account holds 13800000009, so binding that number is
		// refused as taken.
		KernelStandIn.addAccount("player2", "abc12345", "");
		KernelStandIn.addAccount("13800000009", "abc12345", "13800000009");
		// A null phone tells logIn the account has no phone, so no SMS check is expected.
		logIn(generalLogin(), "player2", "abc12345", null);
		TKAccountInfoActivity info = accountInfo();
		assertEquals(str("jjgmsdk_bind_mobile_stub"), text(info, "jjgamesdk_accountinfo_btn_safenumber_tv"));
		// Without a bound phone the password reset button is INVISIBLE, keeping its place in the
		// layout.
		assertEquals(View.INVISIBLE, view(info, "jjgamesdk_accountinfo_btn_modify_pwd").getVisibility());
		tap(info, "jjgamesdk_accountinfo_btn_safenumber");
		TKBindPhoneNumberActivity bind = opened(TKBindPhoneNumberActivity.class);
		// the account has a password, so none is asked for
		assertEquals(View.GONE, view(bind, "jjgmsdk_bindphone_password").getVisibility());
		type(bind, "jjgmsdk_bindphone_phonenumber", "13800000009");
		tap(bind, "jjgmsdk_bindphone_getsmscode");
		assertEquals(str("jjgmsdk_toast_phonenum_exist"), ShadowToast.getTextOfLatestToast());
		type(bind, "jjgmsdk_bindphone_phonenumber", "13800000005");
		tap(bind, "jjgmsdk_bindphone_getsmscode");
		String code = sms("13800000005");
		// The code is checked three ways in turn: "123" gives the invalid toast, the issued code
		// with its first digit changed gives the error toast, and only the issued code binds the
		// phone and finishes the screen.
		type(bind, "jjgmsdk_bindphone_smscode", "123");
		tap(bind, "jjgmsdk_bindphone_submit");
		assertEquals(str("jjgmsdk_toast_smscode_invalid"), ShadowToast.getTextOfLatestToast());
		type(bind, "jjgmsdk_bindphone_smscode", wrong(code));
		tap(bind, "jjgmsdk_bindphone_submit");
		assertEquals(str("jjgmsdk_toast_smscode_error"), ShadowToast.getTextOfLatestToast());
		type(bind, "jjgmsdk_bindphone_smscode", code);
		tap(bind, "jjgmsdk_bindphone_submit");
		assertEquals(str("jjgmsdk_toast_bindmobile_success"), ShadowToast.getTextOfLatestToast());
		assertTrue(bind.isFinishing());

		// the account screen asks again and now shows the phone, and offers the password reset
		assertEquals(str("jjgmsdk_show_bind_mobile"), text(info, "jjgamesdk_accountinfo_btn_safenumber_tv"));
		assertEquals(View.VISIBLE, view(info, "jjgamesdk_accountinfo_btn_modify_pwd").getVisibility());
		tap(info, "jjgamesdk_accountinfo_btn_safenumber");
		assertEquals(str("jjgmsdk_tv_tip_bindmobile_info", "138****0005"), text(ShadowDialog.getLatestDialog(), "jjgmsdk_popwnd_bindnum_info"));
	}

	/** Real name from the account screen: the real-name form, the server's checks, then the masked record */
	@Test
	public void realNameFromTheAccountScreen() throws Exception {
		KernelStandIn.addAccount("player2", "abc12345", "");
		logIn(generalLogin(), "player2", "abc12345", null);
		TKAccountInfoActivity info = accountInfo();
		tap(info, "jjgamesdk_accountinfo_btn_realid");
		TKSetRealIDActivity real = opened(TKSetRealIDActivity.class);
		assertEquals(str("jjgmsdk_set_realid_introduction"), text(real, "jjgmsdk_tv_set_realid_introduction"));
		tap(real, "jjgmsdk_btn_set_realid");
		assertEquals(str("jjgmsdk_toast_realid_info_empty"), ShadowToast.getTextOfLatestToast());
		type(real, "jjgmsdk_edittext_realname", "张三");
		// The first name and ID pair is refused for its ID, then the Latin name is refused for the
		// name, and the first name with the second ID is accepted; each refusal leaves the form
		// open.
		type(real, "jjgmsdk_edittext_realid", "110105194912310021");
		tap(real, "jjgmsdk_btn_set_realid");
		assertEquals(str("jjgmsdk_toast_realid_info_invalid_realid"), ShadowToast.getTextOfLatestToast());
		type(real, "jjgmsdk_edittext_realname", "Zhang San");
		type(real, "jjgmsdk_edittext_realid", "11010519491231002X");
		tap(real, "jjgmsdk_btn_set_realid");
		assertEquals(str("jjgmsdk_toast_realid_info_invalide_realname"), ShadowToast.getTextOfLatestToast());
		type(real, "jjgmsdk_edittext_realname", "张三");
		tap(real, "jjgmsdk_btn_set_realid");
		assertEquals(str("jjgmsdk_toast_realid_info_set_success"), ShadowToast.getTextOfLatestToast());
		assertTrue(real.isFinishing());

		// After success the button offers to show the real-name record instead of setting it.
		assertEquals(str("jjgmsdk_get_realid"), text(info, "jjgamesdk_accountinfo_btn_realid_tv"));
		tap(info, "jjgamesdk_accountinfo_btn_realid");
		Dialog record = ShadowDialog.getLatestDialog();
		// The record dialog masks both values: the name keeps its first character, the ID its
		// first four and last four characters.
		assertEquals(str("jjgmsdk_tv_tip_realname", "张*"), text(record, "jjgmsdk_popwnd_realname_tip"));
		assertEquals(str("jjgmsdk_tv_tip_realid", "1101**********002X"), text(record, "jjgmsdk_popwnd_realid_tip"));
	}

	/** Password reset from the account screen: the reset screen logs the user in again with the new password */
	@Test
	public void resetThePasswordFromTheAccountScreenLogsInWithTheNewOne() throws Exception {
		KernelStandIn.addAccount("player1", "abc12345", "13800000002");
		logIn(generalLogin(), "player1", "abc12345", "13800000002");
		TKAccountInfoActivity info = accountInfo();
		// The reset button is visible because player1 has a phone; the reset screen shows that
		// phone masked and sends the code to it.
		tap(info, "jjgamesdk_accountinfo_btn_modify_pwd");
		TKResetPasswordActivity reset = opened(TKResetPasswordActivity.class);
		assertEquals(str("jjgmsdk_bind_mobile_info", "138****0002"), text(reset, "jjgmsdk_reset_password_bindphonenumber"));
		tap(reset, "jjgmsdk_reset_password_getsmscode");
		String code = sms("13800000002");
		type(reset, "jjgmsdk_reset_password_new", "xyz98765");
		// A code with its first digit changed is refused with the error toast before the issued
		// code goes through.
		type(reset, "jjgmsdk_reset_password_smscode", wrong(code));
		tap(reset, "jjgmsdk_reset_password_commit");
		assertEquals(str("jjgmsdk_toast_smscode_error"), ShadowToast.getTextOfLatestToast());
		type(reset, "jjgmsdk_reset_password_smscode", code);
		tap(reset, "jjgmsdk_reset_password_commit");
		// The done dialog shows the new password; its commit finishes the reset screen.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(str("jjgmsdk_passwd_info", "xyz98765"), text(done, "jjgmsdk_popwnd_register_password"));
		tap(done, "jjgmsdk_popwnd_register_commit");
		assertTrue(reset.isFinishing());
		// The user stays logged in under the same user id after the reset, as the account screen's
		// id field shows.
		assertTrue(TKAPI.getInstance(app()).isCurrentLogin());
		assertEquals("100001", text(info, "jjgamesdk_accountinfo_userid"));
	}
}
