/*
 * Static helpers that read device and network facts from Android system services and java.net:
 * screen metrics and rotation, telephony identifiers, MAC and IP addresses, and the kind of active
 * connection. Most getters catch exceptions and return an empty string or -1 instead of throwing,
 * so callers test for those values rather than catch. The only shared state is the WAN address,
 * which other code supplies through setWanIPAddress and getWanIPAddress hands back. IP text and
 * 32-bit integers convert both ways, with the first octet in the top byte.
 */
package cn.jj.sdkcomtools.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtils {
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 1;
	public static final int ROTATION_180 = 2;
	public static final int ROTATION_270 = 3;
	
	public static final int ORIENTATION_PORTRAIT = 1;		// 肖像
	public static final int ORIENTATION_LANDSCAPE = 2;
	
	/**
	 * These are the classes returned by getNetworkClass. NA means no connected network, and
	 * UNKNOWN means a connected network whose type or mobile subtype is not mapped.
	 */
	public static final int NETWORK_CLASS_NA = 0;
    public static final int NETWORK_CLASS_WIFI = 1;
    public static final int NETWORK_CLASS_2G = 2;
    public static final int NETWORK_CLASS_3G = 3;
    public static final int NETWORK_CLASS_4G = 4;
    public static final int NETWORK_CLASS_UNKNOWN = 100;
    
	public static DisplayMetrics getDisplayMetrics(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * Multiplies by the screen density, so at density 2.0, 16 dp gives 32 px; pxToDp divides to
	 * undo it.
	 */
	public static float dpToPx(DisplayMetrics dm, float dp) {
		return dp * dm.density;
	}
	
	public static float pxToDp(DisplayMetrics dm, float px) {
		return px / dm.density;
	}
	
	/**
	 * Any failure, a missing service or a null number yields the empty string, never null. getIMEI
	 * and getIMSI below follow the same rule.
	 */
	public static String getPhoneNumber(Context ctx) {
		String res = "";
		try {
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String phoneNo = tm.getLine1Number();
				if (phoneNo != null) {
					res = phoneNo;
				}
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	public static String getIMEI(Context ctx) {
		String res = "";
		try {
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			if (id != null) {
				res = id;
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	public static String getIMSI(Context ctx) {
		String res = "";
		try {
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getSubscriberId();
			if (id != null) {
				res = id;
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	public static int getNetworkType(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				return tm.getNetworkType();
			}		
		} catch (Exception e) {
		}
		// -1 stands for a missing service or any exception.
		return -1;
	}
	
	/**
	 * Falls back to reading the wlan0 interface directly when the Wi-Fi service reports the
	 * placeholder value. A null or empty result is turned into the empty string.
	 */
	public static String getMacAddress(Context ctx) {
		try {
			WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String macAddress = info.getMacAddress();
				// Marshmallow 6.0 fix wifi mac address always return "02:00:00:00:00:00"
				if ("02:00:00:00:00:00".equalsIgnoreCase(macAddress)) {
					macAddress = getMacAddrForMarshmallow();
				}
				
				if (StringUtils.isEmpty(macAddress)) {
					macAddress = "";
				}
				return macAddress;
			}
		} catch (Exception e) {
		}
		return "";
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String getMacAddrForMarshmallow() {		
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());	    	
			for (NetworkInterface nif : all) {
				// Only the interface named wlan0 is read. If none exists, the loop ends and the
				// empty string is returned.
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}
					
					StringBuilder macStr = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes two lowercase hex digits plus a colon, and the
						// trailing colon is then removed, giving the form aa:bb:cc:dd:ee:ff.
						macStr.append(String.format("%02x:", b));
					}
					
					if (macStr.length() > 0) {
						macStr.deleteCharAt(macStr.length()-1);
					}
					return macStr.toString();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Strips the colons and parses the rest as hex, so 01:02:03:04:05:06 gives 0x010203040506, and
	 * an empty address gives 0. Six bytes fit in a long, so the parsed value stays positive.
	 */
	public static long getMacAddressToLong(Context ctx) {
		long macLong = 0;
		String macStr = getMacAddress(ctx);
		if (!StringUtils.isEmpty(macStr)) {
			macLong = Long.parseLong(macStr.replace(":", ""), 16);
		}
		return macLong;
	}
	
	/**
	 * Picks the first non-loopback IPv4 address in the order getIpAddresses finds them, or the
	 * empty string when there is none.
	 */
	public static String getLanIPAddress() {
		List<String> ips = getIpAddresses();
		if (ips.size() > 0) {
			return ips.get(0);
		}
		return "";
	}
	
	/**
	 * Input that StringUtils.isEmpty rejects is ignored, so the stored address is never
	 * reset to empty once set.
	 */
	public static void setWanIPAddress(String ip) {
		if (!StringUtils.isEmpty(ip)) {
			wanIPAddr = ip;
		}
	}
	
	public static String getWanIPAddress() {
		return wanIPAddr;
	}
	
	public static List<String> getIpAddresses() {
		List<String> ips = new ArrayList<String>();
		try {			
    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                		enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only non-loopback IPv4 addresses are kept, and IPv6 addresses are skipped. A
                    // SocketException ends the scan and returns whatever was collected so far.
                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
                        ips.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException ex){
        	ex.printStackTrace();
        }
		return ips;
	}
	
	public static int ipStr2Int(String ipAddr) {
		byte[] buf = new byte[4];
		try {
			String[] items = ipAddr.split("\\.");
			buf[0] = (byte) (Integer.parseInt(items[0]) & 0xFF);
			buf[1] = (byte) (Integer.parseInt(items[1]) & 0xFF);
			buf[2] = (byte) (Integer.parseInt(items[2]) & 0xFF);
			buf[3] = (byte) (Integer.parseInt(items[3]) & 0xFF);
		} catch (Exception e) {
			throw new IllegalArgumentException(ipAddr + " is invalid IP");
		}

        return
            ((0xFF & buf[3]) << 0x00) |
            ((0xFF & buf[2]) << 0x08) |
            ((0xFF & buf[1]) << 0x10) |
            ((0xFF & buf[0]) << 0x18);
	}

	/**
	 * Reverses ipStr2Int. Masking each shifted byte with 0xFF undoes the sign extension of >>, so
	 * -1062731510 prints as 192.168.1.10.
	 */
	public static String ipInt2Str(int ipAddr) {
		StringBuilder str = new StringBuilder();
		str.append((ipAddr >> 0x18) & 0x000000FF)
			.append('.')
			.append((ipAddr >> 0x10) & 0x000000FF)
			.append('.')
			.append((ipAddr >> 0x08) & 0x000000FF)
			.append('.')
			.append(ipAddr & 0x000000FF);

		return str.toString();
	}
	
	/**
	 * Whether the permissions the network work needs (internet, network state, Wi-Fi state) are
	 * all granted.
	 */
	public static boolean hasPermission(Context ctx) {
		String[] perms = {android.Manifest.permission.INTERNET,
				android.Manifest.permission.ACCESS_NETWORK_STATE,
				android.Manifest.permission.ACCESS_WIFI_STATE};
		for (String perm : perms) {
			if (ctx.checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNetworkConnected(Context ctx) {
		boolean isAvail = false;
		ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				isAvail = true;
			}
		}
		return isAvail;
	}
	
	/**
	 * Checks in a fixed order: Wi-Fi first, then mobile, then whatever network is active, so a
	 * device connected on both reports TYPE_WIFI. -1 means there is no service or nothing is
	 * connected.
	 */
	public static int getConnectivityType(Context ctx) {
		ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
			if (wifiInfo != null && wifiInfo.isConnected()) {
				return ConnectivityManager.TYPE_WIFI;
			}
			if (mobileInfo != null && mobileInfo.isConnected()) {
				return ConnectivityManager.TYPE_MOBILE;
			}
			if (activeInfo != null && activeInfo.isConnected()) {
				return activeInfo.getType();
			}
		}
		return -1;
	}
	
	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	public static String getProductName() {
		return android.os.Build.PRODUCT;
	}
	
	public static String getModel() {
		return android.os.Build.MODEL;
	}
	
	public static String getOSVersion() {
		return "Android " + android.os.Build.VERSION.RELEASE;		
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getSerialNO() {
		// Build.SERIAL exists only from API 9, so older systems get the empty string.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return "";
		}
		return Build.SERIAL;
	}
	
	/**
	 * Maps the active connection to a class: Wi-Fi, or for mobile the subtype grouped into 2G, 3G
	 * or 4G, with LTE the only 4G subtype. Unmapped subtypes and other connected types give
	 * UNKNOWN, and no connected network gives NA.
	 */
	public static int getNetworkClass(Context context) {
        int networkClass = NETWORK_CLASS_NA;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkClass = NETWORK_CLASS_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = info.getSubtype();
                switch (networkType) {
	                case TelephonyManager.NETWORK_TYPE_GPRS:
	                case TelephonyManager.NETWORK_TYPE_EDGE:
	                case TelephonyManager.NETWORK_TYPE_CDMA:
	                case TelephonyManager.NETWORK_TYPE_1xRTT:
	                case TelephonyManager.NETWORK_TYPE_IDEN:
	                {
	                    networkClass = NETWORK_CLASS_2G;
	                    break;
	                }
	                case TelephonyManager.NETWORK_TYPE_UMTS:
	                case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                case TelephonyManager.NETWORK_TYPE_HSDPA:
	                case TelephonyManager.NETWORK_TYPE_HSUPA:
	                case TelephonyManager.NETWORK_TYPE_HSPA:
	                case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                case TelephonyManager.NETWORK_TYPE_EHRPD:
	                case TelephonyManager.NETWORK_TYPE_HSPAP:
	                {
	                    networkClass = NETWORK_CLASS_3G;
	                    break;
	                }
	                case TelephonyManager.NETWORK_TYPE_LTE:
	                {
	                	networkClass = NETWORK_CLASS_4G;
	                	break;
	                }
	                default: {
	                	networkClass = NETWORK_CLASS_UNKNOWN;
	                }
                }
            } else {
            	networkClass = NETWORK_CLASS_UNKNOWN;
            }
        }
        return networkClass;
	}
	
	/**
	 * Returns one of the Surface rotation values, which match the ROTATION_ constants above.
	 */
	public static int getDeviceRotation(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();		
		return dp.getRotation();
	}
	
	public static int getDeviceOrientation(View v) {
		return v.getResources().getConfiguration().orientation;
	}
	
	/**
	 * Returns the configuration orientation, whose portrait and landscape values equal
	 * ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
	 */
	public static int getDeviceOrientation(Context ctx) {
		return ctx.getResources().getConfiguration().orientation;
	}
	
	/**
	 * Holds the last non-empty address passed to setWanIPAddress. It starts empty, and this class
	 * never fills it itself.
	 */
	private static String wanIPAddr = "";
}
