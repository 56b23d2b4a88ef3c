/*
 * Exercises the package, device, network, window, system and resource helpers against
 * Robolectric's shadowed Android services. Each test first plants facts in a shadow, such as
 * package info, telephony ids, Wi-Fi info or the active network, or fixes screen qualifiers, then
 * compares what the helper reports or starts with what was planted. Started activities are read
 * back in order from the shadow application or activity, so each launch assertion pops the intent
 * that the call just before it produced. Two tests fix the screen at 360 by 640 dp, portrait,
 * xhdpi, which gives a density of 2 for the dp and pixel arithmetic.
 */
package cn.jj.sdkcomtools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Packages, device and network facts, windows, system and resource ids. */
@RunWith(RobolectricTestRunner.class)
public class ToolsDeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Launcher activity class that launchPackage is expected to pick for com.jj.ball.
     */
    private static final String GAME = "com.unity3d.player.UnityPlayerActivity";

    @Test
    public void packagesLaunchQueryMetaDataAndVersion() {
        PackageManager pm = app.getPackageManager();
        // The package manager answers with this internal mutable PackageInfo, so setting
        // versionName here is what getCurrentPackageVersion reads back.
        PackageInfo self = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        self.versionName = "2.3.1";
        assertEquals("2.3.1", PackageUtils.getCurrentPackageVersion(app));
        // com.jj.ball is expected to be installed without being added here, and the launch and
        // query checks below rely on it too.
        assertTrue(PackageUtils.isPackageInstalled(app, "com.jj.ball"));
        assertFalse(PackageUtils.isPackageInstalled(app, "com.example.none"));

        // launch by package: the first launcher activity, with the extra and flags handed on
        PackageUtils.launchPackage(app, "com.jj.ball", "from", "tools", Intent.FLAG_ACTIVITY_NEW_TASK);
        // getNextStartedActivity pops the oldest recorded intent, so this reads exactly what
        // launchPackage started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.jj.ball", GAME), started.getComponent());
        assertEquals("tools", started.getStringExtra("from"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // a class the package does not have starts nothing
        PackageUtils.launchPackage(app, "com.jj.ball", "com.jj.ball.Missing");
        // The previous launch was already popped, so null shows that the failed launch recorded no
        // intent at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageUtils.installPackage(app, "/sdcard/game.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/game.apk", install.getDataString());

        // queries by action
        ComponentName svc = new ComponentName("com.jj.ball", "com.jj.ball.SyncService");
        // The service must exist in the shadow package manager before a filter can be attached to
        // it, and the filter's action is what queryServiceInfo matches.
        shadowOf(pm).addServiceIfNotPresent(svc);
        shadowOf(pm).addIntentFilterForService(svc, new IntentFilter("cn.jj.action.SYNC"));
        // The returned ServiceInfo's name holds the full class name of the matched service.
        assertEquals("com.jj.ball.SyncService", PackageUtils.queryServiceInfo(app, "cn.jj.action.SYNC").name);
        assertNull(PackageUtils.queryServiceInfo(app, "cn.jj.action.NONE"));
        // Both query helpers return null, rather than throwing, when no component declares the
        // action.
        assertNull(PackageUtils.queryActivityInfo(app, "cn.jj.action.NONE"));

        // application meta-data from the manifest, activity meta-data with defaults
        Bundle appMeta = PackageUtils.getApplicationMetaData(app);
        assertEquals("http://localhost/web/bbs", appMeta.getString("cn.jj.sdk.bbs_url"));
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.jj.ball";
        info.name = Activity.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("channel", "jj");
        info.metaData.putInt("zone", 5);
        // Registers this ActivityInfo and its meta-data in the shadow package manager. The typed
        // getters below are expected to read channel as a string and zone as an int from it.
        shadowOf(pm).addOrUpdateActivity(info);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // lauchUrl starts an intent whose data is the URL, read back from the activity's own
        // started list rather than the application's.
        PackageUtils.lauchUrl(activity, "http://localhost/help");
        assertEquals("http://localhost/help", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("jj", PackageUtils.getActivityMetaDataString(activity, "channel", "none"));
        // A missing key gives back the caller's default, "none" for the string getter and 9 for
        // the int getter below.
        assertEquals("none", PackageUtils.getActivityMetaDataString(activity, "missing", "none"));
        assertEquals(5, PackageUtils.getActivityMetaDataInt(activity, "zone", 0));
        assertEquals(9, PackageUtils.getActivityMetaDataInt(activity, "missing", 9));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void deviceAndNetworkFacts() {
        // The telephony ids are read under READ_PHONE_STATE, so the permission is granted before
        // the ids are planted and read.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setLine1Number("13812345678");
        assertEquals("861234567890123", DeviceUtils.getIMEI(app));
        assertEquals("460001234567890", DeviceUtils.getIMSI(app));
        assertEquals("13812345678", DeviceUtils.getPhoneNumber(app));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // ShadowWifiInfo builds a WifiInfo whose MAC can be set, and installing it as the
        // connection info is where getMacAddress finds it.
        android.net.wifi.WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("01:02:03:0a:0b:0c");
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        assertEquals("01:02:03:0a:0b:0c", DeviceUtils.getMacAddress(app));
        // The six hex groups pack into one 48-bit value with the first group highest, so
        // 01:02:03:0a:0b:0c gives 0x0102030a0b0c.
        assertEquals(0x0102030a0b0cL, DeviceUtils.getMacAddressToLong(app));

        DisplayMetrics dm = DeviceUtils.getDisplayMetrics(app);
        // Density 2 means 16 dp is 32 px, and 32 px converts back to 16 dp.
        assertEquals(2.0f, dm.density, 0f);
        assertEquals(32f, DeviceUtils.dpToPx(dm, 16), 0f);
        assertEquals(16f, DeviceUtils.pxToDp(dm, 32), 0f);
        // The portrait qualifier and the default rotation decide these two answers.
        assertEquals(DeviceUtils.ORIENTATION_PORTRAIT, DeviceUtils.getDeviceOrientation(app));
        assertEquals(DeviceUtils.ROTATION_0, DeviceUtils.getDeviceRotation(app));
        assertTrue(DeviceUtils.getOSVersion().startsWith("Android "));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // mobile() builds a connected mobile network of the given subtype, so each call switches
        // what getNetworkClass reports: LTE is 4G, HSPA 3G and EDGE 2G.
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(DeviceUtils.isNetworkConnected(app));
        assertEquals(DeviceUtils.NETWORK_CLASS_4G, DeviceUtils.getNetworkClass(app));
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals(DeviceUtils.NETWORK_CLASS_3G, DeviceUtils.getNetworkClass(app));
        shadowOf(cm).setActiveNetworkInfo(mobile(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(DeviceUtils.NETWORK_CLASS_2G, DeviceUtils.getNetworkClass(app));
        // A connected network of the Wi-Fi type reports the Wi-Fi class, whatever its subtype,
        // here 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(DeviceUtils.NETWORK_CLASS_WIFI, DeviceUtils.getNetworkClass(app));
        // With no active network the helpers report not connected and the NA class instead of
        // failing on null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(DeviceUtils.isNetworkConnected(app));
        assertEquals(DeviceUtils.NETWORK_CLASS_NA, DeviceUtils.getNetworkClass(app));

        // the LAN address is a non-loopback IPv4 address of this machine, if it has one
        String lan = DeviceUtils.getLanIPAddress();
        // The machine running the test may have no such address, so an empty result passes.
        // Otherwise it must be one of the addresses getIpAddresses lists.
        assertTrue(lan.isEmpty() || DeviceUtils.getIpAddresses().contains(lan));
        DeviceUtils.setWanIPAddress("127.0.0.1");
        // An empty address does not replace the stored one, so the WAN address stays 127.0.0.1.
        DeviceUtils.setWanIPAddress("");
        assertEquals("127.0.0.1", DeviceUtils.getWanIPAddress());
    }

    /**
     * Wraps a connected mobile NetworkInfo of one subtype for the network-class checks.
     */
    private static NetworkInfo mobile(int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void ipTextAndIntegerConvertBothWays() {
        assertEquals(0xC0A8010A, DeviceUtils.ipStr2Int("192.168.1.10"));
        assertEquals("192.168.1.10", DeviceUtils.ipInt2Str(-1062731510));
        // A string with too few parts and one with non-numeric parts are both rejected. The
        // message is the input followed by " is invalid IP".
        for (String bad : new String[] {"10.0.1", "a.b.c.d"}) {
            try {
                DeviceUtils.ipStr2Int(bad);
                // fail is reached only when no exception was thrown, and passing the input names
                // which string slipped through.
                fail(bad);
            } catch (IllegalArgumentException expected) {
                assertEquals(bad + " is invalid IP", expected.getMessage());
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void windowSystemAndResourceHelpers() {
        // setup runs the activity through create, start and resume, so it has a window whose
        // attributes the helpers change.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = DeviceUtils.getDisplayMetrics(activity);

        // a floating window 400 dp high sits below a top margin of the rest of the screen
        int margin = WindowUtils.setFloatWindowHeight(activity, 400);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The margin is the screen height in dp less 400, turned back into px. For example, a 1280
        // px screen at density 2 is 640 dp, leaving 240 dp, a 480 px margin and an 800 px window.
        assertEquals((int) DeviceUtils.dpToPx(dm, (int) (DeviceUtils.pxToDp(dm, dm.heightPixels) - 400)), margin);
        assertEquals(margin, lp.y);
        assertEquals(dm.widthPixels, lp.width);
        // The window spans the full width and starts at the margin, so its height is what remains
        // below it.
        assertEquals(dm.heightPixels - margin, lp.height);

        SystemUtils.scaleWindow(activity, 0.8f, 0.5f);
        // Both sizes scale from the shorter screen side. A 720 px wide screen would give 576 by
        // 360.
        int shorter = Math.min(dm.widthPixels, dm.heightPixels);
        assertEquals((int) (shorter * 0.8f), activity.getWindow().getAttributes().width);
        assertEquals((int) (shorter * 0.5f), activity.getWindow().getAttributes().height);
        // The test expects factors of 3 and 0.05 to leave the size from the previous call
        // unchanged.
        SystemUtils.scaleWindow(activity, 3f, 0.05f);
        assertEquals((int) (shorter * 0.8f), activity.getWindow().getAttributes().width);
        assertEquals((int) (shorter * 0.5f), activity.getWindow().getAttributes().height);

        // This call is only checked not to throw, and no attribute is read back.
        SystemUtils.disableFinishOnTouchOutside(activity);
        assertNotNull(SystemUtils.getWindowManager(activity));
        assertEquals(android.os.Process.myPid(), SystemUtils.getProcessPid());
        // The helper is compared with the clock in whole seconds, allowing one second for a tick
        // between the two reads.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - SystemUtils.currentTimeSeconds()) <= 1);

        // a point in a view: inside, and on the edge (excluded)
        View box = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(box, new FrameLayout.LayoutParams(100, 50));
        activity.setContentView(root);
        // Measuring and laying out the root by hand places the 100 by 50 box at a known screen
        // position without waiting for a frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        int[] at = new int[2];
        box.getLocationOnScreen(at);
        assertTrue(WindowUtils.isPointInView(at[0] + 50, at[1] + 25, box));
        // x + 50, y + 25 is the centre of the box. y + 60 lies 10 px below its 50 px height, so it
        // is outside.
        assertFalse(WindowUtils.isPointInView(at[0], at[1] + 25, box));
        assertFalse(WindowUtils.isPointInView(at[0] + 50, at[1] + 60, box));

        // resource ids by name, looked up in the app's own package
        assertName("layout", "jjgamesdk_dialog_login", ResourceUtils.getLayout(activity, "jjgamesdk_dialog_login"));
        assertName("string", "jjgmsdk_param_error", ResourceUtils.getString(activity, "jjgmsdk_param_error"));
        assertName("drawable", "jjgamesdk_btn_jj", ResourceUtils.getDrawable(activity, "jjgamesdk_btn_jj"));
        assertName("id", "jjgmsdk_change_account_tip", ResourceUtils.getId(activity, "jjgmsdk_change_account_tip"));
        // An unknown name yields 0 rather than an exception.
        assertEquals(0, ResourceUtils.getLayout(activity, "no_such_layout"));
        // Looking up the drawable's name under the raw type gives 0, so each getter searches only
        // its own resource type.
        assertEquals(0, ResourceUtils.getRaw(activity, "jjgamesdk_btn_jj"));
    }

    /**
     * Checks that an id is non-zero and that the application's resources map it back to the
     * expected type and entry name, so a getter cannot pass by returning some other valid id.
     */
    private static void assertName(String type, String name, int id) {
        assertTrue(name, id != 0);
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(type, c.getResources().getResourceTypeName(id));
        assertEquals(name, c.getResources().getResourceEntryName(id));
    }
}
