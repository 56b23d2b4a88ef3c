/*
 * Holds per-application analytics settings and session state, one instance per application
 * context, and builds the data written with each event. The messages class creates it through
 * createInstance and then fills in the session id, upload URL, client IP and enabled flag from the
 * controller response, while getInstance only looks an instance up. getCommonParams gathers app,
 * OS, screen, carrier, device and network values once and caches them, and buildEvent stamps each
 * event with the current session id, uid and time.
 */
package cn.jj.analytics.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.jj.analytics.utils.DeviceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds configuration state.
 * !!!!! 调用 createInstance()/getInstance()来获取对象, 不要直接调用 AnalyticsConfig() 作成对象 !!!!!
 */
public class AnalyticsConfig {

    private static final String LOG_TAG = "JA.JJDataAPI";
    private static final String SDK_VERSION = "1.1.0";

    private final Context context;
    private boolean enabled;//是否允许/不允许上传数据（只是内存变量)
    private boolean logEnabled;//是否输出日志
    private String sessionId;
    private String uploadUrl;
    private String clientIp;
    private String channel;//渠道号。由游戏自己指定
    private String uid;
    private int appId;
    /**
     * Stays null until getCommonParams first builds it.
     */
    private Map<String, String> paramsCache;

    /*package*/ AnalyticsConfig(final Context context, int appId, String channel) {
        this.context = context;
        // Starts true so addData accepts events before the config arrives; the shown config
        // handling only ever sets it to true.
        this.enabled = true;//默认允许上传数据
        this.logEnabled = false;//默认不输出日志
        this.sessionId = "";
        this.uploadUrl = "";
        this.clientIp = "";
        this.channel = channel;
        this.uid = "";
        this.appId = appId;
        this.paramsCache = null;
    }

    /**
     * 每个 Context实例 对应一个 AnalyticsConfig实例
     * 注意 AnalyticsConfig 实例里引用了context, 如果 context 是 Activity 的话很容易造成内存泄露, 所以
     * 这里取 ApplicationContext
     */
    public static AnalyticsConfig getInstance(Context context) {
        // A null context returns null here instead of throwing.
        if (context == null) {
            return null;
        }
        synchronized (instances) {
            Context appContext = context.getApplicationContext();
            // Returns null until createInstance has run for this application context.
            return instances.get(appContext);
        }
    }

    public static AnalyticsConfig createInstance(Context context, int appId, String channel) {
        if (context == null) {
            return null;
        }
        synchronized (instances) {
            Context appContext = context.getApplicationContext();
            AnalyticsConfig ret = instances.get(appContext);
            // An existing instance is returned as is; appId and channel from later calls are
            // ignored.
            if (ret == null) {
                ret = new AnalyticsConfig(appContext, appId, channel);
                instances.put(appContext, ret);
            }
            return ret;
        }
    }

    public void setUploadUrl(String url) {
        uploadUrl = url;
    }

    /**
     * 控制是否允许/禁止当前会话的数据上传（只是设置到内存变量，并不保存)
     * @param e true - 允许上传, false - 禁止上传
     */
    public void setEnabled(boolean e) {
        enabled = e;
    }

    /**
     * 是否允许数据上传
     * @return true - 允许上传, false - 禁止上传
     */
    public boolean isEnabled() {
        return enabled;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * 用于设置用户id的方法
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLogEnabled(boolean e) {
        logEnabled = e;
    }

    public int getAppId() {
        return appId;
    }

    public void setSessionId(String id) {
        sessionId = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setClientIp(String ip) {
        clientIp = ip;
    }

    /**
     * 获取通用属性
     */
    public Map<String, String> getCommonParams() {
        //如果已经存在paramsCache就直接返回
        if (paramsCache != null && !paramsCache.isEmpty()) {
            // Once built, the cached map is returned, so values read at build time, such as
            // clientIp and network type, keep what they held at the first call; an empty cache is
            // rebuilt.
            return paramsCache;
        }
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("app_id", String.valueOf(appId)); //应用/产品
        ret.put("app_channel", channel == null ? "" : channel);  //渠道号。由游戏自己指定
        ret.put("sdk_version", SDK_VERSION); //SDK版本号
        ret.put("os_name", "Android"); //操作系统名称
        ret.put("os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE); //操作系统版本号
        ret.put("manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER); //硬件制造商
        ret.put("model", TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim()); //设备型号
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails, app_version is left out instead of being empty.
            ret.put("app_version", info.versionName); //应用版本号
        } catch (Exception e) {
            Log.i(LOG_TAG, "Exception getting app version name", e);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ret.put("screen_height", String.valueOf(dm.heightPixels)); //屏幕高度
        ret.put("screen_width", String.valueOf(dm.widthPixels)); //屏幕宽度

        //适配全面屏分辨率
        try {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // On API 17 and above the real display height replaces the metrics height, which can
            // leave out system bars; the width stays from DisplayMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point outPoint = new Point();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getRealSize(outPoint);
                    ret.put("screen_height", String.valueOf(outPoint.y));//屏幕高度
                }
            }
        } catch (Exception e) {
            ret.put("screen_height", String.valueOf(dm.heightPixels));//屏幕高度
        }

        //运营商
        if (DeviceUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String imsi = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(imsi)) {
                        ret.put("carrier", DeviceUtils.getCarrierName(imsi));//运营商
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String deviceID = DeviceUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceID)) {
            ret.put("device_id", deviceID);//设备唯一ID
        }
        ret.put("imei", DeviceUtils.getImei(context)); //国际移动设备识别码

        String mac = DeviceUtils.getMacAddress(context);
        ret.put("mac_addr", mac);//设备Wi-Fi MAC地址
        ret.put("package_id", String.valueOf(DeviceUtils.getPackageId(context)));
        ret.put("promote_id", String.valueOf(DeviceUtils.getPromoteId(context)));
        ret.put("network", DeviceUtils.getNetworkType(context));//网络类型
        ret.put("ip", clientIp);
        // Stored unmodifiable, so callers get a read-only view of the same map.
        paramsCache = Collections.unmodifiableMap(ret);
        return paramsCache;
    }

    /**
     * 构建上传事件对象
     */
    public JSONObject buildEvent(String category) {
        JSONObject JAProps = new JSONObject();
        try {
            // sessionId is read at build time, so an event built before the config arrives carries
            // an empty id, which addDataToFile later replaces.
            JAProps.put("session_id", sessionId);
            JAProps.put("uid", uid);
            // Seconds since the epoch, from milliseconds divided by 1000 and cast to int.
            JAProps.put("ts", (int)(System.currentTimeMillis() / 1000L));
            JAProps.put("operation", category);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JAProps;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * AnalyticsConfig 对象容器(一个Context对应一个AnalyticsConfig对象)
     */
    private static final Map<Context, AnalyticsConfig> instances = new HashMap<Context, AnalyticsConfig>();

}
