/*
 * Positions an Activity's window below a top margin given in dp and tests whether a screen point
 * lies inside a view. setFloatWindowHeight turns a wanted height into the matching margin and
 * delegates to setFloatWindowMarginTop.
 */
package cn.jj.sdkcomtools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils 
{
	public static int setFloatWindowMarginTop(Activity base, int marginTop)
	{
		DisplayMetrics dm = DeviceUtils.getDisplayMetrics(base);
		int marginTopinDx = (int) DeviceUtils.dpToPx(dm, marginTop);
		
		Window wnd = base.getWindow();
		WindowManager.LayoutParams layoutParams = wnd.getAttributes();
		// The window spans the full width and the remaining height, so it fills the screen from
		// the margin to the bottom; the returned margin is in pixels.
		layoutParams.y = marginTopinDx;
		layoutParams.width = dm.widthPixels;
		layoutParams.height = dm.heightPixels - marginTopinDx;
		wnd.setAttributes(layoutParams);
		
		return marginTopinDx;
	}
	
	public static int setFloatWindowHeight(Activity base, int height)
	{
		DisplayMetrics dm = DeviceUtils.getDisplayMetrics(base);
		// Screen height in dp minus the wanted height gives the top margin; e.g. a 640 dp screen
		// and height 400 give a margin of 240.
		int marginTop = (int) (DeviceUtils.pxToDp(dm, dm.heightPixels) - height);
		return setFloatWindowMarginTop(base, marginTop);
	}
	
	public static boolean isPointInView(int posX, int posY, View view)
	{
		boolean result = false; 
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
		    int startX = location[0];
		    int startY = location[1];
		    int width = view.getWidth();
		    int height = view.getHeight();
		    
		    // Strict comparisons exclude points on the view's edges; coordinates are
		    // screen-absolute, matching getLocationOnScreen.
		    result = (posX > startX && posX < startX + width && 
		    		posY > startY && posY < startY + height);
		}
	    
	    return result;
	}
}
