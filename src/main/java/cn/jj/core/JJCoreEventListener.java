/*
 * Turns kernel notifications into router dispatches. Most handlers pass errorCode and data
 * straight to Router.dispatch under a fixed event type, while a few reshape the JSON data first or
 * choose between two types from a field in it. Successful login results get the cached LoginType
 * merged in and are also recorded for analytics. Connection handlers record analytics events and
 * dispatch only some connection changes, and onTransEvent only records analytics. Every dispatch
 * runs the registered callback directly on the calling thread.
 */
package cn.jj.core;

import android.content.Context;

import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.core.support.AnalyticsHelper;
import cn.jj.router.Router;
import cn.jj.www.jjopenplatformkernel.KernelNotify;

import org.json.JSONException;
import org.json.JSONObject;

public class JJCoreEventListener implements KernelNotify.KernelEventListener {

  /**
   * Used for CoreManager lookups and every analytics call.
   */
  private Context context = null;

  public JJCoreEventListener(Context context) {
    this.context = context;
  }

  // Adds the cached user's LoginType to the login result JSON
  private String appendLoginType(String data){
    // Empty data becomes an empty string. With no cached login info, or when data is not a JSON
    // object, data comes back unchanged. Otherwise the cached LoginType is added, and replaces any
    // existing one: with LoginType 3 cached, {"a":1} becomes {"a":1,"LoginType":3}.
    if (!StringUtils.isEmpty(data)) {
      String cacheInfo = CoreManager.getInstance(context).getCurrentUserLoginInfo();
      if (!StringUtils.isEmpty(cacheInfo)) {
        int loginType = JsonUtils.parseOptInt(cacheInfo, "LoginType", 0);
        try {
          JSONObject json = new JSONObject(data);
          json.put("LoginType", loginType);
          data = json.toString();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      data = "";
    }
    return  data;
  }

  @Override
  public void onKernelEvent1(int errorCode, String data) {

  }

  @Override
  public void onKernelEvent6(int errorCode, String data) {
    // Only logged; nothing is dispatched for this event.
    LogUtils.logI("JJCoreEventListener", "uploadDeviceInfoEvent errorCode:" + errorCode + ",data:" + data);
  }

  @Override
  public void onKernelEvent7(int errorCode, String data) {
    // Pass-through handler: errorCode and data reach the registered callback unchanged, as id and
    // data. The type number must match the one given to Router.register.
    Router.dispatch(10101, errorCode, data);
  }

  @Override
  public void onKernelEvent8(int errorCode, String data) {
    Router.dispatch(10102, errorCode, data);
  }

  @Override
  public void onKernelEvent9(int errorCode, String data) {
    // Only successful results are enriched; failures are dispatched and recorded with their raw
    // data.
    if (errorCode == 0) {
      data = appendLoginType(data);
    }
    // Kernel events 9, 10, 11, 12 and 38 all dispatch type 10104, so one registration receives all
    // of them and cannot tell which kernel event fired.
    Router.dispatch(10104, errorCode, data);

    // Recorded after dispatch with the same enriched data, and reached even when no callback is
    // registered, since dispatch then only logs.
    AnalyticsHelper.recordType(context, errorCode, data);
  }

  @Override
  public void onKernelEvent10(int errorCode, String data) {
    if (errorCode == 0) {
      // Same handling as onKernelEvent9.
      data = appendLoginType(data);
    }
    Router.dispatch(10104, errorCode, data);

    AnalyticsHelper.recordType(context, errorCode, data);
  }

  @Override
  public void onKernelEvent11(int errorCode, String data) {
    if (errorCode == 0) {
      data = appendLoginType(data);
    }
    Router.dispatch(10104, errorCode, data);

    AnalyticsHelper.recordType(context, errorCode, data);
  }

  @Override
  public void onKernelEvent12(int errorCode, String data) {
    if (errorCode == 0) {
      data = appendLoginType(data);
    }
    Router.dispatch(10104, errorCode, data);

    AnalyticsHelper.recordType(context, errorCode, data);
  }

  @Override
  public void onKernelEvent19(int errorCode, String data) {
    Router.dispatch(10107, errorCode, data);
  }

  @Override
  public void onKernelEvent20(int errorCode, String data) {
    Router.dispatch(10108, errorCode, data);
  }

  @Override
  public void onKernelEvent21(int errorCode, String data) {
    Router.dispatch(10109, errorCode, data);
  }

  @Override
  public void onKernelEvent22(int errorCode, String data) {
    Router.dispatch(10110, errorCode, data);
  }

  @Override
  public void onKernelEvent23(int errorCode, String data) {
    // When SmsActionType is 0 or absent, nothing is dispatched. Any other value dispatches 10111
    // with an empty JSON object "{}", so the original data never reaches the callback. If data is
    // not a JSON object, the error is only logged and nothing is dispatched.
    try {
      JSONObject json = new JSONObject(data);
      int smsActionType = json.optInt("SmsActionType", 0);
      if (smsActionType == 0) {
        LogUtils.logI("JJCoreEventListener", "getSMSCheckCodeEvent--actionType == 0");
      } else {
        json = new JSONObject();
        Router.dispatch(10111, errorCode,
            json.toString());
      }
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtils.logI("JJCoreEventListener", "getSMSCheckCodeEvent--e:" + e.toString());
    }
  }


  @Override
  public void onKernelEvent24(int errorCode, String data) {
    Router.dispatch(10112, errorCode, data);
  }

  @Override
  public void onKernelEvent25(int errorCode, String data) {
    // AdviseType 1, or a missing one, goes to 10113 and every other value to 10114. Both receive
    // the original data string. Invalid JSON dispatches neither.
    try {
      JSONObject json = new JSONObject(data);
      int type = json.optInt("AdviseType", 1);
      if (1 == type) {
        Router.dispatch(10113, errorCode, data);
      } else {
        Router.dispatch(10114, errorCode, data);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtils.logI("JJCoreEventListener", "getAdviseNicknameEvent--e:" + e.toString());
    }
  }

  @Override
  public void onKernelEvent26(int errorCode, String data) {
    Router.dispatch(10115, errorCode, data);
  }

  @Override
  public void onKernelEvent27(int errorCode, String data) {

  }

  @Override
  public void onKernelEvent28(int errorCode, String data) {

  }

  @Override
  public void onKernelEvent29(int errorCode, String data) {
    // MobileBindInfoType is read and then stripped. Type 1, or a missing one, dispatches the
    // remaining fields: {"MobileBindInfoType":1,"x":2} becomes {"x":2}. Type 2 sends "{}", and any
    // other value dispatches nothing.
    try {
      JSONObject json = new JSONObject(data);
      int type = json.optInt("MobileBindInfoType", 1);
      json.remove("MobileBindInfoType");

      if (1 == type) {
        Router.dispatch(10116, errorCode, json.toString());
      } else if (2 == type) {
        json = new JSONObject();
        Router.dispatch(10117, errorCode,
            json.toString());
      }
    } catch (JSONException e) {
      e.printStackTrace();
      LogUtils.logI("JJCoreEventListener", "queryMobileBindInfoEvent--e:" + e.toString());
    }
  }

  @Override
  public void onKernelEvent30(int errorCode, String data) {
    // Kernel event numbers and router types are not in matching order, e.g. 30 maps to 10122 but
    // 31 maps to 10118, so check each pair when editing.
    Router.dispatch(10122, errorCode, data);
  }

  @Override
  public void onKernelEvent31(int errorCode, String data) {
    Router.dispatch(10118, errorCode, data);
  }

  @Override
  public void onKernelEvent32(int errorCode, String data) {
    Router.dispatch(10119, errorCode, data);
  }

  @Override
  public void onKernelEvent33(int errorCode, String data) {
    Router.dispatch(10123, errorCode, data);
  }

  @Override
  public void onKernelEvent34(int errorCode, String data) {
    Router.dispatch(10129, errorCode, data);
  }

  @Override
  public void onKernelEvent35(int errorCode, String data) {
    Router.dispatch(10130, errorCode, data);
  }

  @Override
  public void onKernelEvent36(int errorCode, String data) {
    Router.dispatch(10131, errorCode, data);
  }

  @Override
  public void onKernelEvent41(int errorCode, String data) {
    Router.dispatch(10128, errorCode, data);
  }

  @Override
  public void onKernelEvent40(int errorCode, String data) {
    Router.dispatch(10127, errorCode, data);
  }

  @Override
  public void onKernelEvent39(int errorCode, String data) {
    Router.dispatch(10126, errorCode, data);
  }

  @Override
  public void onKernelEvent45(int errorCode, String data) {
    Router.dispatch(10134, errorCode, data);
  }

  @Override
  public void onKernelEvent106(int errorCode, String data) {
    Router.dispatch(10120, errorCode, data);
  }

  @Override
  public void onKernelEvent156(int errorCode, String data) {
    Router.dispatch(10121, errorCode, data);
  }

  @Override
  public void onKernelEvent206(int errorCode, String data) {
    Router.dispatch(10152, errorCode, data);
  }

  @Override
  public void onKernelEvent207(int errorCode, String data) {
    Router.dispatch(10162, errorCode, data);
  }

  /**
   * Nothing is logged or dispatched for this event.
   */
  @Override
  public void onKernelEvent208(int errorCode, String data) {
  }

  @Override
  public void onKernelEvent209(int errorCode, String data) {
  }

  @Override
  public void onKernelEvent210(int errorCode, String data) {
    Router.dispatch(10154, errorCode, data);
  }

  @Override
  public void onKernelEvent211(int errorCode, String data) {
    Router.dispatch(10151, errorCode, data);
  }

  @Override
  public void onKernelEvent212(int errorCode, String data) {
    Router.dispatch(10161, errorCode, data);
  }

  @Override
  public void onKernelEvent213(int errorCode, String data) {
  }

  @Override
  public void onKernelEvent214(int errorCode, String data) {
    Router.dispatch(10132, errorCode, data);
  }

  @Override
  public void onKernelEvent251(int errorCode, String data) {
    Router.dispatch(10171, errorCode, data);
  }

  @Override
  public void onKernelEvent252(int errorCode, String data) {
    Router.dispatch(10172, errorCode, data);
  }

  @Override
  public void onKernelEvent253(int errorCode, String data) {
    Router.dispatch(10173, errorCode, data);
  }

  @Override
  public void onKernelEvent44(int errorCode, String data) {
  }

  @Override
  public void onKernelEvent37(int errorCode, String data) {
    Router.dispatch(10133, errorCode, data);
  }

  @Override
  public void onKernelEvent38(int errorCode, String data) {
    // Fifth sender of type 10104, handled like onKernelEvent9.
    if (errorCode == 0) {
      data = appendLoginType(data);
    }
    Router.dispatch(10104, errorCode, data);

    AnalyticsHelper.recordType(context, errorCode, data);
  }

  @Override
  public void onConnectSuccess(int connectType) {
    LogUtils.logI("JJCoreEventListener", "connectSuccessEvent connectType:" + connectType);
    String value = null;
    // Only 1 selects the sas message; every other connectType, not just 2, is labelled proxy.
    if (1 == connectType) {
      // 转发系统连接成功
      value = JsonUtils.pairToJson("Moment", "connect sas success");
    } else {
      // 接入系统（Proxy）连接成功
      value = JsonUtils.pairToJson("Moment", "connect proxy success");
    }
    // Moment JSON is passed through encodeValue before it is recorded, as in the other connection
    // handlers.
    value =  AnalyticsHelper.encodeValue(context, value);
    AnalyticsHelper.recordEvent(context, "jjgamesdk_on_connect_suc", value);
    // Only a proxy connection switches off analytics reporting and signals 10001; a sas connection
    // only records the event. The record call above runs before reporting is switched off.
    if (2 == connectType) {
      AnalyticsHelper.setReportEnabled(false);
      Router.dispatch(10001, 0, "");
    }
  }

  @Override
  public void onRetryCountExceeded(int connectType) {
    LogUtils.logI("JJCoreEventListener", "connectExceededRetryCountEvent connectType:" + connectType);
    String value = null;
    if (1 == connectType) {
      value = JsonUtils.pairToJson("Moment", "connect sas failed");
    } else {
      value = JsonUtils.pairToJson("Moment", "connect proxy failed");
    }
    value =  AnalyticsHelper.encodeValue(context, value);
    AnalyticsHelper.recordEvent(context, "jjgamesdk_on_connect_fail", value);
    // Unlike success and disconnect, a retry failure dispatches 10002 for any connectType, always
    // with errorCode 0 and empty data.
    Router.dispatch(10002, 0, "");
  }

  @Override
  public void onDisconnect(int connectType) {
    LogUtils.logI("JJCoreEventListener", "disconnectEvent connectType:" + connectType);
    String value = null;
    if (1 == connectType) {
      value = JsonUtils.pairToJson("Moment", "sas disconnect");
    } else {
      value = JsonUtils.pairToJson("Moment", "proxy disconnect");
    }
    value =  AnalyticsHelper.encodeValue(context, value);
    AnalyticsHelper.recordEvent(context, "jjgamesdk_on_disconnect", value);
    // Only a proxy disconnect reaches the router; a sas disconnect is only recorded.
    if (2 == connectType) {
      Router.dispatch(10003, 0, "");
    }
  }

  @Override
  public void onTimeout(int connectType) {
    // Only logged, with no analytics event and no dispatch.
    LogUtils.logI("JJCoreEventListener", "timeoutEvent connectType:" + connectType);
  }

  @Override
  public void onTransEvent(int type, int result, String value) {
    // Records analytics only and never dispatches; types outside 59000 to 59005 match no case and
    // are ignored.
    switch (type){
      case 59000://启动sdk事件
        AnalyticsHelper.recordEvent(context, "jjgamesdk_opensdk", AnalyticsHelper.encodeValue(context, value));
        break;
      case 59001://关闭sdk
        // The only case that records the raw value instead of the encodeValue output.
        AnalyticsHelper.recordEvent(context, "jjgamesdk_close_sdk", value);
        break;
      case 59002://测试网速
        AnalyticsHelper.recordEvent(context, "jjgamesdk_testvelocity", AnalyticsHelper.encodeValue(context, value));
        break;
      case 59003://连接地址
        AnalyticsHelper.recordEvent(context, "jjgamesdk_connect_addr", AnalyticsHelper.encodeValue(context, value));
        break;
      case 59004://连接接入系统
        AnalyticsHelper.recordEvent(context, "jjgamesdk_connect_proxy", AnalyticsHelper.encodeValue(context, value));
        break;
      case 59005://登录结果jsoninfo数据
        // setLoginInfo receives the raw value, before it is encoded for the login event.
        AnalyticsHelper.setLoginInfo(value);
        AnalyticsHelper.recordEvent(context, "jjgamesdk_login", AnalyticsHelper.encodeValue(context, value));
        break;
    }
  }

}
