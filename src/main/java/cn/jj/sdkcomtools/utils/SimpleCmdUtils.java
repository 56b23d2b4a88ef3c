/*
 * Builds and parses flat command strings of the form name=value;name=value;. parseCommand and the
 * createCommand overloads fix ";" and "=" and delegate to parseParams and createParams, which
 * accept any separators. A parsed command is a Map, and a built one ends with a trailing
 * separator.
 */
package cn.jj.sdkcomtools.utils;

import cn.jj.util.model.KeyValuePair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 简单指令的构造和解析辅助方法
 * 
 * 指令格式：Name=Value;
 * 指令格式等效于Map<String,String>结构
 */

public class SimpleCmdUtils {
    /**
     * 解析当前事件的命令字符串，当前为Name=Value;格式
     * 
     * @param cmd
     *            命令字符串
     * @return 如果解析不是正确的Name=Value;格式，则返回null
     */
    public static Map<String, String> parseCommand(String cmd) {
        return parseParams(cmd, ";", "=");
    }

    /**
     * 判断给定的命令字符串是否是想要的命令
     * 
     * @param cmd
     *            命令字符串
     * @param wantCmd
     *            想要的命令名称
     * @return 如果命令字符串包含想要的命令名称返回true，否则返回false
     */
    public static boolean isCommand(String cmd, String wantCmd) {
        // A plain substring test, so "login=1;" matches a wanted name of "log" as well as "login".
        return cmd != null && wantCmd != null && cmd.contains(wantCmd);
    }

    public static String createCommand (Map<String, String> params) {
        return createParams(params, ";", "=");
    }
    
    public static String createCommand (KeyValuePair... params) {
        return createParams(";", "=", params);
    }
    
    /**
     * Wraps the single pair in an array to reuse the varargs builder.
     */
    public static String createCommand (KeyValuePair param) {
        KeyValuePair[] params = new KeyValuePair[1];
        params[0] = param;
        return createCommand(params);
    }
    
    public static Map<String, String> parseParams(String paramText, String interval, String valSprt) {
        // Null or empty text or separators give null, not an empty map.
        if (StringUtils.isEmpty(paramText)
                || StringUtils.isEmpty(interval)
                || StringUtils.isEmpty(valSprt)) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();

        // split treats interval as a regular expression. Example: "a=1;b=x=y;=z;c" gives {a=1,
        // b=x=y}. The value is everything after the first separator, a field that starts with the
        // separator or lacks it is dropped, and a repeated name keeps its last value.
        String[] fields = paramText.split(interval);
        if (fields != null) {
            for (String field : fields) {
                int sprt = field.indexOf(valSprt);
                if (sprt > 0) {
                    String name = field.substring(0, sprt);
                    String val = field.substring(sprt + valSprt.length());
                    params.put(name, val);
                }
            }
        }
        return params;
    }

    public static String createParams(Map<String, String> params, String interval, String valSprt) {
        if(params == null || StringUtils.isEmpty(interval) || StringUtils.isEmpty(valSprt))
        {
            return null;
        }
        // Each pair is appended followed by interval, e.g. {a=1} gives "a=1;". Order follows the
        // map's key iteration, and an empty map gives "".
        String res = "";
        Set<String> keys = params.keySet();
        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {
            String key = i.next();
            String val = params.get(key);
            res += key;
            res += valSprt;
            res += val;
            res += interval;
        }
        return res; 
    }
    
    public static String createParams(String interval, String valSprt, KeyValuePair... params)
    {
        if(StringUtils.isEmpty(interval) || StringUtils.isEmpty(valSprt))
        {
            return null;
        }
        String res = "";
        // A null varargs array gives ""; each pair is written as key, separator, value, interval,
        // in argument order.
        if(params != null)
        {        
            for(KeyValuePair pair : params){
                res += pair.getKey();
                res += valSprt;
                res += pair.getValue(); 
                res += interval;
            }
         }
        return res;
    }
    
    /**
     * Returns the stored value even if it is null, as long as the key is present; defVal is used
     * only for a null map or a missing key.
     */
    public static String getMapValue(Map<String, String> params, String key, String defVal)
    {
        if (params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return defVal;
    }
}
