/*
 * Resolves resource names to integer IDs at runtime in the calling context's package, with one
 * wrapper per resource type over getResource.
 */
package cn.jj.sdkcomtools.utils;

import android.content.Context;

/**
 * 这个类的public static函数用来获得应用程序中的各种资源 函数名的意思都比较直接明了，不再重复写注释
 */
public class ResourceUtils {
	public static int getLayout(Context context, String name) {
		return getResource(context, "layout", name);
	}

	public static int getId(Context context, String name) {
		return getResource(context, "id", name);
	}

	public static int getString(Context context, String name) {
		return getResource(context, "string", name);
	}

	public static int getDrawable(Context context, String name) {
		return getResource(context, "drawable", name);
	}

	public static int getRaw(Context context, String name) {
		return getResource(context, "raw", name);
	}
	
	public static int getStyle(Context context, String name) {
		return getResource(context, "style", name);
	}
	
	public static int getDimen(Context context, String name) {
		return getResource(context, "dimen", name);
	}

	/**
	 * getIdentifier looks up name within type in the context's own package, e.g. ("dimen",
	 * "margin") finds R.dimen.margin. 0 means not found, whether the lookup failed or threw.
	 */
	public static int getResource(Context context, String type, String name) {
		int resID = 0;
		try {
			resID = context.getResources().getIdentifier(
					name,
					type,
					context.getPackageName());
		} catch (Exception e) {
		}
		return resID;
	}
}
