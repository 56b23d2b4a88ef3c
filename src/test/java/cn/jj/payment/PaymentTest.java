/*
 * Runs JJSDK's payment calls end to end under Robolectric and reads the outcome from
 * UnityPlayer.messages, a list of JSON strings each carrying a cmd: 21 for the goods list, 22 for
 * the pay-method choice, 23 for an order's result. Setup initializes the SDK and signs in as a
 * guest, clearing messages so each test sees only its own. Prices come from payconf.json, and
 * writing one into the app's jj_kernel_data directory replaces it. The first order meets a
 * real-name check whose screen the test fills in, after which the waiting order continues.
 * ShadowWeChatApp decides whether WeChat looks installed, and PayPage records what the H5 pay page
 * loads.
 */
package cn.jj.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.account.tencent.ThirdPartyLoginTest;
import cn.jj.account.tencent.ThirdPartyLoginTest.ShadowWeChatApp;
import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.ui.TKSetRealIDActivity;
import cn.jj.payment.internal.PaymentDialog;

import com.jj.ball.JJSDK;
import com.jj.ball.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The game's goods list, pay-method dialog and PayOrder, from JJSDK's calls to what reaches
 * Unity, on the kernel stand-in (stubs/payconf.json) and the real Alipay and WeChat packages on a
 * device without their apps.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Method 1301 maps to channel 1025 in the goods list; tests swap in 1318 for the WeChat app
	 * request and 1330 for the web pay page. MoneyAmount is in fen: 600 shows as ¥6, and 150 as
	 * ¥1.5.
	 */
	private static final String ALIPAY = "{\"PayMethodID\":\"1301\",\"QuotationType\":\"1\",\"MoneyAmount\":\"600\",\"GoodsID\":\"101\"}";
	private Application app;
	private Activity game;
	private JJSDK sdk;

	@Before
	public void initAndSignIn() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		sdk = new JJSDK(game);
		sdk.InitSDK(0);
		idle();
		signInAsGuest();
	}

	@After
	public void signOut() {
		// The static flag outlives the test, so it is reset before the next one.
		ShadowWeChatApp.installed = false;
		sdk.LoginOut();
		TKAPI.getInstance(app).uninit();
		idle();
	}

	@Test
	public void goodsListReachesUnityAsCmd21() throws Exception {
		// The call returns 0 at once; cmd 21 is sent only after the looper idles.
		assertEquals(0, sdk.GetGoodsList());
		assertNull(toUnity(21));
		idle();
		JSONObject msg = toUnity(21);
		assertEquals(0, msg.getInt("code"));
		JSONArray goods = msg.getJSONArray("Goods");
		assertEquals(5, goods.length());
		JSONObject first = goods.getJSONObject(0);
		assertEquals("1301", first.getString("PayMethodID"));
		assertEquals("1", first.getString("QuotationType"));
		assertEquals("1025", first.getString("PayChannelID"));
		assertEquals("101", first.getString("GoodsID"));
		assertEquals("600", first.getString("MoneyAmount"));
		assertEquals("1035", goods.getJSONObject(4).getString("PayChannelID"));
	}

	@Test
	public void anEmptyServerConfigGivesTheGoodsList1001() throws Exception {
		File dir = new File(app.getApplicationInfo().dataDir, "jj_kernel_data");
		// An empty PayConf string yields code 1001, with Goods as an empty JSON object rather than
		// an array.
		Files.write(new File(dir, "payconf.json").toPath(), "{\"PayConf\":\"\"}".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, sdk.GetGoodsList());
		idle();
		JSONObject msg = toUnity(21);
		assertEquals(1001, msg.getInt("code"));
		assertEquals(0, msg.getJSONObject("Goods").length());
	}

	@Test
	public void payMethodDialogListsTheGoodsChannelsAndReportsChoiceOrClose() throws Exception {
		// the dialog needs the config the goods list loads, and a goods param naming the goods
		assertEquals(1, sdk.SelectPayMethod("{\"GoodsID\":\"101\"}"));
		sdk.GetGoodsList();
		idle();
		Dialog before = ShadowDialog.getLatestDialog();
		// A bare goods id that is not JSON returns 5 and opens no new dialog.
		assertEquals(5, sdk.SelectPayMethod("101"));
		assertEquals(before, ShadowDialog.getLatestDialog());

		assertEquals(0, sdk.SelectPayMethod("{\"GoodsID\":\"101\"}"));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("购买：¥6", ((TextView) dialog.findViewById(id("jjgmsdk_paymth_boughtinfo"))).getText().toString());
		ListView list = (ListView) dialog.findViewById(id("jjgmsdk_paymth_listview"));
		shadowOf(list).populateItems();
		// Goods 101 offers three channels in the list.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("支付宝"));
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("微信支付"));
		assertEquals(2, shadowOf(list).findIndexOfItemContainingText("网页支付"));
		assertEquals("¥6", ((TextView) list.getChildAt(0).findViewById(id("jjgmsdk_payitem_cost_tv"))).getText().toString());

		// no WeChat app: a notice, and the dialog stays for another choice
		shadowOf(list).clickFirstItemContainingText("微信支付");
		idle();
		assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(toUnity(22));

		// Choosing a channel closes the dialog and sends cmd 22 with code 0 and the chosen method,
		// channel and goods.
		shadowOf(list).clickFirstItemContainingText("支付宝");
		idle();
		assertFalse(dialog.isShowing());
		JSONObject chosen = toUnity(22);
		assertEquals(0, chosen.getInt("code"));
		assertEquals("1301", chosen.getString("PayMethodID"));
		assertEquals("1025", chosen.getString("PayChannelID"));
		assertEquals("101", chosen.getString("GoodsID"));

		// Cleared so a missing close message cannot be masked by the earlier choice.
		UnityPlayer.messages.clear();
		assertEquals(0, sdk.SelectPayMethod("{\"GoodsID\":\"102\"}"));
		idle();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("购买：¥30", ((TextView) dialog.findViewById(id("jjgmsdk_paymth_boughtinfo"))).getText().toString());
		dialog.findViewById(id("jjgmsdk_paymth_close")).performClick();
		idle();
		assertFalse(dialog.isShowing());
		JSONObject closed = toUnity(22);
		// Closing without a choice sends cmd 22 with code 20000.
		assertEquals(20000, closed.getInt("code"));
		assertEquals("user cancle", closed.getString("errorInfo"));
	}

	@Test
	public void aDialogGivenBadParamsSaysSoInWords() {
		// The params "{}" name no goods, so the dialog stays uninitialized and shows a toast.
		PaymentDialog dialog = new PaymentDialog(game, "{}");
		idle();
		assertFalse(dialog.isInitialized());
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payOrderChecksRealNameFirstThenOrdersAndPaysThroughAlipay() throws Exception {
		// an order is priced from the config the goods list loads
		sdk.GetGoodsList();
		idle();
		// the server asks for the real name: its screen opens and the order waits for it
		assertEquals(0, sdk.PayOrder(ALIPAY));
		idle();
		assertNull(toUnity(23));
		// once it is set, the waiting order goes on with no second PayOrder. Robolectric's clock
		// starts near 0, so Alipay's 3-second repeat guard answers 5000 at once, without the network;
		// the order ends in a failure code
		setRealNameOnTheScreenThatOpened();
		// awaited rather than idled because Alipay posts its answer from its own thread.
		JSONObject paid = awaitUnity(23);
		assertEquals(10203, paid.getInt("code"));
		assertEquals("5000", paid.getString("resStatus"));
		assertEquals("重复请求", paid.getString("memo"));

		// bad order parameters are refused
		UnityPlayer.messages.clear();
		// Missing QuotationType and GoodsID, non-JSON, and a price of 601 that differs from the
		// config's 600 are each refused with 5.
		assertEquals(5, sdk.PayOrder("{\"PayMethodID\":\"1301\",\"MoneyAmount\":\"600\"}"));
		assertEquals(5, sdk.PayOrder("not json"));
		assertEquals(5, sdk.PayOrder(ALIPAY.replace("600", "601")));
		idle();
		assertNull(toUnity(23));

		// next start of the game: the check finds the real name set and the order goes on
		sdk.LoginOut();
		TKAPI.getInstance(app).uninit();
		idle();
		sdk = new JJSDK(game);
		sdk.InitSDK(0);
		idle();
		signInAsGuest();
		sdk.GetGoodsList();
		idle();
		assertEquals(0, sdk.PayOrder(ALIPAY));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(10203, awaitUnity(23).getInt("code"));
	}

	@Test
	public void weChatPaysTheOrderWaitingForTheRealNameAndAnUnansweredPayPageFails() throws Exception {
		// WeChat is on the device: it takes the pay request and answers the game's pay entry activity
		ShadowWeChatApp.installed = true;
		// Goods are loaded first because the order is priced from that config.
		sdk.GetGoodsList();
		idle();
		assertEquals(0, sdk.PayOrder(ALIPAY.replace("1301", "1318")));
		idle();
		setRealNameOnTheScreenThatOpened();
		// The installed WeChat shadow captured the order as a PayReq.
		assertTrue(ShadowWeChatApp.request instanceof PayReq);
		assertNull(toUnity(23));
		PayResp resp = new PayResp();
		resp.errCode = 0;
		// Delivers the response to WXPayEntryActivity; code 0 then reaches Unity with GoodsID as a
		// number and a JJOrder starting with JJ.
		ThirdPartyLoginTest.weChatAnswers(resp, WXPayEntryActivity.class);
		JSONObject paid = toUnity(23);
		assertEquals(0, paid.getInt("code"));
		assertEquals(101, paid.getInt("GoodsID"));
		assertTrue(paid.toString(), paid.getString("JJOrder").startsWith("JJ"));

		UnityPlayer.messages.clear();
		assertEquals(0, sdk.PayOrder(ALIPAY.replace("1301", "1330")));
		idle();
		// Method 1330 loads a pay page with the order and the amount in yuan; 600 fen gives 6.00.
		assertTrue(PayPage.url, PayPage.url.startsWith("http://localhost:8765/pay?order=JJ"));
		assertTrue(PayPage.url, PayPage.url.endsWith("&amount=6.00"));
		assertEquals("http://localhost:8765/pay", PayPage.headers.get("Referer"));
		// No result after 9 seconds, but one 2 seconds later, so the unanswered page fails with
		// 10200 somewhere between 9 and 11 seconds after loading.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertNull(toUnity(23));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(10200, toUnity(23).getInt("code"));
	}

	@Test
	public void thePayPagesHandOffToWeChatWithoutTheAppFailsTheOrder() throws Exception {
		sdk.GetGoodsList();
		idle();
		assertEquals(0, sdk.PayOrder(ALIPAY.replace("1301", "1330")));
		idle();
		setRealNameOnTheScreenThatOpened();
		// no app on the device takes the weixin:// link the page redirects to
		shadowOf(app).checkActivities(true);
		// The client is called directly, with no view.
		PayPage.client.shouldOverrideUrlLoading(null, "weixin://wap/pay?prepayid=1");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(10200, toUnity(23).getInt("code"));
	}

	@Test
	public void aPriceWithFenShowsItsFractionOfAYuan() throws Exception {
		// the stand-in's config has whole yuan only: a config in the save path takes precedence
		String conf = new String(Files.readAllBytes(new File("stubs/payconf.json").toPath()), StandardCharsets.UTF_8);
		File dir = new File(app.getApplicationInfo().dataDir, "jj_kernel_data");
		Files.write(new File(dir, "payconf.json").toPath(), conf.replace("\"600\"", "\"150\"").getBytes(StandardCharsets.UTF_8));
		sdk.GetGoodsList();
		idle();
		assertEquals(0, sdk.SelectPayMethod("{\"GoodsID\":\"101\"}"));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("购买：¥1.5", ((TextView) dialog.findViewById(id("jjgmsdk_paymth_boughtinfo"))).getText().toString());
		ListView list = (ListView) dialog.findViewById(id("jjgmsdk_paymth_listview"));
		shadowOf(list).populateItems();
		assertEquals("¥1.5", ((TextView) list.getChildAt(0).findViewById(id("jjgmsdk_payitem_cost_tv"))).getText().toString());
	}

	/** Records the page the H5 pay loads and its client (its WebView is not on screen). */
	@Implements(WebView.class)
	public static class PayPage extends ShadowWebView {
		/**
		 * Static, so it holds the last load of any test and is not reset between tests.
		 */
		static String url;
		static Map<String, String> headers;
		static WebViewClient client;

		@Implementation
		@Override
		protected void loadUrl(String u, Map<String, String> h) {
			// super keeps ShadowWebView's own record of the load.
			super.loadUrl(u, h);
			url = u;
			headers = h;
			// Captured at load time so a test can drive the page's redirects directly.
			client = getWebViewClient();
		}
	}

	/**
	 * Same guest login as the web page tests; messages are cleared afterwards so the login's own
	 * messages never match a test's lookup.
	 */
	private void signInAsGuest() {
		assertEquals(0, sdk.Login());
		idle();
		ShadowDialog.getLatestDialog().findViewById(id("jjgmsdk_unreg_login_ly")).performClick();
		idle();
		assertTrue(TKAPI.getInstance(app).isCurrentLogin());
		UnityPlayer.messages.clear();
	}

	private void setRealNameOnTheScreenThatOpened() {
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(TKSetRealIDActivity.class.getName(), screen.getComponent().getClassName());
		// The real-name screen is launched with RealIDType 1.
		assertEquals("{\"RealIDType\":\"1\"}", screen.getStringExtra("launch_param"));
		TKSetRealIDActivity real = Robolectric.buildActivity(TKSetRealIDActivity.class, screen).setup().get();
		((TextView) real.findViewById(id("jjgmsdk_edittext_realname"))).setText("张三");
		((TextView) real.findViewById(id("jjgmsdk_edittext_realid"))).setText("11010519491231002X");
		// Saving finishes the screen, which lets the waiting order continue.
		real.findViewById(id("jjgmsdk_btn_set_realid")).performClick();
		idle();
		assertTrue(real.isFinishing());
	}

	/** The last message to Unity with this cmd, or null. */
	private static JSONObject toUnity(int cmd) {
		// Searches newest first, so the latest message with this cmd wins. A message that is not
		// JSON fails the test, with its text in the error.
		for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
			try {
				JSONObject msg = new JSONObject(UnityPlayer.messages.get(i));
				if (msg.getInt("cmd") == cmd) {
					return msg;
				}
			} catch (Exception e) {
				throw new AssertionError(UnityPlayer.messages.get(i), e);
			}
		}
		return null;
	}

	/** Waits (bounded) for a result that a pay SDK's own thread posts. */
	private static JSONObject awaitUnity(int cmd) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds, idling each time so that results posted
		// to the main looper get delivered.
		for (int i = 0; i < 200 && toUnity(cmd) == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return toUnity(cmd);
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static void idle() {
		// Runs only tasks already due and does not advance the clock, unlike the web page tests'
		// idle; delayed timeouts need idleMainLooper with a duration.
		ShadowLooper.idleMainLooper();
	}
}
