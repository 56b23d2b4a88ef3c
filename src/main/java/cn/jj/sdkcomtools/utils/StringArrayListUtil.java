/*
 * Joins a list of strings into one string with a separator and splits such a string back into a
 * list. Both directions read the shared, mutable curSpt, so a string must be split with the same
 * separator it was joined with.
 */
package cn.jj.sdkcomtools.utils;

import java.util.ArrayList;

public class StringArrayListUtil {
	private static final String SEPARATOR = "<&~#>";
	
	/**
	 * Public and static, so a change through setSeparator or direct assignment affects every later
	 * join and split in the process.
	 */
	public static String curSpt = SEPARATOR;
	
	public static void setSeparator(String separator) {
		curSpt = separator;
	}

	public static String getSeparator() {
		return curSpt;
	}
	
	/**
	 * 字符串ArrayList输出为分隔符连接的字符串
	 * 
	 * @param ArrayList<String> al
	 * @return String
	 */
	public static String arrayToString(ArrayList<String> al) {
		// Stays null for an empty list, so callers get null rather than "".
		String ret = null;
		
		int size = al.size();
		for(int i = 0; i < size; i++) {
			if (i == 0)
			{
				ret = al.get(i);
			}
			else {
				ret += curSpt + al.get(i);
			}
		}
		
		return ret;
	}
	
	/**
	 * 分隔符连接的字符串读取设置到ArrayList
	 * 
	 * @param String str
	 * @return ArrayList
	 */
	public static ArrayList<String> stringToArray(String str) {
		ArrayList<String> al = new ArrayList<String>();
		
		if (strIsEmpty(str)) {
			return al;
		}
		
		// String.split treats curSpt as a regular expression and drops trailing empty strings.
		String[] strArray = str.split(curSpt);
		int size = strArray.length;
		for(int i = 0; i < size; i++) {
			al.add(strArray[i]);
		}
		
		return al;
	}
	
	/**
	 * 判字符串是空
	 * 
	 * @param String str
	 * @return boolean
	 */
	public static boolean strIsEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
