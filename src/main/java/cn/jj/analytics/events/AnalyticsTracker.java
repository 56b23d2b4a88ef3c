/*
 * Records app events into two sinks: each public method forwards to MobclickAgent only while the
 * core reports it enabled, then builds a JSON event through AnalyticsConfig.buildEvent and queues
 * it on the AnalyticsMessages core with addData. One shared instance is created on the first
 * getInstance call, and that call also obtains the core and runs requestConfig. Later calls return
 * the same instance. Login and logout call setUid before building their event, and this order must
 * be kept.
 */
package cn.jj.analytics.events;

import android.content.Context;
import android.text.TextUtils;

import cn.jj.analytics.core.AnalyticsConfig;
import cn.jj.analytics.core.AnalyticsMessages;
import cn.jj.analytics.utils.JsonUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {
  /**
   * Set on the first getInstance call. The constructor is package-private, so callers in other
   * packages must obtain the tracker through getInstance.
   */
  private static AnalyticsTracker instance = null;
  private final Context context;
  private final AnalyticsMessages core;

  AnalyticsTracker(Context context, int appId, String channel) {
    this.context = context;

    // 初始化工作
    this.core = AnalyticsMessages.getInstance(this.context, appId, channel);

    // 初始化 core 模块中的设置项
    this.core.requestConfig();
  }

  /**
   * The arguments only matter on the first call. For example, a later call with a different appId
   * still returns the tracker built with the first appId.
   */
  public static AnalyticsTracker getInstance(Context context, int appId, String channel) {
    if (instance == null) {
      instance = new AnalyticsTracker(context, appId, channel);
    }

    return instance;
  }

  public void onLogout(){
    if(this.core.isUMengEnabled()){
      MobclickAgent.onProfileSignOff();
    }

    // The uid is reset to the empty string before the logout event is built.
    AnalyticsConfig.getInstance(this.context).setUid("");
    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent("logout");
    this.core.addData(object);
  }

  public void setUploadInterval(int uploadInterval) {
    this.core.setUploadInterval(uploadInterval);
  }

  /**
   * Uses the same event name, "upgrade", as reportUpgradeStart. For example, status 1 and costtime 250
   * reach MobclickAgent as the strings "1" and "250", while the JSON event gets them as numbers.
   */
  public void reportUpgrade(int status, int costtime) {
    if (this.core.isUMengEnabled()) {
      Map<String, String> map = new HashMap<String, String>();

      map.put("status", String.valueOf(status));
      map.put("cost_time", String.valueOf(costtime));

      MobclickAgent.onEvent(this.context, "upgrade", map);
    }

    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent("upgrade");

    try {
      object.put("status", status);
      object.put("cost_time", costtime);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    this.core.addData(object);
  }

  public void onResume(Context context) {
    if (this.core.isUMengEnabled()) {
      MobclickAgent.onResume(context);
    }
  }

  public void onEvent(Context context, String eventID) {
    if (this.core.isUMengEnabled()) {
      MobclickAgent.onEvent(context, eventID);
    }

    // The Context argument is passed only to MobclickAgent. The JSON event is built with the
    // tracker's own stored context.
    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent(eventID);

    this.core.addData(object);
  }

  public void onEventWithValue(Context context, String eventId, String eventValue) {
    // A null or empty value falls back to plain onEvent, so no event_value field is added.
    if (TextUtils.isEmpty(eventValue)) {
      onEvent(context, eventId);
      return;
    } else {
      if(this.core.isUMengEnabled()) {
        MobclickAgent.onEvent(context, eventId, eventValue);
      }

      JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent(eventId);

      try {
        object.put("event_value", eventValue);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      this.core.addData(object);
    }
  }

  public void onEventWithMap(Context context, String eventId, Map<String, String> params) {
    // params must not be null. An empty map falls back to onEvent, so no extra fields are added.
    if (params.isEmpty()) {
      onEvent(context, eventId);
      return;
    } else {
      if (this.core.isUMengEnabled()) {
        MobclickAgent.onEvent(context, eventId, params);
      }

      JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent(eventId);

      // The params are converted to JSON and copied into the event returned by buildEvent,
      // alongside the fields buildEvent already set.
      JsonUtils.copyJson(JsonUtils.toJsonObject(params), object);

      this.core.addData(object);
    }
  }

  public void enableUMeng(String appKey) {
    this.core.enableUMeng(appKey);
  }

  /**
   * The flag is passed unchanged to setSendDataOnlyWifi, and nothing else is changed here.
   */
  public void setSendDataOnlyWifi(boolean onlyWifi) {
    this.core.setSendDataOnlyWifi(onlyWifi);
  }

  public void onEnterLoginPage() {
    if (this.core.isUMengEnabled()) {
      MobclickAgent.onEvent(this.context, "enter_login_page");
    }

    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent("enter_login_page");

    this.core.addData(object);
  }

  /**
   * Recorded under the event name enter_game_page. load_time is sent as a string to MobclickAgent
   * and as an integer in the JSON event.
   */
  public void reportGameLoad(int loadtime) {
    if (this.core.isUMengEnabled()) {
      Map<String, String> map = new HashMap<String, String>();

      map.put("load_time", String.valueOf(loadtime));

      MobclickAgent.onEvent(this.context, "enter_game_page", map);
    }

    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent("enter_game_page");
    try {
      object.put("load_time", loadtime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    this.core.addData(object);
  }

  /**
   * onResume and onPause only notify MobclickAgent. They never queue a JSON event.
   */
  public void onPause(Context context) {
    if (this.core.isUMengEnabled()) {
      MobclickAgent.onPause(context);
    }
  }

  public void onLogin(String uid){
    if(this.core.isUMengEnabled()){
      MobclickAgent.onProfileSignIn(uid);
    }

    AnalyticsConfig.getInstance(this.context).setUid(uid);
    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent("login");
    this.core.addData(object);
  }

  public void setLogEnabled(boolean enabled) {
    this.core.setLogEnabled(enabled);
  }

  /**
   * Sends an "upgrade" event with status and cost_time both 0, the same shape as reportUpgrade(0,
   * 0).
   */
  public void reportUpgradeStart() {
    if (this.core.isUMengEnabled()) {
      Map<String, String> map = new HashMap<String, String>();

      map.put("status", String.valueOf(0));
      map.put("cost_time", String.valueOf(0));

      MobclickAgent.onEvent(this.context, "upgrade", map);
    }

    JSONObject object = AnalyticsConfig.getInstance(this.context).buildEvent("upgrade");

    try {
      object.put("status", 0);
      object.put("cost_time", 0);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    this.core.addData(object);
  }
}
