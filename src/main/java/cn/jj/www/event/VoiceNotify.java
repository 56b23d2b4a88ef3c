/*
 * Moves voice events from whatever thread reports them onto the thread whose Looper this Handler
 * was created on, then hands them to one registered IEventListen. Each OnNotify method packs its
 * arguments into a Message and posts it. handleMessage unpacks each message by its what code and
 * sends protocol replies through notifyMsgDeal, which picks a parser for each protocol type. The
 * parsers read the reply text as a JSON object and pass the extracted fields to the matching
 * listener method. The listener is the only shared state, and events handled while it is unset are
 * dropped, not replayed.
 */
package cn.jj.www.event;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses Handler's no-argument constructor, so an instance must be created on a thread that has a
 * Looper, and every handleMessage call runs on that thread.
 */
public class VoiceNotify extends Handler
{
    private static final String TAG = "VoiceNotify";
    /**
     * These what codes are private to this class; they tag Messages between the OnNotify methods
     * and handleMessage and are separate from the VoiceEvent protocol numbers.
     */
    private static final int MSG_NOTIFY_CONNECT_SUCCESS             = 0;    // 登录成功
    private static final int MSG_NOTIFY_CONNECT_EXCEEDED_RETRY_COUNT = 1;    // 连接重试次数已达上限
    private static final int MSG_NOTIFY_TIMEOUT                     = 2;    // 连接超时
    private static final int MSG_NOTIFY_DISCONNECT                  = 3;    // 断开连接

    private static final int MSG_NOTIFY_MSG                         = 4;    // 返回消息回应

    /**
     * Stays null until a non-null listener is registered; once set, it can be replaced but never
     * cleared back to null.
     */
    private IEventListen  mEventListen = null;

    /**
     * 注册 VoiceNotify 接口回调监听
     * @param eventListen
     */
    public void setEventListen(IEventListen eventListen)
    {
        // A null argument is ignored, so the previous listener stays in place.
        if (eventListen != null)
        {
            mEventListen = eventListen;
        }
    }

    /**
     * 登录连接成功事件
     * @param connectType
     */
    public void OnNotifyConnectSuccess(int connectType)
    {
        // connectType is boxed into msg.obj as an Integer, and handleMessage unboxes it, so obj
        // must stay an Integer for this what code.
        Message msg = obtainMessage(MSG_NOTIFY_CONNECT_SUCCESS, connectType);
        sendMessage(msg);
    }

    /**
     * 连接重试次数已达上限事件
     * @param connectType
     */
    public void OnNotifyConnectExceededRetryCount(int connectType)
    {
        Message msg = obtainMessage(MSG_NOTIFY_CONNECT_EXCEEDED_RETRY_COUNT, connectType);
        sendMessage(msg);
    }

    /**
     * 连接超时事件
     * @param connectType
     */
    public void OnNotifyTimeout(int connectType)
    {
        Message msg = obtainMessage(MSG_NOTIFY_TIMEOUT, connectType);
        sendMessage(msg);
    }

    /**
     * 断开连接事件
     * @param connectType
     */
    public void OnNotifyDisconnect(int connectType)
    {
        Message msg = obtainMessage(MSG_NOTIFY_DISCONNECT, connectType);
        sendMessage(msg);
    }

    /**
     * 消息相应事件
     * @param protocolType --协议回应类型
     * @param error -- 错误代码
     * @param data -- 内容
     */
    public void OnNotifyMsg(int protocolType, int error, byte[] data)
    {
        String jMsg = null;

        // A null payload is replaced by an empty string so handleMessage can always cast obj to
        // String; the parsers then fail on the empty text and fall back to their defaults.
        if (null != data)
        {
            // The bytes are decoded with the platform default charset.
            jMsg = new String(data);
            // protocolType travels in arg1 and error in arg2, so neither needs boxing; only the
            // text goes in obj.
            Message msg = obtainMessage(MSG_NOTIFY_MSG, protocolType, error, jMsg);
            sendMessage(msg);
        }

        else
        {
            jMsg = new String();
            Message msg = obtainMessage(MSG_NOTIFY_MSG, protocolType, error, jMsg);
            sendMessage(msg);
        }
    }

    /**
     *  消息实际处理
     * @param inputMessage
     */
    public void handleMessage(Message inputMessage)
    {
        int type = inputMessage.what;
        switch (type)
        {
            case MSG_NOTIFY_CONNECT_SUCCESS:
                // obj holds the connect type. Only
                // CONNECT_TYPE_OPS (2) reaches connectSuccessEvent, so a success reported with
                // CONNECT_TYPE_SAS (1) or CONNECT_TYPE_DEFAULT (0) is dropped.
                int connectType = (Integer)inputMessage.obj;
                if (connectType ==  VoiceEvent.CONNECT_TYPE_OPS)
                {
                    if (mEventListen != null)
                    {
                        mEventListen.connectSuccessEvent();
                    }
                }
                break;

            // Retry-limit and timeout events are consumed here without notifying the listener.
            case MSG_NOTIFY_CONNECT_EXCEEDED_RETRY_COUNT:

                break;

            case MSG_NOTIFY_TIMEOUT:

                break;

            // Disconnect is forwarded for every connect type, unlike connect success.
            case MSG_NOTIFY_DISCONNECT:
                if (mEventListen != null)
                {
                    mEventListen.disconnectEvent();
                }
                break;

            case MSG_NOTIFY_MSG:
                int protocolType = inputMessage.arg1;
                int error = inputMessage.arg2;
                String msg = (String) inputMessage.obj;

                notifyMsgDeal(protocolType, error, msg);
                break;

            default:break;
        }
    }

    /**
     * Msg真正执行处理
     * @param error
     * @param data
     */
    private void notifyMsgDeal(int protocolType, int error, String data)
    {
        // Without a listener, the reply is discarded before any parsing.
        if (mEventListen != null)
        {
            // Protocol types without a case fall to default and are ignored, with nothing logged.
            switch (protocolType)
            {
                case VoiceEvent.PROTOCOL_TYPE_AUTHENTICATION:
                    OnAuthenticationID(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_REQUEST_VOICE_INFO:
                    OnRequestVoiceInfo(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_JOIN_ROOM:
                    onJoinRoom(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_STATUS_UPDATE:
                    onStatusUpdate(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_QUIT_ROOM:
                    onQuitRoom(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_MEMBERS_VOICE:
                    onMembersVoice(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_MEMBER_VOICE:
                    onMemberVoice(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_UPLOAD_FILE:
                    onUploadFile(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_DOWNLOAD_FILE:
                    onDownloadFile(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_PLAY_FILE:
                    onPlayRecordedFile(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_MESSAGE_KEY:
                    onApplyMessageKey(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_SPEECH_TO_TEXT:
                    onSpeechToText(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_STREAM_SPEECH_TO_TEXT:
                    onStreamSpeechToText(error, data);
                    break;

                case VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_ROLE_CHANGED:
                    onRoleChanged(error, data);
                    break;

                default:break;
            }
        }
    }

    /**
     * 认证
     * @param error
     * @param data
     */
    private void OnAuthenticationID(int error, String data)
    {
        // Only the error code is forwarded; the reply text is not read.
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:OnAuthenticationID null == mEventListen!");
        }
        else
        {
            mEventListen.authenticationIDEvent(error);
        }
    }

    /**
     * 请求语音信息
     * @param error
     * @param data
     */
    private void OnRequestVoiceInfo(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:OnRequestVoiceInfo null == mEventListen!");
        }
        else
        {
            mEventListen.requestVoiceInfoEvent(error);
        }
    }

    /**
     * 进入房间
     * @param error
     * @param data
     */
    private void onJoinRoom(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onJoinRoom null == mEventListen!");
        }
        else
        {
            // These defaults survive only when data is not valid JSON, because the catch below
            // swallows JSONException and the listener is still called. A missing key behaves
            // differently: optString gives an empty string and optInt gives 0. For example,
            // {"roomName":"r1"} yields roomName r1 and memberID 0, while an empty payload yields
            // an empty name and -1.
            String roomName = "";

            int memberID    = -1;

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                roomName = jsonObject.optString("roomName");

                memberID = jsonObject.optInt("memberID");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onJoinRoom Exception!");
            }

            // This runs after a successful parse and after a failed one alike, so listeners must
            // cope with the fallback values.
            mEventListen.joinRoomEvent(error, roomName, memberID);
        }
    }

    /**
     * 状态更新
     * @param error
     * @param data
     */
    private void onStatusUpdate(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onStatusUpdate null == mEventListen!");
        }
        else
        {
            // Parsed the same way as a join reply, with the same keys and the same -1 fallback for
            // memberID.
            String roomName = "";

            int memberID    = -1;

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                roomName = jsonObject.optString("roomName");

                memberID = jsonObject.optInt("memberID");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onStatusUpdate Exception!");
            }

            mEventListen.statusUpdateEvent(error, roomName, memberID);
        }
    }

    /**
     * 退出房间
     * @param error
     * @param data
     */
    private void onQuitRoom(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onQuitRoom null == mEventListen!");
        }
        else
        {
            // Only roomName is read; an unparseable reply leaves it empty.
            String roomName = "";

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                roomName = jsonObject.optString("roomName");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onJoinRoom Exception!");
            }

            mEventListen.quitRoomEvent(error, roomName);
        }
    }

    /**
     * 获取组内所有成员状态
     * @param error
     * @param data
     */
    private void onMembersVoice(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onMembersVoice null == mEventListen!");
        }
        else
        {
            // The raw reply text is passed on unparsed and the error code is dropped, so the
            // listener must parse the text itself.
            mEventListen.memberVoiceEvent(data);
        }
    }

    /**
     * 指定成员状态改变成功事件
     * @param error
     * @param data
     */
    private void onMemberVoice(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onMemberVoice null == mEventListen!");
        }
        else
        {
            // This reply uses the keys member and status, not memberID. member falls back to -1
            // and status to 0 only when parsing fails; a missing key gives 0 for both.
            String roomName = "";
            int member      = -1;
            int status      = 0;

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                roomName = jsonObject.optString("roomName");

                member = jsonObject.optInt("member");

                status = jsonObject.optInt("status");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onStatusUpdate Exception!");
            }

            mEventListen.memberVoiceEvent(roomName, member, status);
        }
    }

    /**
     * 普通上传
     * @param error
     * @param data
     */
    private void onUploadFile(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onUploadFile null == mEventListen!");
        }
        else
        {
            // filePath and fileID are both read as strings; missing keys and unparseable text both
            // leave them empty.
            String filePath = "";

            String fileID   = "";

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                filePath = jsonObject.optString("filePath");

                fileID = jsonObject.optString("fileID");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onUploadFile Exception!");
            }

            mEventListen.uploadFileEvent(error, filePath, fileID);
        }
    }

    /**
     * 普通下载
     * @param error
     * @param data
     */
    private void onDownloadFile(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onDownloadFile null == mEventListen!");
        }
        else
        {
            // Uses the same keys as an upload reply, but forwards them to downloadFileEvent.
            String filePath = "";

            String fileID   = "";

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                filePath = jsonObject.optString("filePath");

                fileID = jsonObject.optString("fileID");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onDownloadFile Exception!");
            }

            mEventListen.downloadFileEvent(error, filePath, fileID);
        }
    }

    /**
     * 播放语音
     * @param error
     * @param data
     */
    private void onPlayRecordedFile(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onPlayRecordedFile null == mEventListen!");
        }
        else
        {
            // Only filePath is read, and the error code is passed on as given.
            String filePath = "";

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                filePath = jsonObject.optString("filePath");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onPlayRecordedFile Exception!");
            }

            mEventListen.playRecordedFileEvent(error, filePath);
        }
    }

    /**
     * 请求授权码
     * @param error
     * @param data
     */
    private void onApplyMessageKey(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onApplyMessageKey null == mEventListen!");
        }
        else
        {
            // As with authentication and voice info, data is not parsed here.
            mEventListen.applyMessageKeyEvent(error);
        }
    }

    /**
     * 语音转文字
     * @param error
     * @param data
     */
    private void onSpeechToText(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onSpeechToText null == mEventListen!");
        }
        else
        {
            // The text comes from the JSON key result and is passed as the listener's text
            // argument, after fileID.
            String fileID = "";

            String result = "";

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                fileID  = jsonObject.optString("fileID");

                result  = jsonObject.optString("result");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onSpeechToText Exception!");
            }

            mEventListen.speechToTextEvent(error, fileID, result);
        }
    }

    /**
     * 语音流转文本
     * @param error
     * @param data
     */
    private void onStreamSpeechToText(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onStreamSpeechToText null == mEventListen!");
        }
        else
        {
            // errMsg comes from the key error inside the JSON and is separate from the
            // message-level error argument; both reach the listener, and text is read from the key
            // result.
            int errMsg = 0;

            String text  = "";

            String voicePath = "";

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                errMsg = jsonObject.optInt("error");

                text = jsonObject.optString("result");

                voicePath = jsonObject.optString("voicePath");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onStreamSpeechToText Exception!");
            }

            mEventListen.streamSpeechToTextEvent(error, errMsg, text, voicePath);
        }
    }

    /**
     * 角色改变
     * @param error
     * @param data
     */
    private void onRoleChanged(int error, String data)
    {
        if (null == mEventListen)
        {
            Log.i(TAG, "VoiceNotify:onRoleChanged null == mEventListen!");
        }
        else
        {
            // role is 0 both on parse failure and when the key is missing, so a role of 0 cannot
            // be told apart from an absent one.
            String roomName = "";

            int memberID    = -1;

            int role        = 0;

            try
            {
                JSONObject jsonObject = new JSONObject(data);

                roomName = jsonObject.optString("roomName");

                memberID = jsonObject.optInt("memberID");

                role = jsonObject.optInt("role");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.i(TAG, "VoiceNotify:onRoleChanged Exception!");
            }

            mEventListen.roleChangedEvent(error, roomName, memberID, role);
        }
    }
}
