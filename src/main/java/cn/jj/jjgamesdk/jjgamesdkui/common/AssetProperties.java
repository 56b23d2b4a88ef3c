/*
 * Static store of key-value settings read from a properties file in the app's assets, with typed
 * getters that return the given default when a key is absent.
 */
package cn.jj.jjgamesdk.jjgamesdkui.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetProperties {
	static Properties properties = new Properties();

	public static int getInt(String keyName, int defVal) {
		if (properties.containsKey(keyName)) {
			String v = properties.getProperty(keyName, String.valueOf(defVal));
			// Integer.parseInt throws NumberFormatException for a non-numeric value; only missing
			// keys fall back to defVal.
			return Integer.parseInt(v);
		}

		return defVal;
	}

	public static String getString(String keyName, String defVal) {
		if (properties.containsKey(keyName)) {
			return properties.getProperty(keyName, defVal);
		}

		return defVal;
	}

	public static boolean loadAssets(Context context, String strPath) {
		boolean bRet = false;

		if (context == null || strPath == null || strPath.length() == 0) {
			return bRet;
		}

		try (InputStream inStream = context.getResources().getAssets()
					.open(strPath)) {

			// Each successful call adds to the shared Properties, so keys from a later file
			// override the same keys from earlier ones.
			properties.load(inStream);

			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	public static boolean getBoolean(String keyName, boolean defVal) {
		if (properties.containsKey(keyName)) {
			String v = properties.getProperty(keyName, defVal + "");
			return Boolean.parseBoolean(v);
		}

		return defVal;
	}
}
