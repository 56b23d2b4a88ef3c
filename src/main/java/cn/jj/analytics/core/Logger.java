/*
 * Static log gate shared by the analytics code: setConfig installs one config, and each level
 * method checks it through on() before passing the message to android.util.Log at that level.
 */
package cn.jj.analytics.core;

import android.util.Log;

/** The analytics log: writes to the Android log only while the config's log switch is on. */
public class Logger {
    private static volatile AnalyticsConfig config = null;

    public static void setConfig(AnalyticsConfig c) {
        config = c;
    }

    private static boolean on() {
        // Reads the volatile field once so the null check and isLogEnabled see the same config
        // even if setConfig runs meanwhile.
        AnalyticsConfig c = config;
        return c != null && c.isLogEnabled();
    }

    public static void debug(String tag, String msg) {
        if (on()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (on()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (on()) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, String msg) {
        if (on()) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
