package cn.jj.core.support;

import android.content.Context;

import cn.jj.analytics.utils.Md5Utils;
import cn.jj.sdkcomtools.utils.SimpleCrypto;

/**
 * Encrypts the credentials the core hands to the kernel: AES (SimpleCrypto) under a key made from
 * the app's package name and the server mode, so one text gives one result per mode and the
 * kernel side can reverse it with decrypt.
 */
public class CryptoUtils {
	private static String packageName = "";
	private static volatile boolean testMode = false;

	public static void init(Context context) {
		packageName = context.getPackageName();
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static String encrypt(String text) {
		return SimpleCrypto.encrypt(key(), text);
	}

	public static String decrypt(String blob) {
		return SimpleCrypto.decrypt(key(), blob);
	}

	private static byte[] key() {
		return Md5Utils.md5(packageName + (testMode ? ":test" : ":release")).substring(0, 16).getBytes();
	}
}
