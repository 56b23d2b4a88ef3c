/*
 * Static helpers over PackageManager and ActivityManager for launching, installing and inspecting
 * packages, reading manifest meta-data, and querying running tasks and processes. Launch requests
 * end in the six-argument launchPackage. It builds an explicit MAIN/LAUNCHER intent and starts it
 * only if the system can resolve it. The package-only overload first finds a launcher class name
 * and then calls it. Lookups return null, an empty string or a caller-supplied default instead of
 * throwing, with exceptions printed or swallowed. The meta-data readers build on
 * getActivityMetaData, and isPackageInstalled builds on getPackageInfo.
 */
package cn.jj.sdkcomtools.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 对包的一些操作，如安装包，启动包等
 */

public class PackageUtils {
	/**
	 * 启动一个包
	 * 
	 * @param ctx
	 *            Context
	 * @param pkg
	 *            要启动包的包名
	 * @param cls
	 *            要启动包的主Activity的全名，包名.类名
	 */
	public static void launchPackage(Context ctx, String pkg, String cls) {
		// Delegates with no extra and flags 0, so no flags are added to the intent.
		launchPackage(ctx, pkg, cls, null, null, 0);
	}

	/**
	 * 启动一个包
	 * 
	 * @param ctx
	 *            Context
	 * @param pkg
	 *            要启动包的包名
	 * @param cls
	 *            要启动包的主Activity的全名，包名.类名
	 * @param extra_key
	 *            传给要启动包的参数1名称
	 * @param extra_value
	 *            传给要启动包的参数1值
	 */
	public static void launchPackage(Context ctx, String pkg, String cls,
			String extra_key, String extra_value) {
		launchPackage(ctx, pkg, cls, extra_key, extra_value, 0);
	}

	/**
	 * 启动一个包
	 * 
	 * @param ctx
	 *            Context
	 * @param pkg
	 *            要启动包的包名
	 * @param cls
	 *            要启动包的主Activity的全名，包名.类名
	 * @param extra_key
	 *            传给要启动包的参数1名称
	 * @param extra_value
	 *            传给要启动包的参数1值
	 * @param flags
	 *            启动标志
	 */
	public static void launchPackage(Context ctx, String pkg, String cls,
			String extra_key, String extra_value, int flags) {
		// A null package or class returns silently without starting anything.
		if (pkg == null || cls == null) {
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// A flags value of 0 means none are added; any other value, e.g.
			// FLAG_ACTIVITY_NEW_TASK, is OR-ed into the intent's flags.
			if (flags != 0) {
				intent.addFlags(flags);
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(pkg, cls);
			intent.setComponent(cn);
			// Resolving first with MATCH_DEFAULT_ONLY means an uninstalled package or unknown
			// class skips the launch quietly rather than reaching startActivity.
			ResolveInfo ar = ctx.getPackageManager().resolveActivity(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (ar != null) {
				// The extra is attached only when both key and value are non-empty as judged by
				// StringUtils.isEmpty; if either is missing the pair is dropped and the launch
				// still happens.
				if (!StringUtils.isEmpty(extra_key)
						&& !StringUtils.isEmpty(extra_value)) {
					intent.putExtra(extra_key, extra_value);
				}
				ctx.startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure, including one thrown by startActivity, is printed and the method
			// returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * 根据包名尝试启动应用程序，启动其第一个Launcher Activity
	 * 
	 * @param pkg
	 *            包的包名
	 * @param extra_key
	 *            传给要启动包的参数1名称
	 * @param extra_value
	 *            传给要启动包的参数1值
	 * @param flags
	 *            启动标志
	 */
	public static void launchPackage(Context ctx, String pkg,
			String extra_key, String extra_value,
			int flags) {
		// If getPackageInfo fails, for example because the package is not installed, pi stays null
		// and nothing is launched.
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(pkg,
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pi != null) {
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);

			// Lists the activities in that package with MAIN and LAUNCHER. Only the first result
			// is used, so a package with several launcher entries starts whichever one the
			// PackageManager returns first.
			List<ResolveInfo> apps = ctx.getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

			Iterator<ResolveInfo> iter = apps.iterator();

			if (iter.hasNext()) {
				ResolveInfo ri = iter.next();
				if (ri != null) {
					String className = ri.activityInfo.name;
					// Re-enters the six-argument overload, which repeats the resolve check before
					// starting.
					launchPackage(ctx, pkg, className, extra_key, extra_value, flags);
				}
			}

		}
	}

	/**
	 * 安装一个包
	 * 
	 * @param ctx
	 *            Context
	 * @param pkgPath
	 *            要安装包的完整路径
	 */

	public static void installPackage(Context ctx, String pkgPath) {
		// Opens the archive at pkgPath through an ACTION_VIEW intent with the package-archive MIME
		// type; whatever activity handles that type performs the install.
		Uri data = Uri.fromFile(new File(pkgPath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(data, "application/vnd.android.package-archive");

		// NEW_TASK lets this be called from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 检测某个包是否安装
	 * 
	 * @param ctx
	 *            Context
	 * @param pkgName
	 *            包名
	 * @return 安装返回true，否则返回false
	 */
	public static boolean isPackageInstalled(Context ctx, String pkgName) {
		// Installed means getPackageInfo found a match, so the same case-insensitive comparison
		// applies.
		PackageInfo pi = getPackageInfo(ctx, pkgName);
		return (pi != null);
	}
	
	/**
	 * 得到包的PackageInfo，如果没有安装则为null
	 * @param ctx Context
	 * @param pkgName 包名
	 * @return 包的PackageInfo，如果没有安装则为null
	 */
	public static PackageInfo getPackageInfo(Context ctx, String pkgName) {
		PackageInfo result = null;
		// Scans every installed package instead of asking for one by name. The match ignores case,
		// so "Com.Example" finds "com.example", and the first match wins; a null pkgName matches
		// nothing and gives null.
		List<PackageInfo> infos = ctx.getPackageManager()
				.getInstalledPackages(0);

		for (PackageInfo info : infos) {
			if (info.packageName.equalsIgnoreCase(pkgName)) {
				result = info;
				break;
			}
		}

		return result;
	}

	/**
	 * 根据一个Action，查询符合条件的activity信息
	 * 
	 * @param ctx
	 *            Context
	 * @param actionName
	 *            要查询的Action名
	 * @return 如果有符合条件的activity则返回其ActivityInfo，否则为null
	 */
	public static ActivityInfo queryActivityInfo(Context ctx, String actionName) {
		ActivityInfo res = null;

		// Implicit intent carrying only the action. MATCH_DEFAULT_ONLY keeps the activities that
		// accept the DEFAULT category, and the first of them is returned.
		Intent intent = new Intent(actionName);
		List<ResolveInfo> infos = ctx.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (infos != null && !infos.isEmpty()) {
			res = infos.get(0).activityInfo;
		}

		return res;
	}

	/**
	 * 根据一个Action，查询符合条件的service信息
	 * 
	 * @param ctx
	 *            Context
	 * @param actionName
	 *            要查询的Action名
	 * @return 如果有符合条件的service则返回其ServiceInfo，否则为null
	 */
	public static ServiceInfo queryServiceInfo(Context ctx, String actionName) {
		ServiceInfo res = null;

		Intent intent = new Intent(actionName);
		PackageManager pkgMrg = ctx.getPackageManager();
		List<ResolveInfo> infos = pkgMrg
				.queryIntentServices(intent, 0);
		if (infos != null && !infos.isEmpty()) {
			res = infos.get(0).serviceInfo;
		}

		return res;
	}
	
	/**
	 * 获取整个应用程序的MetaData信息
	 * @return 整个应用程序的MetaData信息，如果无此信息则返回null
	 */
	public static Bundle getApplicationMetaData(Context context) {
		ApplicationInfo info = null;
		if (context != null) {
			try {
				// Reads the calling package's application-level meta-data. A null context, a
				// failed lookup or an application with no meta-data all yield null.
				info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return (info != null) ? info.metaData : null;
	}

	/**
	 * 通过PackageManager获取Activity的meta data
	 */
	public static Bundle getActivityMetaData(Activity activity) {

		ActivityInfo info = null;
		PackageManager pm = activity.getPackageManager();
		try {
			// Asks for this activity's own manifest entry with GET_META_DATA; a failed lookup is
			// ignored and gives null.
			info = pm.getActivityInfo(activity.getComponentName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {

		}

		return (info != null) ? info.metaData : null;
	}

	/**
	 * Returns the string under key from the activity's meta-data, or defValue when there is no
	 * meta-data or no such key.
	 */
	public static String getActivityMetaDataString(Activity activity, String key,
			String defValue) {
		Bundle b = getActivityMetaData(activity);
		if (b != null) {
			return b.getString(key, defValue);
		} else {
			return defValue;
		}
	}

	/**
	 * Same as the string form; Bundle.getInt also gives defValue when the key holds a non-int
	 * value.
	 */
	public static int getActivityMetaDataInt(Activity activity, String key,
			int defValue) {
		Bundle b = getActivityMetaData(activity);
		if (b != null) {
			return b.getInt(key, defValue);
		} else {
			return defValue;
		}
	}
	
	@SuppressWarnings("deprecation")
	public static ComponentName getTopActivity(Context ctx) {
		ComponentName res = null;

		try {
			ActivityManager am = (ActivityManager) (ctx
					.getSystemService(Context.ACTIVITY_SERVICE));
			// Looks only at the single most recent running task; any exception leaves the result
			// null.
			List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
			if (rti != null && !rti.isEmpty()) {
				res = rti.get(0).topActivity;
			}
		} catch (Exception e) {

		}
		return res;
	}

	/** 获取当前活动应用Activity描述 */
	@SuppressWarnings("deprecation")
	public static String getTopPackageDesc(Context context) {
		String result = "";
		try {

			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Examines only the newest recent task, including tasks excluded from recents. The
			// result is its base intent's toString(), or "" when there is no task or base intent
			// or when an exception occurs.
			List<ActivityManager.RecentTaskInfo> recentTaskInfo = am
					.getRecentTasks(1, ActivityManager.RECENT_WITH_EXCLUDED);
			if (recentTaskInfo != null && !recentTaskInfo.isEmpty()) {
				ActivityManager.RecentTaskInfo info = recentTaskInfo.get(0);

				if (info.baseIntent != null) {
					result = info.baseIntent.toString();
				}
			}

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * 检测某进程是否处于前台
	 * 
	 * @param context
	 *            Context
	 * @param processName
	 *            进程名
	 * @return 是否处于前台
	 */
	public static boolean isProcessForeground(Context context, String processName) {
		boolean ret = false;
		try {
			ActivityManager activityManager = (ActivityManager) (context
					.getSystemService(android.content.Context.ACTIVITY_SERVICE));

			List<RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			// A process counts as foreground only on an exact name match with
			// IMPORTANCE_FOREGROUND; a null process list or any exception gives false.
			for (RunningAppProcessInfo appProcInfo : appProcesses) {
				if (appProcInfo.processName.equals(processName)
						&& appProcInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					ret = true;
					break;
				}
			}
		} catch (Exception e) {

		}

		return ret;
	}
	
	/**
	 * 得到当前包的PackageInfo
	 * @param context Context
	 * @return 当前包的PackageInfo
	 */
	public static PackageInfo getCurrentPackageInfo(Context context) {
		  
		PackageManager pm = context.getPackageManager();   
		PackageInfo pi = null;
		try {
			// Returns null, after printing the error, if the app's own package cannot be found.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} 
		return pi;
	}
	
	/**
	 * 得到当前包的版本号
	 * @param context Context
	 * @return 当前包的版本号
	 */
	public static String getCurrentPackageVersion(Context context) {
		// An empty string when the package info is unavailable; versionName itself may still be
		// null.
		String version = "";
		PackageInfo pi = getCurrentPackageInfo(context);
		if(pi != null){
			version = getCurrentPackageInfo(context).versionName;   
		}
		return version;
	}
	
	public static String getSharedPreferencesPath(Context context, String spName)
	{
		String path = "";
		if (context != null) {
			// Builds the conventional SharedPreferences file location, e.g. dataDir +
			// "/shared_prefs/settings.xml" for spName "settings". A null context gives "", and the
			// file's existence is not checked.
			path = context.getApplicationInfo().dataDir;
			path += "/shared_prefs/";
			path += spName;
			path += ".xml";
		}
		
		return path;
	}
	
	public static void lauchUrl(Context context, String url) { 
	    // Opens the parsed URL with ACTION_VIEW. Unlike installPackage, no NEW_TASK flag is added
	    // and exceptions reach the caller.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
	    context.startActivity(intent); 
	}
}
