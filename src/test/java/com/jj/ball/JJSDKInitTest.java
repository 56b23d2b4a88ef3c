/*
 * Checks JJSDK.InitSDK together with TKAPI under Robolectric. It covers the init result, a
 * connection state that changes only after the main looper runs, close and reopen, uninit, and
 * which kernel state file appears for the mode passed to InitSDK. Each test grants the network
 * permissions and calls TKAPI.uninit first, because the SDK objects outlive a test; each also ends
 * with uninit and an idle looper.
 */
package com.jj.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JJSDKInitTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	/**
	 * The state file checked below appears in this directory: kernel_state.json after InitSDK(0)
	 * and kernel_state_test.json after InitSDK(1), and never both from one init.
	 */
	private final File kernelDir = new File(app.getApplicationInfo().dataDir, "jj_kernel_data");

	@Before
	public void setUp() {
		// what installing the app does on a device
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		// the SDK's singletons outlive a test: start from a fresh SDK whatever ran before
		TKAPI.getInstance(app).uninit();
	}

	@After
	public void tearDown() {
		TKAPI.getInstance(app).uninit();
		// Runs any task still posted to the main looper, so none is left over for the next test.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void initConnectsThenCloseReopensAndUninitEnds() {
		JJSDK sdk = new JJSDK(activity);
		sdk.InitSDK(0);
		// As the asserts in these tests show, IsInit and IsConnected give 0 for yes and -1 for no.
		assertEquals(0, sdk.IsInit());
		// the kernel reports the connection after the call has returned
		assertEquals(-1, sdk.IsConnected());
		ShadowLooper.idleMainLooper();
		assertEquals(0, sdk.IsConnected());
		TKAPI api = TKAPI.getInstance(app);
		assertTrue(api.isOpen());
		assertTrue(new File(kernelDir, "kernel_state.json").exists());
		assertFalse(new File(kernelDir, "kernel_state_test.json").exists());

		api.close();
		ShadowLooper.idleMainLooper();
		assertFalse(api.isOpen());
		assertEquals(-1, sdk.IsConnected());
		// A closed but still initialised TKAPI opens again with 0, and IsConnected turns to 0 only
		// after idling.
		assertEquals(0, api.open());
		ShadowLooper.idleMainLooper();
		assertTrue(api.isOpen());
		assertEquals(0, sdk.IsConnected());

		api.uninit();
		ShadowLooper.idleMainLooper();
		// The instance is fetched again after uninit. It reports closed, and open gives 1 until a
		// new InitSDK.
		api = TKAPI.getInstance(app);
		assertFalse(api.isOpen());
		// not initialised any more: open refuses, and the game's next init starts afresh
		assertEquals(1, api.open());
		JJSDK again = new JJSDK(activity);
		again.InitSDK(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, again.IsInit());
		assertEquals(0, again.IsConnected());
	}

	@Test
	public void testModeBeforeInitSelectsTheTestServer() {
		JJSDK sdk = new JJSDK(activity);
		sdk.InitSDK(1);
		ShadowLooper.idleMainLooper();
		assertEquals(0, sdk.IsConnected());
		assertTrue(new File(kernelDir, "kernel_state_test.json").exists());
		assertFalse(new File(kernelDir, "kernel_state.json").exists());
	}

	@Test
	public void initWithoutNetworkPermissionFailsAndIsRetriedByTheNextCall() {
		// Without INTERNET, InitSDK leaves both states at -1. The same JJSDK succeeds on its next
		// InitSDK call once the permission is granted, so a failed init does not block a retry.
		shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
		JJSDK sdk = new JJSDK(activity);
		sdk.InitSDK(0);
		ShadowLooper.idleMainLooper();
		assertEquals(-1, sdk.IsInit());
		assertEquals(-1, sdk.IsConnected());

		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		sdk.InitSDK(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, sdk.IsInit());
		assertEquals(0, sdk.IsConnected());
	}
}
