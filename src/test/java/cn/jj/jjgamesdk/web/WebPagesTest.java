/*
 * Drives the SDK's reward, submission, questionnaire and BBS web pages under Robolectric, from
 * opening each page to calling its JavaScript bridge. Before each test, setup signs in as a guest
 * through JJSDK's login dialog and registers an ITKCallback that appends "type result" to toGame.
 * Each test opens a page through TKAPI, rebuilds the started activity from the application's
 * recorded intent, and calls the bridge object straight from the WebView, as page script would.
 * The main looper is idled after each step because the SDK posts its work there. Camera, gallery
 * and crop results are faked by writing small JPEGs where those apps would write and feeding
 * results back through receiveResult.
 */
package cn.jj.jjgamesdk.web;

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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.web.impl.LoginSession;

import com.jj.ball.JJSDK;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The game opens the four web pages through TKAPI after JJSDK's init and login; the pages'
 * JavaScript bridges are called as the page script calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * A fresh directory per JVM run, made unique by nanoTime, so runs never share pictures; setup
	 * makes it both the external storage root and the public directory root.
	 */
	private static final Path SDCARD = new File(System.getProperty("java.io.tmpdir"), "webpages-sdcard-" + System.nanoTime()).toPath();
	private Application app;
	private Activity game;
	private TKAPI api;
	/** what the SDK hands the game, "cmd code" */
	private final List<String> toGame = new ArrayList<String>();

	/**
	 * Order matters: storage roots are set before the game activity and SDK exist. Each SDK call
	 * is followed by idle because its result is posted to the main looper. Tapping the
	 * unregistered-login entry on the newest dialog signs in as a guest, so every test starts
	 * signed in.
	 */
	@Before
	public void initAndSignIn() {
		app = RuntimeEnvironment.getApplication();
		// as on a device, the public picture folders lie in external storage, which stays where it is
		// (the FileProvider keeps the roots it has read)
		ShadowEnvironment.setExternalStorageDirectory(SDCARD);
		ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
		// Only network permissions are granted here; camera and storage are granted per test, so
		// the BBS camera test can still exercise the permission request.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		JJSDK sdk = new JJSDK(game);
		sdk.InitSDK(1);
		idle();
		assertEquals(0, sdk.Login());
		idle();
		tap(ShadowDialog.getLatestDialog(), "jjgmsdk_unreg_login_ly");
		// Taken after the guest login, so isCurrentLogin already reflects it.
		api = TKAPI.getInstance(game);
		assertTrue(api.isCurrentLogin());
		// JJSDK forwards no page answers (31-34) to Unity, so the game's callback is watched here
		api.setITKCallback(new ITKCallback() {
			public void onConnectFailed() {
			}

			public void onConnectSuccess() {
			}

			public void onDisconnect() {
			}

			public void onMsgResp(int type, int result, String data) {
				// Only type and result are kept, so a successful reward page open is recorded as
				// "31 0" and assertions compare plain strings; the data argument is dropped.
				toGame.add(type + " " + result);
			}
		});
	}

	/**
	 * Runs the SDK's posted shutdown work before the next test builds a new JJSDK.
	 */
	@After
	public void uninit() {
		api.uninit();
		idle();
	}

	@Test
	public void rewardPageOpensSignedInAndItsAnswersLeadToUpgradeOrBindAndBack() throws Exception {
		// 0 is returned at once, but the open answer arrives only after the looper idles inside
		// openedPage; that is why toGame is still empty on the next line.
		assertEquals(0, api.openRewardPage(game, "{\"rewardid\":\"7\"}"));
		assertTrue(toGame.isEmpty());
		RewardPageActivity page = openedPage(RewardPageActivity.class);
		String url = page.getIntent().getStringExtra("URL");
		// The rewardid from the JSON parameter becomes a query parameter of the page URL.
		assertEquals("http://localhost/web/reward?rewardid=7", url);
		assertEquals(url, web(page).getLastLoadedUrl());
		// The login cookie is already stored for the page URL when the page is created.
		assertTrue(LoginSession.getInstance(page).getCookie(url).contains("Token="));
		assertEquals(Arrays.asList("31 0"), toGame);

		// the page asks for an upgrade: cookie cleared, page closed, the upgrade screen opens
		js(page, RewardPageActivity.class).gotoLobby("{\"cbtype\":1,\"type\":1}");
		idle();
		assertTrue(page.isFinishing());
		assertFalse(LoginSession.getInstance(page).hasValidCookie(url));
		Activity upgrade = openedPage(cn.jj.jjgamesdk.jjgamesdkui.ui.TKRegisterActivity.class);
		type(upgrade, "jjgmsdk_register_phonenumber", "13900000021");
		tap(upgrade, "jjgmsdk_register_getsmscode");
		type(upgrade, "jjgmsdk_register_smscode", sms("13900000021"));
		type(upgrade, "jjgmsdk_register_password", "abc12345");
		tap(upgrade, "jjgmsdk_register_submit");
		// The confirm button of the popup shown after submit completes the registration.
		tap(ShadowDialog.getLatestDialog(), "jjgmsdk_popwnd_register_commit");
		assertTrue(upgrade.isFinishing());
		// finishing it reopens the page, signed in again
		RewardPageActivity again = openedPage(RewardPageActivity.class);
		assertEquals(url, again.getIntent().getStringExtra("URL"));
		assertTrue(LoginSession.getInstance(again).hasValidCookie(url));

		// the page asks for a bind: the bind screen opens, and its end reopens the page
		js(again, RewardPageActivity.class).gotoLobby("{\"cbtype\":1,\"type\":4}");
		idle();
		assertTrue(again.isFinishing());
		Activity bind = openedPage(cn.jj.jjgamesdk.jjgamesdkui.ui.TKBindPhoneNumberActivity.class);
		type(bind, "jjgmsdk_bindphone_phonenumber", "13900000022");
		tap(bind, "jjgmsdk_bindphone_getsmscode");
		type(bind, "jjgmsdk_bindphone_smscode", sms("13900000022"));
		// the account has a password now: the screen closes when the phone is bound
		tap(bind, "jjgmsdk_bindphone_submit");
		assertTrue(bind.isFinishing());
		assertEquals(url, openedPage(RewardPageActivity.class).getIntent().getStringExtra("URL"));
		// Three opens are reported: the first one and one reopen each after the upgrade and the
		// bind.
		assertEquals(Arrays.asList("31 0", "31 0", "31 0"), toGame);
	}

	@Test
	public void submissionPageTakesAPhotoThroughTheFileProviderForTheScript() throws Exception {
		assertEquals(0, api.openSubmissionPage(game, "o1", "g 1", "r1"));
		SubmissionPageActivity page = openedPage(SubmissionPageActivity.class);
		// The guid "g 1" appears as "g%201", so the parameters are URL-encoded into the query.
		assertEquals("http://localhost/web/submission?openId=o1&guid=g%201&roleId=r1", page.getIntent().getStringExtra("URL"));
		assertEquals(Arrays.asList("32 0"), toGame);

		SubmissionPageActivity script = js(page, SubmissionPageActivity.class);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Both permissions were granted just above, so openCamera starts the capture intent
		// without asking.
		script.openCamera(0, false);
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.jj.ball.fileprovider", out.getAuthority());
		// No camera app runs here, so the test writes the picture itself. It relies on the
		// provider URI's last segment naming a file under DCIM/Camera.
		writePhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + out.getLastPathSegment()));
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// After a picture arrives the page evaluates prepicsdata, which is what makes the script
		// pull the picture through getPicDataStr.
		assertEquals("javascript:prepicsdata()", web(page).getLastEvaluatedJavascript());
		assertPhoto(script.getPicDataStr());

		// Mode 2 loads the given URL into the same WebView; mode 1, used at the end, finishes the
		// page.
		script.and_gotopage(2, "http://localhost/web/submission/next");
		idle();
		assertEquals("http://localhost/web/submission/next", web(page).getLastLoadedUrl());
		// another site is not loaded into the page that carries the bridge: a link to it opens in the browser
		script.and_gotopage(2, "http://other.localhost/next");
		idle();
		assertEquals("http://localhost/web/submission/next", web(page).getLastLoadedUrl());
		// A true return means the WebView itself does not load the link. Instead an intent
		// carrying the URL as its data is started, and the last loaded URL stays unchanged.
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), "http://other.localhost/next"));
		assertEquals("http://localhost/web/submission/next", web(page).getLastLoadedUrl());
		assertEquals(Uri.parse("http://other.localhost/next"), nextStarted().getData());
		script.and_gotopage(1);
		assertTrue(page.isFinishing());
	}

	@Test
	public void submissionPageCropsAPictureAfterAnUncroppedShotAndKeepsTheShot() throws Exception {
		assertEquals(0, api.openSubmissionPage(game, "o1", "g1", "r1"));
		idle();
		// Built through its own controller rather than openedPage, so the test can pause, stop and
		// destroy this page at the end.
		ActivityController<SubmissionPageActivity> controller = Robolectric.buildActivity(SubmissionPageActivity.class, nextStarted()).setup();
		SubmissionPageActivity page = controller.get();
		SubmissionPageActivity script = js(page, SubmissionPageActivity.class);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		script.openCamera(0, false);
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		writePhoto(shot);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertPhoto(script.getPicDataStr());

		// then a gallery picture, cropped: the shot stays, and the script gets the cropped picture
		script.openPhotoLib(1, false, 1);
		// A third argument of 1 makes a picked picture go through crop; 0 hands it to the script
		// directly.
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		File album = new File(app.getCacheDir(), "album.jpg");
		writePhoto(album);
		// The page starts the crop request straight from this result, without an idle, so it is
		// the next activity started for result.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The earlier camera shot is not deleted when a newly picked picture replaces it.
		assertTrue(shot.exists());
		// The crop output is a file URI; the test writes a JPEG at its path, as a crop app would.
		writePhoto(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		assertPhoto(script.getPicDataStr());

		// uncropped again, then a cropped pick given up: closing the page keeps the user's picture
		script.openPhotoLib(1, false, 0);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		script.openPhotoLib(1, false, 1);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Destroying runs the page's cleanup; the picked source file in the cache dir must survive
		// it.
		controller.pause().stop().destroy();
		assertTrue(album.exists());
	}

	@Test
	public void questionnairePageRenewsItsLoginOnceAndKeepsLinksAndBackInThePage() {
		// Unlike the reward and submission pages, this call takes no activity.
		assertEquals(0, api.openQuestionnairePage("{\"qid\":\"12\"}"));
		QuestionnairePageActivity page = openedPage(QuestionnairePageActivity.class);
		String url = page.getIntent().getStringExtra("URL");
		assertEquals("http://localhost/web/questionnaire?qid=12", url);
		assertEquals(Arrays.asList("33 0"), toGame);
		LoginSession session = LoginSession.getInstance(page);
		QuestionnairePageActivity script = js(page, QuestionnairePageActivity.class);

		// the page's session ran out: the script reports it, a new login cookie comes and the page reloads
		session.clearCookie(url);
		// With the cookie cleared, onLoginFail fetches a new login cookie and reloads through a
		// javascript: URL rather than reloading the page URL.
		script.onLoginFail();
		idle();
		assertTrue(session.hasValidCookie(url));
		assertEquals("javascript:web_url_reload()", web(page).getLastLoadedUrl());
		// only once per page
		session.clearCookie(url);
		// The second failure on the same page is not renewed, so the cookie stays cleared.
		script.onLoginFail();
		idle();
		assertFalse(session.hasValidCookie(url));

		// a link is loaded by the page's own WebView
		web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), "http://localhost/web/questionnaire/2");
		assertEquals("http://localhost/web/questionnaire/2", web(page).getLastLoadedUrl());

		// back goes to the script once the page asks for it, else closes
		script.and_gotopage(3, "");
		// After mode 3 the back key is handed to web_gotopage and the page stays open; mode 1 then
		// closes it.
		page.onBackPressed();
		assertEquals("javascript:web_gotopage()", web(page).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		script.and_gotopage(1);
		assertTrue(page.isFinishing());
	}

	@Test
	public void bbsPagePicksAPictureAndOpensANewPageWithItsLogin() throws Exception {
		assertEquals(0, api.openBBSPage("{\"fid\":\"3\"}"));
		BBSPageActivity page = openedPage(BBSPageActivity.class);
		String url = page.getIntent().getStringExtra("URL");
		assertEquals("http://localhost/web/bbs?fid=3", url);
		assertEquals(Arrays.asList("34 0"), toGame);

		BBSPageActivity script = js(page, BBSPageActivity.class);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Only storage was granted, which is enough for the gallery pick; the pick is an
		// ACTION_PICK intent.
		script.openPhotoLib(1, true, 0);
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(app.getCacheDir(), "album.jpg");
		writePhoto(photo);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		assertEquals("javascript:prepicsdata()", web(page).getLastEvaluatedJavascript());
		assertPhoto(script.getPicDataStr());

		// a new page of this site opens in a new BBS page with this page's login cookie
		String child = "http://localhost/web/bbs/topic?id=9";
		String cookie = LoginSession.getInstance(page).getCookie(url);
		// A same-site URL opens a new BBS page with that URL as its extra, and the parent's cookie
		// is copied to the child URL.
		script.startWebNew(child, "1", false);
		idle();
		Intent next = nextStarted();
		assertEquals("cn.jj.jjgamesdk.web.BBSPageActivity", next.getComponent().getClassName());
		assertEquals(child, next.getStringExtra("URL"));
		assertEquals(cookie, LoginSession.getInstance(page).getCookie(child));
		// one on another site opens in the browser, without the cookie or the bridge
		String other = "http://bbs.localhost/topic?id=9";
		script.startWebNew(other, "1", false);
		idle();
		assertEquals(Uri.parse(other), nextStarted().getData());
		// An other-site URL goes to the browser, and no login cookie is stored for it.
		assertFalse(LoginSession.getInstance(page).hasValidCookie(other));
		// as does a link to it; the script cannot load it into the page either
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), other));
		assertEquals(Uri.parse(other), nextStarted().getData());
		script.and_gotopage(2, other);
		idle();
		// Mode 2 with an other-site URL loads nothing, so the page's own URL is still the last one
		// loaded.
		assertEquals(url, web(page).getLastLoadedUrl());
		web(page).getWebViewClient().shouldOverrideUrlLoading(webView(page), child);
		assertEquals(child, web(page).getLastLoadedUrl());
	}

	@Test
	public void bbsPageCropsAPictureAfterAnUncroppedOneAndKeepsTheUsersPicture() throws Exception {
		assertEquals(0, api.openBBSPage("{}"));
		idle();
		Intent intent = nextStarted();
		ActivityController<BBSPageActivity> controller = Robolectric.buildActivity(BBSPageActivity.class, intent).setup();
		BBSPageActivity page = controller.get();
		BBSPageActivity script = js(page, BBSPageActivity.class);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File album = new File(app.getCacheDir(), "album.jpg");
		writePhoto(album);
		script.openPhotoLib(1, true, 0);
		// The result is delivered at once; the pick intent is taken straight off the queue of
		// activities started for result.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		idle();
		assertPhoto(script.getPicDataStr());

		// then a picture cropped: the user's picture stays, and the script gets the cropped one
		script.openPhotoLib(1, true, 1);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		// Crop is requested straight from the pick result; the source file in the cache dir is
		// still in place.
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertTrue(album.exists());
		writePhoto(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		assertPhoto(script.getPicDataStr());

		// uncropped again, then a cropped pick given up: closing the page keeps the user's picture
		script.openPhotoLib(1, true, 0);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		script.openPhotoLib(1, true, 1);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Destroying after a canceled crop must not delete the picture the user picked.
		controller.pause().stop().destroy();
		assertTrue(album.exists());
	}

	@Test
	public void aFileThatIsNoPictureGivesTheScriptNoPicture() throws Exception {
		// as on a device, a file that holds no picture decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertEquals(0, api.openBBSPage("{}"));
		BBSPageActivity bbs = openedPage(BBSPageActivity.class);
		File text = new File(app.getCacheDir(), "notes.jpg");
		Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		js(bbs, BBSPageActivity.class).openPhotoLib(1, true, 0);
		shadowOf(bbs).receiveResult(shadowOf(bbs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		idle();
		// A failed decode gives the script an empty string, not an empty JSON array.
		assertEquals("", js(bbs, BBSPageActivity.class).getPicDataStr());

		assertEquals(0, api.openSubmissionPage(game, "o1", "g1", "r1"));
		SubmissionPageActivity submission = openedPage(SubmissionPageActivity.class);
		// Storage was granted above for the whole application, so the submission page's pick needs
		// no second grant.
		js(submission, SubmissionPageActivity.class).openPhotoLib(1, false, 0);
		shadowOf(submission).receiveResult(shadowOf(submission).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		idle();
		assertEquals("", js(submission, SubmissionPageActivity.class).getPicDataStr());
	}

	@Test
	public void bbsCameraAsksForPermissionsThenCropsBeforeTheScriptGetsThePicture() throws Exception {
		assertEquals(0, api.openBBSPage("{}"));
		BBSPageActivity page = openedPage(BBSPageActivity.class);
		BBSPageActivity script = js(page, BBSPageActivity.class);
		// Nothing was granted, so openCamera asks for storage and camera together, in that order.
		script.openCamera(1, false);
		ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
		// Drains any queued for-result intents, so the assertNull below sees only what the
		// permission answer starts.
		while (shadowOf(page).getNextStartedActivityForResult() != null) {
		}
		// refused: nothing opens
		page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(page).getNextStartedActivityForResult());
		page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop input is the camera's own output URI, so the captured file is cropped in place
		// before the script sees anything.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(cropped.getPath()));
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		assertEquals("javascript:prepicsdata()", web(page).getLastEvaluatedJavascript());
		assertPhoto(script.getPicDataStr());
	}

	@Test
	public void badParametersAreRefusedAndASignedOutUserGetsTheErrorWithoutAPage() {
		// Non-JSON reward parameters, an empty guid and an empty BBS parameter all return 5
		// synchronously, and none starts a page or calls back.
		assertEquals(5, api.openRewardPage(game, "rewardid=7"));
		assertEquals(5, api.openSubmissionPage(game, "o1", "", "r1"));
		assertEquals(5, api.openBBSPage(""));
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(toGame.isEmpty());

		// Signed out, the questionnaire call still returns 0, but the answer comes back through
		// the callback as result 6 and no page starts. toGame is cleared first so that only this
		// answer is compared.
		api.logout();
		idle();
		toGame.clear();
		assertEquals(0, api.openQuestionnairePage("{}"));
		idle();
		assertEquals(Arrays.asList("33 6"), toGame);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- helpers ----

	private static void idle() {
		// idleFor advances the looper clock by two seconds, so tasks delayed up to that long also
		// run, not just the ones already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private int id(String name) {
		// Resolves a view id by resource name. It returns 0 for an unknown name, and findViewById
		// then gives null, which makes type and tap fail.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Checks that the next started intent targets the expected class, then builds a new activity
	 * from it through create, start and resume.
	 */
	private <T extends Activity> T openedPage(Class<T> page) {
		idle();
		Intent intent = nextStarted();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private static WebView webView(Activity page) {
		// Depends on the layout: the WebView is the first child of the first child of the content
		// view, and every WebView helper goes through here.
		return (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static ShadowWebView web(Activity page) {
		return shadowOf(webView(page));
	}

	private static <T> T js(Activity page, Class<T> bridge) {
		// The object registered under the name JavaScriptInterface is cast to the page's activity
		// class, so the bridge is an instance of that class.
		return bridge.cast(web(page).getJavascriptInterface("JavaScriptInterface"));
	}

	private void type(Activity screen, String name, String text) {
		((TextView) screen.findViewById(id(name))).setText(text);
	}

	/**
	 * Accepts an Activity or a Dialog only. performClick returns true only when a click listener
	 * ran, and the idle then lets the click's posted work finish.
	 */
	private void tap(Object screen, String name) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id(name)) : ((Dialog) screen).findViewById(id(name));
		assertTrue(v.performClick());
		idle();
	}

	/** the last code the kernel stand-in sent by SMS to this phone */
	private String sms(String phone) throws Exception {
		// Reads the app's jj_kernel_data/sms_outbox.txt. The last line is split on spaces; its
		// third field must be the phone number and its fifth is returned as the code.
		List<String> sent = Files.readAllLines(new File(app.getApplicationInfo().dataDir, "jj_kernel_data/sms_outbox.txt").toPath());
		String[] last = sent.get(sent.size() - 1).split(" ");
		assertEquals(phone, last[2]);
		return last[4];
	}

	private static void writePhoto(File file) throws Exception {
		// Creates missing parents such as DCIM/Camera before writing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A real 8×8 JPEG at quality 90, so it still decodes after invalid image data has been
		// disallowed.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static void assertPhoto(String picData) throws Exception {
		// The picture data must be a JSON array of exactly one Base64 string that decodes to at
		// least one byte.
		JSONArray pics = new JSONArray(picData);
		assertEquals(1, pics.length());
		assertTrue(Base64.decode(pics.getString(0), Base64.DEFAULT).length > 0);
	}
}
