/*
 * A static facade that forwards each call to one shared AnalyticsTracker. init must run first,
 * because every other method dereferences delegate without a null check. Several methods forward
 * to differently named tracker calls. For example, enterGamePage calls reportGameLoad and
 * onUpgradeStart calls reportUpgradeStart.
 */
package cn.jj.analytics;

import android.content.Context;

import cn.jj.analytics.events.AnalyticsTracker;

import java.util.Map;

public class JJAnalyticsSDK {

    private static AnalyticsTracker delegate = null;

    /**
     * 初始化分析SDK
     */
    public static void init(Context context, int productId, String channel) {
        // Only the first init creates the tracker; later calls with a different productId or
        // channel are ignored.
        if (null == delegate)
            delegate = AnalyticsTracker.getInstance(context, productId, channel);
    }

    /**
     * 启用Umeng
     */
    public static void enableUMeng(String appKey) { delegate.enableUMeng(appKey); }

    /**
     * 设置是否打印日志
     */
    public static void setLogEnabled(boolean enabled) { delegate.setLogEnabled(enabled); }

    /**
     * 设置发送数据的延时周期
     */
    public static void setSendDataInterval(int waitTimeInMin) { delegate.setUploadInterval(waitTimeInMin); }

    /**
     * 设置是否仅在Wifi状态下发送数据
     */
    public static void setSendDataOnlyWifi(boolean onlyWifi) { delegate.setSendDataOnlyWifi(onlyWifi); }

    /**
     * 进入登录界面数据统计
     */
    public static void enterLoginPage() { delegate.onEnterLoginPage(); }

    /**
     * 用户登录统计
     */
    public static void userLogin(String userId) { delegate.onLogin(userId); }

    /**
     * 用户注销统计
     */
    public static void userLogout() { delegate.onLogout(); }

    /**
     * 进入游戏统计
     */
    public static void enterGamePage(int gameId) { delegate.reportGameLoad(gameId); }

    /**
     * 升级统计开始
     */
    public static void onUpgradeStart() {
        // Paired with onUpgradeEnd: reportUpgradeStart runs first, then reportUpgrade receives the old
        // and new version numbers.
        delegate.reportUpgradeStart();
    }

    /**
     * 升级统计结束
     * @param oldVer 旧的版本号
     * @param newVer 新的版本号
     */
    public static void onUpgradeEnd(int oldVer, int newVer) {
        delegate.reportUpgrade(oldVer, newVer);
    }

    /**
     * 事件统计，例如按钮、点击等
     * @param id 事件ID
     */
    public static void event(Context ctx, String id) { delegate.onEvent(ctx, id); }

    /**
     * 事件统计，对事件值进行统计
     * @param id 事件ID
     * @param value 事件值
     */
    public static void event(Context ctx, String id, String value) {
        // Same event path as the id-only overload, with a single value attached.
        delegate.onEventWithValue(ctx, id, value);
    }

    /**
     * 事件统计，对事件设定属性
     * @param id 事件ID
     * @param valueMap 属性设定
     */
    public static void event(Context ctx, String id, Map<String, String> valueMap) {
        // The attribute map is passed through as given.
        delegate.onEventWithMap(ctx, id, valueMap);
    }

    /**
     * 记录当前Activity的Pause状态
     */
    public static void onPause(Context ctx) {
        // Pass the current Activity's context, paired with onResume below.
        delegate.onPause(ctx);
    }

    /**
     * 记录当前Activity的Resume状态
     */
    public static void onResume(Context ctx) {
        delegate.onResume(ctx);
    }

}
