/*
 * Device and environment lookups, mostly from Android system services and the "jjdata"
 * SharedPreferences file. getDeviceId returns a saved id when one exists. Otherwise it builds one
 * from the hashed IMEI and MAC, or from a random UUID when both are empty, and saves it so later
 * calls return the same id. hasPermission gates the network and Wi-Fi queries, which return
 * fallback values instead of throwing. Other helpers read manifest meta-data ints, the first-day
 * flag, a carrier label for an IMSI, a coarse network type label and the local data directory.
 */
package cn.jj.analytics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {
	
	/**
	 * Keys are IMSI prefixes that getCarrierName matches with startsWith; values are the display
	 * labels it returns.
	 */
	private static final Map<String, String> carrierNames = new HashMap<String, String>(){{
		put("46000", "中国移动");
		put("46002", "中国移动");
		put("46007", "中国移动");
		put("46008", "中国移动");
		put("46001", "中国联通");
		put("46006", "中国联通");
		put("46009", "中国联通");
		put("46003", "中国电信");
		put("46005", "中国电信");
    put("46011", "中国电信");
	}};

	/**
	 * Looks for the interface named wlan0 and formats its hardware address as uppercase hex pairs
	 * joined by colons; for example, bytes 0x0A and 0x1B give "0A:1B". Returns "" when wlan0
	 * reports no address, and null when there is no wlan0 or enumeration throws.
	 */
	private static String getWlanMacAddress() {
    try {
        List<NetworkInterface> interfaces = Collections
                .list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            if (!intf.getName().equalsIgnoreCase("wlan0")) {
                continue;
            }
 
            byte[] mac = intf.getHardwareAddress();
            if (mac == null) {
                return "";
            }
 
            StringBuilder buf = new StringBuilder();
            for (byte aMac : mac) {
                buf.append(String.format("%02X:", aMac));
            }
            // Removes the trailing colon added after the last byte.
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        }
    } catch (Exception ex) {
    }
    return null;
}
  /**
   * Overwritten on every getDeviceId call, so it holds the most recently returned id.
   */
  private static String deviceId = null;
  public static String getDeviceId(Context context) {
    // A stored id always wins, so once saved the id stays the same across launches.
    deviceId = getStoredDeviceId(context);
    if (!TextUtils.isEmpty(deviceId)) {
      return deviceId;
    }

    String imei = getImei(context);
    String mac = getMacAddress(context);
    // The random form, prefixed JA_AND_SDK, is used only when IMEI and MAC are both null or empty.
    // Otherwise the id is JA_AND followed by the MD5 of the IMEI and the MD5 of the upper-cased
    // MAC.
    if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(mac)) {
      deviceId = "JA_AND_SDK" + UUID.randomUUID().toString();
    }else{
      imei = Md5Utils.md5(imei);
      mac = Md5Utils.md5(mac.toUpperCase(Locale.getDefault()));
      deviceId = "JA_AND" + imei + mac;
    }
    // Saving before returning lets the next call read the id back through getStoredDeviceId. If
    // the commit fails, the next call generates a new id.
    saveDeviceId(context, deviceId);
    return deviceId;
  }

  public static String getCarrierName(String imsi) {
    String carrierName = "其他";

    if (!TextUtils.isEmpty(imsi)) {
      // HashMap iteration order is unspecified, but every key is a distinct five-character prefix,
      // so at most one can match. A null or empty IMSI, or no match, keeps the default label.
      for (Map.Entry<String, String> entry : carrierNames.entrySet()) {
        if (imsi.startsWith(entry.getKey())) {
          carrierName = entry.getValue();
          break;
        }
      }
    }

    return carrierName;
  }

  public static boolean hasPermission(Context context, String permission) {
    boolean result = false;

    try {
      boolean flag = true;

      // Before API 23 permissions are granted at install time, so the runtime check is skipped and
      // the method returns true.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          flag = false;
        }
      }

      result = flag;

      // When the permission is denied, logs a hint giving the matching manifest uses-permission
      // entry.
      if (!flag) {
        Log.i("JA.JJDataUtils", "You can fix this by adding the following to your AndroidManifest.xml file:\n"
            + "<uses-permission android:name=\"" + permission + "\" />"
        );
      }
    } catch (Exception e) {
      // Any exception leaves the result false.
      Log.i("JA.JJDataUtils", e.toString());
    }

    return result;
  }

  public static boolean isFirstDay(Context context) {
    // Defaults to true until markNotFirstDay stores false.
    return getPrefs(context).getBoolean("jjdata.first.day", true);
  }

  private static boolean saveDeviceId(Context context, String deviceId) {
    if (TextUtils.isEmpty(deviceId)) {
      return false;
    }
    return getPrefs(context).edit().putString("jjdata.device.id", deviceId).commit();
  }

  public static boolean markNotFirstDay(Context context) {
    return getPrefs(context).edit().putBoolean("jjdata.first.day", false).commit();
  }

  public static boolean isNetworkConnected(Context context) {
    boolean result = false;

    // Without ACCESS_NETWORK_STATE this reports not connected rather than throwing.
    if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
      try {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if ((info != null) && (info.isConnected())) {
          result = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Starts as "" and keeps that value when the lookup throws. tm.getDeviceId may still return
   * null, and getDeviceId above accepts either through TextUtils.isEmpty.
   */
  public static String getImei(Context ctx) {
    String imei = "";

    try {
      TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);

      if (tm != null) {
        imei = tm.getDeviceId();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return imei;
  }

  public static String getMacAddress(Context context) {

		String macAddress = "";
		try {

			if (!hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				return macAddress;
			}
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// When the Wi-Fi manager reports this fixed address, the wlan0 interface address is
			// tried instead. If that yields null, the fixed string is kept.
			if(info != null && "02:00:00:00:00:00".equals(info.getMacAddress())){
	      try {
	        String mac = getWlanMacAddress();
	        if(mac != null){
	          return mac;
	        }
	      }catch (Exception e2) {

	      }
	      macAddress = "02:00:00:00:00:00";
			}else if (info != null && info.getMacAddress() != null)
				macAddress = info.getMacAddress();
		} catch (Exception e) {
		}
		return macAddress;
	}

  /**
   * Reads an int from the manifest meta-data. The result is 0 when the key or the meta-data is
   * missing.
   */
  public static int getPromoteId(Context context) {
    int promoteId = 0;
    Bundle data = getMetaData(context);
    if (data != null) {
      promoteId = data.getInt("cn.jj.sdk.promoteid", 0);
    }
    return promoteId;
  }

  public static int getPackageId(Context context) {
    int packageId = 0;
    Bundle data = getMetaData(context);
    if (data != null) {
      packageId = data.getInt("cn.jj.sdk.packageid", 0);
    }
    return packageId;
  }

  /**
   * 获取数据文件路径
   */
  public static String getDataPath(Context context) {
    boolean flag = true;
    // The jj_analytics_data directory sits under the app's private data dir. "" is returned when
    // it cannot be created, so callers must check for empty.
    String dataPath = context.getApplicationInfo().dataDir + "/jj_analytics_data";

    if (!FileUtils.exists(dataPath)) {
      flag = FileUtils.makeDir(dataPath);
    }

    if (!flag){
      return "";
    } else {
      return dataPath;
    }
  }

  public static String getNetworkType(Context context) {
    if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
      return "NULL";
    }

    ConnectivityManager connectionMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectionMgr != null) {
      NetworkInfo wifiInf = connectionMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // A Wi-Fi network that is connected or connecting takes priority over the cellular type.
      if ((wifiInf != null) && (wifiInf.isConnectedOrConnecting())) {
        return "WIFI";
      }
    }

    TelephonyManager tmanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    // TelephonyManager network type codes are grouped into the labels 2G, 3G and 4G. Any other
    // code, including unknown, falls through to "NULL".
    switch (tmanager.getNetworkType()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return "2G";
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPA:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
        return "3G";
      case TelephonyManager.NETWORK_TYPE_EHRPD:
      case TelephonyManager.NETWORK_TYPE_HSPAP:
        return "3G";
      case TelephonyManager.NETWORK_TYPE_LTE:
        return "4G";
    }

    return "NULL";
  }

  private static SharedPreferences getPrefs(Context context) {
    // The first-day flag and the device id both live in this "jjdata" file.
    return context.getSharedPreferences("jjdata", Context.MODE_PRIVATE);
  }

  private static String getStoredDeviceId(Context context) {
    return getPrefs(context).getString("jjdata.device.id", null);
  }

  private static Bundle getMetaData(Context context) {
    // Stays null when the context is null or the package lookup fails, so the callers fall back to
    // 0.
    Bundle data = null;
    if (context != null) {
      try {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
            context.getPackageName(), PackageManager.GET_META_DATA);
        data = info.metaData;
      } catch (PackageManager.NameNotFoundException e1) {
        e1.printStackTrace();
      }
    }
    return data;
  }

}
