package cn.jj.core.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data an older SDK version left on the device, in its preferences file: the local account
 * data the kernel imports and the special code. A fresh install has neither, and both read "".
 */
public class LegacyDataStore {
	private static LegacyDataStore instance = null;
	private final SharedPreferences prefs;

	private LegacyDataStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("jjgamesdk_data", Context.MODE_PRIVATE);
	}

	public static synchronized LegacyDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new LegacyDataStore(context);
		}
		return instance;
	}

	public String getOldData() {
		return prefs.getString("old_data", "");
	}

	public String getSpecialCode() {
		return prefs.getString("special_code", "");
	}
}
