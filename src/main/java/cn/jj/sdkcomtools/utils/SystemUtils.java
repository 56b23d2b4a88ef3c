/*
 * Android helpers for time, window sizing and process info. scaleWindow sizes a window from the
 * display metrics returned by DeviceUtils.getDisplayMetrics. The timeToDate overloads each build a
 * pattern and share one private converter that reads the input as epoch seconds.
 */
package cn.jj.sdkcomtools.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {

	/**
	 * 获取系统当前时间整型(精确到秒)
	 * 
	 * @return int
	 */
	public static int currentTimeSeconds() {
		// Integer division drops the milliseconds; the int cast holds the value while epoch
		// seconds fit in 32 bits.
		return (int)(System.currentTimeMillis() / 1000);
	}

	public static void scaleWindow(Activity activity, float scaleW, float scaleH)
	{
		// Uses the Activity's own window and takes the shorter screen side as the reference.
		scaleWindow(activity, activity.getWindow(), scaleW, scaleH, true);
	}
	
	public static void scaleWindow(Context base, Window wnd, float scaleW, float scaleH, boolean referInHeight)
	{
		DisplayMetrics dm = DeviceUtils.getDisplayMetrics(base);
		// Taking min and max keeps the reference the same in either orientation. Both window
		// dimensions scale from one reference, so on a 1080x1920 display scaleW 0.8 gives a width
		// of 864 px, or 1536 px with referInHeight false.
		int height = Math.min(dm.widthPixels, dm.heightPixels);
		int width = Math.max(dm.widthPixels, dm.heightPixels);
		if (!referInHeight) {
			height = width;
		}
		
		WindowManager.LayoutParams layoutParams = wnd.getAttributes();
		// A scale outside 0.1..2.0 leaves that dimension at its current value.
		if (scaleW >= 0.1f && scaleW <= 2.0f) {
			layoutParams.width = (int)(height * scaleW);
		}
		
		if (scaleH >= 0.1f && scaleH <= 2.0f) {
			layoutParams.height = (int)(height * scaleH);
		}
		
		wnd.setAttributes(layoutParams);
	}
	
	/**
	 * activity限制在窗口内, 不支持此FEATURE时忽略
	 * 
	 * @param activity 
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void disableFinishOnTouchOutside(Activity activity) {
		// setFinishOnTouchOutside exists only from API 11, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.setFinishOnTouchOutside(false);
		}
	}
	
	public static int getProcessPid()
	{
		return android.os.Process.myPid();
	}
	
	public static WindowManager getWindowManager(Context ctx) {
		WindowManager winMgr = null;
		
		try {
			// Returns null when the service lookup throws.
			winMgr = (WindowManager) ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return winMgr;
	}
	
	private static String timeToDate(String time, SimpleDateFormat sdf) {
		// Long.valueOf throws NumberFormatException for non-numeric input; the value is seconds
		// and is multiplied by 1000 for Date.
		long l_time = Long.valueOf(time); 
		return sdf.format(new Date(1000L * l_time)); 
	}
	
	public static String timeToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.getDefault()); 
		return timeToDate(time, sdf); 
	}
	
	public static String timeToDate_Slash(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()); 
		return timeToDate(time, sdf); 
	}
}
