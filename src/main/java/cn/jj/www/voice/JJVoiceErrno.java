/*
 * Lists the voice engine's result codes as int constants, with 0 for success and every error code
 * at 4097 or above, far above the small values used in JJVoiceCompleteCode and VoiceCommonConst.
 */
package cn.jj.www.voice;

/**
 * Values fall into blocks by their high hexadecimal digit, matching the comment groups: 4097–4109
 * are 0x1001–0x100D for call and state errors, 8193–8200 are 0x2001–0x2008 for real-time room
 * errors, 12289–12299 are 0x3001–0x300B for recording, key and file transfer errors, and 20481,
 * 24577, 28673, 32769 and 36865 each start a further block. Declaration order is not numeric
 * order, so look up a code by its value, not its position.
 */
public class JJVoiceErrno {

    // 成功
    public static final int JJ_VOICE_SUCC = 0;

    // 需要先设定应用信息
    public static final int JJ_VOICE_NEED_SETAPPINFO = 4098;

    // 输入的参数为空
    public static final int JJ_VOICE_PARAM_NULL = 4097;

    // 初始化失败
    public static final int JJ_VOICE_INIT_ERR = 4099;

    // 正在录音，无法进行本操作
    public static final int JJ_VOICE_RECORDING_ERR = 4100;

    // poll缓冲区错误
    public static final int JJ_VOICE_POLL_BUFF_ERR = 4101;

    // 接口调用时的状态不对
    public static final int JJ_VOICE_MODE_STATE_ERR = 4102;

    // 输入的参数不正确
    public static final int JJ_VOICE_PARAM_INVALID = 4103;

    // 打开文件失败
    public static final int JJ_VOICE_OPENFILE_ERR = 4104;

    // 需要先初始化
    public static final int JJ_VOICE_NEED_INIT = 4105;

    // 语音引擎内部错误
    public static final int JJ_VOICE_ENGINE_ERR = 4106;

    // 调用poll返回的数据包格式错误
    public static final int JJ_VOICE_POLL_MSG_PARSE_ERR = 4107;

    // 无语音消息返回
    public static final int JJ_VOICE_POLL_MSG_NO = 4108;

    // 功能还没实现
    public static final int JJ_VOICE_NOT_IMPLEMENT = 4109;

    // 当前的已在房间内
    public static final int JJ_VOICE_ALREADY_IN_THE_ROOM = 8200;

    // 登入房间失败
    public static final int JJ_VOICE_JOIN_ERR = 8194;

    // 退出房间名错误
    public static final int JJ_VOICE_QUIT_ROOMNAME_ERR = 8195;

    // 开麦的玩家不是主播，只有主播才能讲话
    public static final int JJ_VOICE_OPENMIC_NOTANCHOR_ERR = 8196;

    // 创建房间失败
    public static final int JJ_VOICE_CREATE_ROOM_ERR = 8197;

    // 不存在该房间
    public static final int JJ_VOICE_NO_ROOM = 8198;

    // 退出房间失败
    public static final int JJ_VOICE_QUIT_ROOM_ERR = 8199;

    // 实时语音状态错误
    public static final int JJ_VOICE_REALTIME_STATE_ERR = 8193;

    // 服务器错误
    public static final int JJ_VOICE_BADSERVER = 24577;

    // 正在语音转文字
    public static final int JJ_VOICE_STTING = 28673;

    // 录音路径不存在或不可写
    public static final int JJ_VOICE_PATH_ACCESS_ERR = 12290;

    // 无麦克风权限
    public static final int JJ_VOICE_PERMISSION_MIC_ERR = 12291;

    // 录音音频流上传失败
    public static final int JJ_VOICE_UPLOAD_ERR = 12293;

    // 需要验证KEY
    public static final int JJ_VOICE_NEED_AUTHKEY = 12292;

    // 验证过程中
    public static final int JJ_VOICE_AUTHING = 12298;

    // 获取验证KEY出错
    public static final int JJ_VOICE_AUTHKEY_ERR = 12289;

    // 使用量到上限
    public static final int JJ_VOICE_LIMIT = 12299;

    // 请求http太忙
    public static final int JJ_VOICE_HTTP_BUSY = 12294;

    // 语音文件下载失败
    public static final int JJ_VOICE_DOWNLOAD_ERR = 12295;

    // 无法播放音频文件
    public static final int JJ_VOICE_SPEAKER_ERR = 12296;

    // 播放声音失败
    public static final int JJ_VOICE_TVE_PLAYSOUND_ERR = 12297;

    // 实时语音更换身份中
    public static final int JJ_VOICE_CHANGING_ROLE = 32770;

    // 实时语音更换身份
    public static final int JJ_VOICE_CHANGE_ROLE = 32769;

    // 当前不在房间内
    public static final int JJ_VOICE_NOT_IN_ROOM = 32771;

    // 语音系统内部错误
    public static final int JJ_VOICE_INTERNAL_TVE_ERR = 20481;

    // 内部访问错误
    public static final int JJ_VOICE_INTERNAL_VISIT_ERR = 20482;

    // 内部使用
    public static final int JJ_VOICE_INTERNAL_USED = 20483;

    /**
     * Equals 0x9001, the first value of the block that JJ_VOICE_SMALL_ROOMNAME (0x9002) continues.
     */
    public static final int JJ_VOICE_COORDINATE = 36865;

    // 房间名长度小于最小限制
    public static final int JJ_VOICE_SMALL_ROOMNAME = 36866;

}
