package cn.jj.www.voice;

/**
 * 
 * 语音回调错误码
 * 
 */
public class JJVoiceCompleteCode {

    // 加入房间成功
    public static final int JV_ON_JOINROOM_SUCC = 1;
    // 加入房间超时
    public static final int JV_ON_JOINROOM_TIMEOUT = 2;
    // 加入房间服务器错误
    public static final int JV_ON_JOINROOM_SVR_ERR = 3;
    // 加入房间未知错误
    public static final int JV_ON_JOINROOM_UNKNOWN = 4;
    // 网络错误
    public static final int JV_ON_NET_ERR = 5;
    // 退出房间成功
    public static final int JV_ON_QUITROOM_SUCC = 6;
    // 申请聊天密钥成功
    public static final int JV_ON_MESSAGE_KEY_APPLIED_SUCC = 7;
    // 申请聊天密钥超时
    public static final int JV_ON_MESSAGE_KEY_APPLIED_TIMEOUT = 8;
    // 申请聊天密钥服务器端错误
    public static final int JV_ON_MESSAGE_KEY_APPLIED_SVR_ERR = 9;
    // 申请聊天密钥未知原因
    public static final int JV_ON_MESSAGE_KEY_APPLIED_UNKNOWN = 10;
    // 上传录音完成
    public static final int JV_ON_UPLOAD_RECORD_DONE = 11;
    // 上传录音发生错误
    public static final int JV_ON_UPLOAD_RECORD_ERROR = 12;
    // 下载录音完成
    public static final int JV_ON_DOWNLOAD_RECORD_DONE = 13;
    // 下载录音发生错误
    public static final int JV_ON_DOWNLOAD_RECORD_ERROR = 14;
    // 翻译录音文件成功
    public static final int JV_ON_STT_SUCC = 15;
    // 翻译录音文件超时
    public static final int JV_ON_STT_TIMEOUT = 16;
    // 翻译录音文件发生错误
    public static final int JV_ON_STT_APIERR = 17;
    // 语音识别完成
    public static final int JV_ON_RSTT_SUCC = 18;
    // 语音识别超时
    public static final int JV_ON_RSTT_TIMEOUT = 19;
    // 语音识别发生错误
    public static final int JV_ON_RSTT_APIERR = 20;
    // 播放完毕
    public static final int JV_ON_PLAYFILE_DONE = 21;
    // 房间掉线
    public static final int JV_ON_ROOM_OFFLINE = 22;
    // 圈组大小超上限
    public static final int JV_ON_JOINROOM_EXCEED_TEAM_MEMBERCNT_LIMIT = 23;
    // 全国大小超上限
    public static final int JV_ON_JOINROOM_EXCEED_NATIONAL_MEMBERCNT_LIMIT = 24;
    // 未定义
    public static final int JV_ON_UNKNOWN = 25;
}
