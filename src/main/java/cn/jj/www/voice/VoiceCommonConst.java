/*
 * Holds generic voice result codes and the string keys for init and package settings. The result
 * codes run consecutively from 0, so 0 means success as in JJVoiceErrno, while 1 to 7 overlap
 * values in JJVoiceCompleteCode and must be read knowing which table they come from.
 */
package cn.jj.www.voice;

public class VoiceCommonConst {
    public static final int VOICE_RESULT_COMMON_SUCCESS = 0;
    public static final int VOICE_RESULT_COMMON_FAILED = 1;
    public static final int VOICE_RESULT_COMMON_SDKUNINIT = 2;
    public static final int VOICE_RESULT_COMMON_NETWORKUNAVAILABLE = 3;
    public static final int VOICE_RESULT_COMMON_NOCONNECTSERVER = 4;
    public static final int VOICE_RESULT_COMMON_PARAM_ERROR = 5;
    
    public static final int VOICE_RESULT_COMMON_NO_LOGIN = 6;
    public static final int VOICE_RESULT_COMMON_REPEAT_LOGIN = 7;

    public static final String VOICE_KEY_INIT_APPID = "init_appID";
    public static final String VOICE_KEY_INIT_SDKVERSION = "init_sdkVersion";

    public static final String VOICE_KEY_VOICE_TYPE = "voice_type";
    
    public static final String VOICE_KEY_PACKAGEID = "cn.jj.sdk.packageid";
    public static final String VOICE_KEY_PROMOTEID = "cn.jj.sdk.promoteid";
}
