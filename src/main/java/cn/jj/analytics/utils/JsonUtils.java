/*
 * Static helpers for reading strings, ints and booleans out of JSON text or a JSONObject, building
 * JSON text from key/value pairs, turning a string map into a JSONObject and JSON text into a
 * string map, and copying all keys from one JSONObject into another. Parsing and lookup failures
 * are swallowed, and the fallback value is returned instead; stack traces are printed only while
 * debug is set.
 */
package cn.jj.analytics.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jj.util.model.KeyValuePair;

public class JsonUtils {

    /**
     * Global switch shared by every helper here, except copyJson, which always prints its stack
     * trace.
     */
    public static boolean debug = false;

    private static boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns defValue when jsonStr is null or empty, when it is not a JSON object, or when
     * optString falls back to it.
     */
    public static String parseOptString(String jsonStr, String key, String defValue) {
        String value = defValue;
        if (!isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                value = optString(json, key, defValue);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /** Like parseOptString; a value stored as a string ("1") is read as its number. */
    public static int parseOptInt(String jsonStr, String key, int defValue) {
        JSONObject json = parse(jsonStr);
        return json == null ? defValue : json.optInt(key, defValue);
    }

    /** Like parseOptString; a value stored as the string "true" or "false" is read as a boolean. */
    public static boolean parseOptBoolean(String jsonStr, String key, boolean defValue) {
        JSONObject json = parse(jsonStr);
        return json == null ? defValue : json.optBoolean(key, defValue);
    }

    /** Every key of a JSON object as a string value; bad or empty text gives an empty map. */
    public static Map<String, String> toMap(String jsonStr) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject json = parse(jsonStr);
        if (json != null) {
            Iterator<String> ite = json.keys();
            while (ite.hasNext()) {
                String key = ite.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /** JSON object text holding one key; a null value leaves the object empty. */
    public static String pairToJson(String key, String value) {
        return toJson(KeyValuePair.create(key, value));
    }

    /** JSON object text holding each pair in turn. */
    public static String toJson(KeyValuePair... pairs) {
        JSONObject json = new JSONObject();
        for (KeyValuePair pair : pairs) {
            try {
                json.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }

    private static JSONObject parse(String jsonStr) {
        if (!isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A null object, an empty key, or a missing key all yield defValue, because getString throws
     * JSONException for a missing key and that exception is caught.
     */
    public static String optString(JSONObject json, String key, String defValue) {
        String value = defValue;
        if (json != null && !isEmpty(key)) {
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Map to json, only string value map support
     */
    public static JSONObject toJsonObject(Map<String, String> map) {
        // Null or empty input returns null rather than an empty object, so callers must check for
        // null. If put fails partway, the keys written so far are kept.
        JSONObject json = null;
        if (map != null && !map.isEmpty()) {
            json = new JSONObject();
            try {
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = map.get(key);
                    json.put(key, value);
                }
            } catch (JSONException e) {
                if (debug) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Both objects must be non-null. Keys that already exist in dstJSON are overwritten with
     * srcJSON's values, and keys found only in dstJSON are left alone.
     */
    public static void copyJson(JSONObject srcJSON, JSONObject dstJSON) {
        try {
            Iterator<String> ite = srcJSON.keys();
            while (ite.hasNext()) {
                String key = ite.next();
                Object value = srcJSON.get(key);
                dstJSON.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
