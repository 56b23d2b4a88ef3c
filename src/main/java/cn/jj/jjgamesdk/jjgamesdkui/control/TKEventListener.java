/*
 * Adapts SdkListener events to the host's ITKCallback. Each connection event first sets or clears
 * the connected flag and then calls onConnectSuccess, onConnectFailed or onDisconnect. Global
 * results skip the callback and go to NotifyRouter's dispatchToUi. The flag changes even when no
 * callback is set; in that case the event is only logged and dropped, so setCallback must run
 * before any events the host needs.
 */
package cn.jj.jjgamesdk.jjgamesdkui.control;

import android.content.Context;

import cn.jj.sdk.SdkListener;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;

public class TKEventListener
  implements SdkListener
{
  private ITKCallback callback = null;
  private Context context = null;
  private boolean connected = false;

  public TKEventListener(Context context)
  {
    this.context = context;
  }

  public boolean isConnected()
  {
    return this.connected;
  }

  @Override
  public void onDisconnect()
  {
    this.connected = false;
    if (this.callback == null)
    {
      LogUtils.logI("JJSDKEventListener", "onDisconnect tkcb is null!");
      return;
    }
    this.callback.onDisconnect();
  }

  @Override
  public void onGlobalResult(int type, int result, String data)
  {
    // Does not use this.callback, so routing of message results does not depend on setCallback.
    NotifyRouter.getInstance().dispatchToUi(type, result, data);
  }

  @Override
  public void onConnectSuccess()
  {
    this.connected = true;
    if (this.callback == null)
    {
      LogUtils.logI("JJSDKEventListener", "onConnectSuccess tkcb is null!");
      return;
    }
    this.callback.onConnectSuccess();
  }

  @Override
  public void onConnectFailed()
  {
    this.connected = false;
    if (this.callback == null)
    {
      LogUtils.logI("JJSDKEventListener", "onConnectFailed tkcb is null!");
      return;
    }
    this.callback.onConnectFailed();
  }

  /**
   * Clears the flag without notifying the callback, unlike onConnectFailed and onDisconnect.
   */
  public void resetConnection()
  {
    this.connected = false;
  }

  public void setCallback(ITKCallback callback)
  {
    this.callback = callback;
  }
}
