/*
 * Declares the callback contract that a voice connection layer uses to report connection state and
 * protocol replies, along with the constants those callbacks carry. Connect-type values arrive in
 * the four connection methods, and protocol-type values arrive in OnNotifyMsg together with an
 * error code and a raw byte payload.
 */
package cn.jj.www.event;

public interface VoiceEvent
{
    /*
    * 各种ACD连接类型
    */
    int CONNECT_TYPE_DEFAULT = 0;                   // 默认
    int CONNECT_TYPE_SAS = 1;                       // SAS接入服务
    int CONNECT_TYPE_OPS = 2;                       // OPS运营商接入服务

    /*
    * 各种ACD的proxy类型
    */
    int PROXY_TYPE_DEFAULT = 0;                     // 默认(SASPROXY)
    int PROXY_TYPE_OPS = 1;                         // OPSPROXY
    int PROXY_TYPE_OPS_TEST = 2;                         // OPSPROXY
    int PROXY_TYPE_OPS_WAN_TEST = 3;
    int PROXY_TYPE_OPS_LAN_TEST = 3;

    /*
    *  协议回应类型
    */
    int PROTOCOL_TYPE_DEFAULT = 0;                  // 默认

    // ACD相关协议
    int PROTOCOL_TYPE_AUTHENTICATION = 43;    // 认证
    /**
     * VoiceNotify dispatches on these numbers; PROTOCOL_TYPE_GCLOUD_VOICE_EX_RECORDING (60010) has
     * no handler there, so replies of that type reach no listener.
     */
    int PROTOCOL_TYPE_REQUEST_VOICE_INFO = 42;    // 请求语音信息

    // GCloud语音相关协议
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_JOIN_ROOM = 60000;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_STATUS_UPDATE = 60001;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_QUIT_ROOM = 60002;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_MEMBERS_VOICE = 60003;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_MEMBER_VOICE = 60004;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_UPLOAD_FILE = 60005;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_DOWNLOAD_FILE = 60006;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_PLAY_FILE = 60007;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_MESSAGE_KEY = 60008;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_SPEECH_TO_TEXT = 60009;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_RECORDING = 60010;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_STREAM_SPEECH_TO_TEXT = 60011;
    int PROTOCOL_TYPE_GCLOUD_VOICE_EX_ROLE_CHANGED = 60012;

    void OnNotifyConnectSuccess(int connectType);
    void OnNotifyConnectExceededRetryCount(int connectType);
    void OnNotifyTimeout(int connectType);
    void OnNotifyDisconnect(int connectType);
    /**
     * data holds the reply body, which VoiceNotify decodes as text and, for most protocol types,
     * parses as a JSON object; it may be null.
     */
    void OnNotifyMsg(int protocolType, int error, byte[] data);
}
