/*
 * Tests analytics from the game's InitSDK onward. initAgainst starts an AnalyticsServerStandIn and
 * writes its address into the application meta-data, so the SDK fetches its config there. Events
 * go to a session file under jj_analytics_data and are uploaded only when the main looper is
 * advanced 10 minutes. The server's bUpload answer ("true", "false" or none) selects the path
 * under test. Worker loopers are found by thread name; threads recorded at setup are ignored,
 * since earlier tests' workers can still be alive in the same process.
 */
package cn.jj.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import cn.jj.analytics.events.AnalyticsTracker;
import cn.jj.analytics.utils.HttpUtils;
import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialog;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialogTest;

import com.jj.ball.JJSDK;
import com.jj.ball.R;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowLooper;

/** The game's InitSDK starts analytics, which records to the session's file and uploads to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JJAnalyticsSDKTest {
	/**
	 * This is the thread name the analytics worker runs under; workers() matches it exactly.
	 */
	private static final String WORKER = "cn.jj.analytics.core.AnalyticsMessages.Worker";
	private final Application app = RuntimeEnvironment.getApplication();
	private UnityPlayerActivity game;
	private AnalyticsServerStandIn server;
	/** worker threads of earlier tests' applications */
	private final List<Thread> earlier = new ArrayList<Thread>();

	@Before
	public void setUp() throws Exception {
		// the facade and its tracker are process singletons: each test's application starts them anew
		clearStatic(JJAnalyticsSDK.class, "delegate");
		clearStatic(AnalyticsTracker.class, "instance");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Every looper thread alive at this point belongs to an earlier test or to the main
		// thread, so it is excluded from this test's workers.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			earlier.add(looper.getThread());
		}
	}

	@After
	public void tearDown() {
		TKAPI.getInstance(app).uninit();
		ShadowLooper.idleMainLooper();
		// server is null when a test never called initAgainst.
		if (server != null) {
			server.stop();
		}
	}

	private static void clearStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// Setting a static field to null through reflection needs no instance.
		f.set(null, null);
	}

	/** Starts the stand-in and points the application's meta-data setting at it, then the game inits the SDK. */
	private JJSDK initAgainst(String bUpload) throws Exception {
		server = AnalyticsServerStandIn.start(bUpload, 0);
		// The meta-data is edited before InitSDK, which is the step that reads the analytics
		// address.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("cn.jj.sdk.analytics_url", server.controllerUrl());
		JJSDK sdk = new JJSDK(game);
		sdk.InitSDK(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, sdk.IsConnected());
		// The worker is idled so that the config fetch finishes before the caller checks the
		// server.
		idleWorker();
		return sdk;
	}

	/** The analytics worker threads of this test's application. */
	private List<Looper> workers() {
		List<Looper> mine = new ArrayList<Looper>();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (WORKER.equals(looper.getThread().getName()) && !earlier.contains(looper.getThread())) {
				mine.add(looper);
			}
		}
		return mine;
	}

	/** Lets the analytics worker finish what is queued (file and network work included). */
	private void idleWorker() {
		for (Looper looper : workers()) {
			try {
				// A dead thread is skipped; a worker that quits while its queue is being run
				// throws IllegalStateException, which is caught below.
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			} catch (IllegalStateException quitMeanwhile) {
				// the worker quit while its queue was being run
			}
		}
	}

	private boolean workerQuit() throws InterruptedException {
		for (Looper looper : workers()) {
			// Each worker gets up to 5 seconds to end; if any is still alive, the method returns
			// false.
			looper.getThread().join(5000);
			if (looper.getThread().isAlive()) {
				return false;
			}
		}
		return true;
	}

	private File dataDir() {
		return new File(app.getApplicationInfo().dataDir, "jj_analytics_data");
	}

	private static List<String> operations(List<JSONObject> records) {
		List<String> ops = new ArrayList<String>();
		for (JSONObject r : records) {
			// optString gives "" for a record with no operation, so the indices still line up with
			// the records.
			ops.add(r.optString("operation"));
		}
		return ops;
	}

	@Test
	public void initFetchesConfigRecordsEventsAndUploadsThemWhenTheCheckComesRound() throws Exception {
		JJSDK sdk = initAgainst("true");
		List<String> queries = server.controllerQueries();
		assertEquals(1, queries.size());
		assertTrue(queries.get(0), queries.get(0).startsWith("AppName=Open&OSType=android&AppVer=1&AppId="));

		// a guest login from the login dialog is recorded after the proxy connect, and names the user
		LoginDialog d = LoginDialogTest.openLoginDialog(sdk);
		LoginDialogTest.tap(d, R.id.jjgmsdk_unreg_login_ly);
		// The guest login's UserID is kept so it can be matched against the uid on the uploaded
		// event.
		String uid = String.valueOf(LoginDialogTest.lastUnity(1).getInt("UserID"));
		JJAnalyticsSDK.event(game, "game_level_up", "{\"level\":3}");
		idleWorker();
		File session = new File(dataDir(), server.sessionId());
		assertTrue(session.exists());
		String written = new String(Files.readAllBytes(session.toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("\"operation\":\"jjgamesdk_initsdk\""));
		assertTrue(written, written.contains("\"operation\":\"jjgamesdk_on_connect_suc\""));
		assertTrue(written, written.contains("\"operation\":\"game_level_up\""));
		// nothing is sent before the upload check
		assertTrue(server.records().isEmpty());

		// Advancing the main looper 10 minutes brings the upload check round; the worker is idled
		// afterwards to do the sending.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		idleWorker();
		List<JSONObject> got = server.records();
		List<String> ops = operations(got);
		// Each upload starts with a "global" header that carries the session id and the client's
		// ip.
		assertEquals("global", ops.get(0));
		assertEquals(server.sessionId(), got.get(0).getString("session_id"));
		assertEquals("127.0.0.1", got.get(0).getString("ip"));
		assertTrue(ops.toString(), ops.contains("jjgamesdk_initsdk"));
		assertTrue(ops.toString(), ops.contains("jjgamesdk_on_connect_suc"));
		JSONObject mine = got.get(ops.indexOf("game_level_up"));
		assertEquals("{\"level\":3}", mine.getString("event_value"));
		assertEquals(server.sessionId(), mine.getString("session_id"));
		assertEquals(uid, mine.getString("uid"));
		// event_value is itself JSON text, so it is parsed again to read LoginType and Result.
		JSONObject login = new JSONObject(got.get(ops.indexOf("jjgamesdk_login_type")).getString("event_value"));
		assertEquals(1, login.getInt("LoginType"));
		assertEquals(0, login.getInt("Result"));
		assertTrue(server.uploadQueries().get(0).startsWith("AppName=Open&OSType=android&AppVer=1&AppId="));
		// a file the server took (HTTP 200) is deleted
		assertFalse(session.exists());

		// a later event starts a fresh file with its own header, sent at the next check
		JJAnalyticsSDK.event(game, "game_over");
		idleWorker();
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		idleWorker();
		ops = operations(server.records());
		// The fresh file holds only its header and game_over, so these are the last two records
		// uploaded.
		assertEquals(ops.toString(), "global", ops.get(ops.size() - 2));
		assertEquals("game_over", ops.get(ops.size() - 1));
	}

	@Test
	public void serverRefusingUploadSwitchesAnalyticsOff() throws Exception {
		// With "false", one config query is made and the worker quits, so later events leave no
		// file and nothing is uploaded.
		initAgainst("false");
		assertEquals(1, server.controllerQueries().size());
		assertTrue("the worker has quit", workerQuit());
		JJAnalyticsSDK.event(game, "game_level_up", "1");
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		String[] files = dataDir().list();
		assertTrue(files == null || files.length == 0);
		assertTrue(server.records().isEmpty());

		// an upload answered 404 with no body gives the status back instead of failing on the missing body
		HttpServer gone = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gone.createContext("/", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		gone.start();
		try {
			assertEquals(404, HttpUtils.postJson("http://localhost:" + gone.getAddress().getPort() + "/upload", "{}"));
		} finally {
			gone.stop(0);
		}
	}

	@Test
	public void serverNotAnsweringIsRetriedThreeTimesThenGivenUp() throws Exception {
		// With no answer, 4 controller queries are made (the first try and three retries), and
		// advancing the looper adds no more.
		initAgainst(null);
		assertEquals(4, server.controllerQueries().size());
		assertTrue("the worker has quit", workerQuit());
		JJAnalyticsSDK.event(game, "game_level_up", "1");
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals(4, server.controllerQueries().size());
		String[] files = dataDir().list();
		assertTrue(files == null || files.length == 0);
	}
}
