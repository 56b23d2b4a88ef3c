package cn.jj.sdkcomtools.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences工具类
 */
public class SharedPrefUtils {
	
	/**
	 * 保存字符串型的值到SharedPreferences文件
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            保存的键
	 * @param value
	 *            保存的值
	 * @return 如否保存成功返回True，否则返回False
	 */
	public static boolean saveStringData(Context context, String fileName, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit().putString(key, value).commit();
	}
	
	/**
	 * 保存布尔型的值到SharedPreferences文件
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            保存的键
	 * @param value
	 *            保存的值
	 * @return 如否保存成功返回True，否则返回False
	 */
	public static boolean saveBooleanData(Context context, String fileName, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * 保存整型的值到SharedPreferences文件
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            保存的键
	 * @param value
	 *            保存的值
	 * @return 如否保存成功返回True，否则返回False
	 */
	public static boolean saveIntegerData(Context context, String fileName, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit().putInt(key, value).commit();
	}
	
	/**
	 * 从SharedPreferences文件中取字符串型的值
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            保存的键
	 * @param defValue
	 *            找不到数据时的默认值
	 * @return 数据不存在则返回默认值
	 */
	public static String getStringData(Context context, String fileName, String key, String defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}
	
	/**
	 * 从SharedPreferences文件中取布尔型的值
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            保存的键
	 * @param defValue
	 *            找不到数据时的默认值
	 * @return 数据不存在则返回默认值
	 */
	public static boolean getBooleanData(Context context, String fileName, String key, boolean defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defValue);
	}
	
	/**
	 * 从SharedPreferences文件中取整型的值
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            保存的键
	 * @param defValue
	 *            找不到数据时的默认值
	 * @return 数据不存在则返回默认值
	 */
	public static int getIntegerData(Context context, String fileName, String key, int defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}
	
	/**
	 * 取出SharedPreferences.Editor,便于一次性修改多个值
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @return SharedPreferences.Editor
	 */
	public static SharedPreferences.Editor getEditor(Context context, String fileName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit();
	}
	
	/**
	 * 清空SharedPreferences文件的所有配置项
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 */
	public static void removeConf(Context context, String fileName) {
		SharedPreferences.Editor conf = getEditor(context, fileName);
		conf.clear();
		conf.commit();
	}
	
	/**
	 * 清空SharedPreferences文件的某个配置项
	 * 
	 * @param context
	 *            应用程序的上下文
	 * @param fileName
	 *            保存的SharedPreferences文件名
	 * @param key
	 *            项目的键
	 */
	public static boolean removeData(Context context, String fileName, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sharedPreferences.edit().remove(key).commit();
	}
	
	/**
	 * 获取指定SharedPreferences文件中所有KV
	 */
	public static Map<String,?> getAllData(Context context, String fileName){
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getAll();
	}
}
