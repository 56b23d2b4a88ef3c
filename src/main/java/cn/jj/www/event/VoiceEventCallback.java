/*
 * Implements the VoiceEvent callbacks by forwarding every notification unchanged to a VoiceNotify
 * it owns. That VoiceNotify reposts each notification to its own thread and decodes it for an
 * IEventListen. Callers register the listener through setEventListen and then give this object to
 * whatever raises VoiceEvent calls.
 */
package cn.jj.www.event;

import android.util.Log;

public class VoiceEventCallback implements VoiceEvent
{

    private static final String TAG = "VoiceEventCallback";
    /**
     * This is created together with the object, so the VoiceNotify Handler binds to the Looper of
     * the constructing thread, and constructing on a thread without a Looper throws. The field is
     * never reassigned, so the null checks below always pass and the else branches only log.
     */
    private VoiceNotify mVoiceNotify = new VoiceNotify();

    /**
     * 注册 VoiceEventCallback 语音事件回调的监听
     * @param eventListen
     */
    public void setEventListen(IEventListen eventListen)
    {
        if (mVoiceNotify != null)
        {
            mVoiceNotify.setEventListen(eventListen);
        }
    }

    /**
     * 登录连接成功事件
     * @param connectType
     */
    @Override
    public void OnNotifyConnectSuccess(int connectType)
    {
        if (mVoiceNotify != null)
        {
            mVoiceNotify.OnNotifyConnectSuccess(connectType);
        }
        else
        {
            Log.i(TAG, "VoiceEventCallback:OnNotifyConnectSuccess mVoiceNotify == null");
        }
    }

    /**
     * 连接重试次数已达上限事件
     * @param connectType
     */
    @Override
    public void OnNotifyConnectExceededRetryCount(int connectType)
    {
        if (mVoiceNotify != null)
        {
            mVoiceNotify.OnNotifyConnectExceededRetryCount(connectType);
        }
        else
        {
            Log.i(TAG, "VoiceEventCallback:OnNotifyConnectExceededRetryCount mVoiceNotify == null");
        }
    }

    /**
     * 连接超时事件
     * @param connectType
     */
    @Override
    public void OnNotifyTimeout(int connectType)
    {
        if (mVoiceNotify != null)
        {
            mVoiceNotify.OnNotifyTimeout(connectType);
        }
        else
        {
            Log.i(TAG, "VoiceEventCallback:OnNotifyTimeout mVoiceNotify == null");
        }
    }

    /**
     * 断开连接事件
     * @param connectType
     */
    @Override
    public void OnNotifyDisconnect(int connectType)
    {
        if (mVoiceNotify != null)
        {
            mVoiceNotify.OnNotifyDisconnect(connectType);
        }
        else
        {
            Log.i(TAG, "VoiceEventCallback:OnNotifyDisconnect mVoiceNotify == null");
        }
    }

    /**
     * 消息相应事件
     * @param protocolType --协议回应类型
     * @param error -- 错误代码
     * @param data -- 内容
     */
    @Override
    public void OnNotifyMsg(int protocolType, int error, byte[] data)
    {
        if (mVoiceNotify != null)
        {
            // data may be null here; VoiceNotify replaces null with an empty string before
            // posting.
            mVoiceNotify.OnNotifyMsg(protocolType, error, data);
        }
        else
        {
            Log.i(TAG, "VoiceEventCallback:OnNotifyMsg mVoiceNotify == null");
        }
    }
}
