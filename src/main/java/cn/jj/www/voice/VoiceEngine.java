/*
 * Wraps a native voice chat engine behind a process-wide singleton: the static initializer loads
 * the native libraries, and nearly every public call forwards to a VoiceEngineHelper native method
 * and returns its int code, where 0 means success. Setup must run in order. getInstance supplies
 * the Context, then initSDK parses the JSON config into the app, package, promote and voice type
 * fields and pushes them to native code step by step, then setOpenID and initVoice prepare voice
 * before room, mic, recording and playback calls. Events come back through the shared
 * VoiceEventCallback, whose listener is set with setEventListen. The voice type chosen at init
 * decides the openID check, the authentication type and whether initVoice marks voice ready.
 */
package cn.jj.www.voice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.jj.sdkcomtools.utils.DeviceUtils;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.www.event.IEventListen;
import cn.jj.www.event.VoiceEventCallback;

import com.tencent.apollo.ApolloVoiceDeviceMgr;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceEngine
{
	/** 打印日志TAG */
    private static final String TAG = "VoiceEngine";
    /** 单例对象 */
    private static VoiceEngine mInstance = null;
    /** VoiceEngineHelper辅助类对象 */
    private VoiceEngineHelper mVoiceEngineHelper = new VoiceEngineHelper();
    /** VoiceEngine回调类对象 */
    private VoiceEventCallback mVoiceEventCallback = new VoiceEventCallback();
    /** 上下文 */
    private Context mContext = null;
    
    /** 是否已经初始化语音 */
    private boolean mIsInitVoices = false;
    
    /** 应用号 */
    private int mAppID = 0;
    /** 包渠道号 */
    private int mPackageID = 0;
    /** 推广扩展号 */
    private int mPromoteID = 0;
    /** 官网号 */
    private int mSiteID = 0;
    /** 语音版本号 */
    private String mSDKVersion = "2.1.1";
    
    /** 语音类型:1、GCloudVoice;2、自研语音 */
    private int mVoiceType = 0;
    
    /**
     * Runs once when the class loads, before any native method can be used. The libraries load in
     * order inside one try, so a failure on one skips all later loads. That error is only logged,
     * and native calls made afterwards throw UnsatisfiedLinkError.
     */
    static 
    {
        try                                                             
        {
            System.loadLibrary("GCloudVoice");
            
            // apm is skipped when the reported CPU ABI contains x86. If the ABI cannot be read,
            // the default arm is used, so apm is loaded.
            if (!checkIfCPUx86()){
            	Log.i(TAG, "VoiceEngine loadLibrary apm!");
            	System.loadLibrary("apm");
            }
            
            System.loadLibrary("JJAudioCall");
            
            System.loadLibrary("VoiceSDK"); 
        } 
        catch (UnsatisfiedLinkError e) 
        {               
            e.printStackTrace();
            Log.i(TAG, "VoiceEngine loadLibrary Failed!");
        }
    }
	
    
    /**
     * VoiceEngine构造函数
     * @param context 上下文
     */
    private VoiceEngine(Context context)
    {
    	// The context is read later for manifest meta-data in parseInitInfo and for device
    	// identifiers in getDeviceInfo.
    	mContext = context;
    }
    
    /**
     * 获取VoiceEngine对象
     * @param context 上下文
     * @return VoiceEngine单例对象
     */
    synchronized public static VoiceEngine getInstance(Context context)
    {
    	// Only the first caller's context is kept; later calls return the same instance and ignore
    	// their context argument. The synchronized modifier stops two threads from creating two
    	// instances.
    	if (mInstance == null) {
			mInstance = new VoiceEngine(context);
		}
    	
    	return mInstance;
    }
    
    /**
     * 初始化SDK
     * @param info AppID、voiceType的Json包
     * @param isTest 是否使用测试服务器
     * @return 错误码(成功则返回0)
     */
    public int initSDK(String info, boolean isTest)
    {
    	// Each step returns at the first nonzero native code, so later steps never run on a failed
    	// setup and the caller gets the code of the step that failed.
    	int result;

    	// step 1 解析info
    	if (!parseInitInfo(info)) {
    		// 5 is returned when the config is not valid JSON, lacks init_appID or voice_type, or
    		// the app has no manifest meta-data; no native call has run yet.
    		return VoiceCommonConst.VOICE_RESULT_COMMON_PARAM_ERROR;
		}
    	
    	// step 2 初始化SDK
    	result = mVoiceEngineHelper.initSDK();
    	if (result != 0) 
    	{
    		Log.i(TAG, "VoiceEngine:initSDK VoiceEngineHelper initSDK Failed! " + "VoiceType:" + mVoiceType + " error:" + result);
			return result;
		}
    	
    	// step 3 设置回调函数
    	result = mVoiceEngineHelper.setSDKNotifyInterface(mVoiceEventCallback);
    	if (result != 0) 
    	{
    		Log.i(TAG, "VoiceEngine:initSDK VoiceEngineHelper setSDKNotifyInterface Failed! " + "VoiceType:" + mVoiceType + " error:" + result);
			return result;
		}
    	
    	// step 4 设置语音类型
    	result = mVoiceEngineHelper.setVoiceType(mVoiceType);
    	if (result != 0) 
    	{
    		Log.i(TAG, "VoiceEngine:initSDK VoiceEngineHelper setVoiceType Failed! " + "VoiceType:" + mVoiceType + " error:" + result);
			return result;
		}
    	
    	// step 5 设置服务器
    	if (isTest) 
    	{
    		result = mVoiceEngineHelper.setSvrInfo((byte)2);
		}
    	else 
    	{
			result = mVoiceEngineHelper.setSvrInfo((byte)1);
		}
    	if (result != 0) 
    	{
    		Log.i(TAG, "VoiceEngine:initSDK VoiceEngineHelper setSvrInfo Failed! " + "VoiceType:" + mVoiceType + " error:" + result);
			return result;
		}
    	
    	// step 6 设置设备信息
    	byte[] deviceInfo = getDeviceInfo();
    	result = mVoiceEngineHelper.setDeviceInfo(deviceInfo);
    	if (result != 0)
    	{
    		Log.i(TAG, "VoiceEngine:initSDK VoiceEngineHelper setDeviceInfo Failed! " + "VoiceType:" + mVoiceType + " error:" + result);
			return result;
		}
    	
    	// step 7 结束配置，开启SDK
    	result = mVoiceEngineHelper.openSDK();
    	if (result != 0) 
    	{
    		Log.i(TAG, "VoiceEngine:initSDK VoiceEngineHelper openSDK Failed! " + "VoiceType:" + mVoiceType + " error:" + result);
			return result;
		}
    	
    	result = 0;
    	
    	return result;
    }
    
    /**
     * 反初始化SDK
     */
    public void uninitSDK()
    {
    	// closeSDK runs only when native code reports itself open, so this can follow a partial
    	// initSDK; uninitSDK runs in every case.
    	if (mVoiceEngineHelper.isOpenSDK()) 
    	{
			mVoiceEngineHelper.closeSDK();
		}
    	
    	mVoiceEngineHelper.uninitSDK();
    	mIsInitVoices = false;
    }
    
    /**
     * 初始化语音SDK权限
     * @param context 上下文
     * @param activity 界面Activity
     * @return 错误码
     */
    public int initPermissions(Context context, Activity activity)
    {
    	// The device manager gets both context and activity. Its result is not checked, so this
    	// always returns 0.
    	ApolloVoiceDeviceMgr.ApolloVoiceDeviceInit(context, activity);
    	
    	return 0;
    }
    
    /**
     * 设置事件回调
     * @param eventListen 事件回调接口类对象
     */
    public void setEventListen(IEventListen eventListen)
    {
    	// The listener goes onto the same VoiceEventCallback instance that initSDK registers with
    	// native code.
    	mVoiceEventCallback.setEventListen(eventListen);
    }
    
    /**
     * 获取VoiceType
     * @return VoiceType
     */
    public int getVoiceType() 
    {
    	return mVoiceType;
    }
    
    /**
     * 鉴权
     * @param param 鉴权信息Json包
     * @return 错误码(成功返回0)
     */
    public int authenticationID(String param)
    {
    	// Starts at 1, so param text that is not valid JSON returns 1 without calling native code.
    	int result = VoiceCommonConst.VOICE_RESULT_COMMON_FAILED;
    	
    	try 
    	{
    		JSONObject jsonObject = new JSONObject(param);
			// Overwrites any AppID in param with the one parsed at init, so 0 is sent if initSDK
			// has not parsed a config.
			jsonObject.put("AppID", mAppID);
			
			// For voice types other than the two known ones, no AuthenticationType key is added.
			if (mVoiceType == VoiceType.VOICE_TYPE_GCLOUD_VOICE) 
			{
				jsonObject.put("AuthenticationType", 1);
			}
			else if (mVoiceType == VoiceType.VOICE_TYPE_JJ_VOICE) 
			{
				jsonObject.put("AuthenticationType", 2);
			}
			
			// The JSON is sent as bytes in the platform default charset.
			result = mVoiceEngineHelper.authenticationID(jsonObject.toString().getBytes());
		} 
    	catch (JSONException e)
    	{
			e.printStackTrace();
			
			Log.i(TAG, "VoiceEngine:authenticationID Exception! "  + "VoiceType:" + mVoiceType);
		}
    	
    	return result;
    }
    
    /**
     * 请求语音信息
     * @return 错误码
     */
    public int requestVoiceInfo()
    {
    	// Uses the AppID parsed at init, which is 0 before initSDK.
    	return mVoiceEngineHelper.requestVoiceInfo(mAppID);
    }
    
    /**
     * 设置唯一识别号
     * @param openID GCloudVoice:openID 
     * 				 自研:纯数字字符串
     * @return 错误码
     */
    public int setOpenID(String openID)
    {
    	int result;
    	
    	// Only the own-engine type requires a digits-only openID, and for it openID must be
    	// non-null because isNumeral calls isEmpty. Example: "12345" passes, while "12a45" returns
    	// 1 without a native call.
    	if (mVoiceType == VoiceType.VOICE_TYPE_JJ_VOICE && !isNumeral(openID)) 
    	{
    		result = VoiceCommonConst.VOICE_RESULT_COMMON_FAILED;
    		
    		Log.i(TAG, "VoiceEngine:setOpenID OpenID Is Not Numeral! "  + "VoiceType:" + mVoiceType +" openID:" + openID);
		}
    	else 
    	{
    		result = mVoiceEngineHelper.setAppInfo(openID);
		}

    	return result;
    }
    
    /**
     * 初始化语音
     * @return 错误码
     */
    public int initVoice()
    {
    	int result;
    	
    	result = mVoiceEngineHelper.initVoice();
    	
    	// The ready flag that pause and resume check is set only on success and only for the two
    	// known voice types; any other type leaves it false.
    	if (mVoiceType == VoiceType.VOICE_TYPE_GCLOUD_VOICE) 
    	{
    		if (result == 0) 
        	{
        		mIsInitVoices = true;
        	}
		}
    	else if (mVoiceType == VoiceType.VOICE_TYPE_JJ_VOICE) 
    	{
    		if (result == 0) 
        	{
        		mIsInitVoices = true;
        	}
		}
    	
    	Log.i(TAG, "VoiceEngine:initVoice! "  + "VoiceType:" + mVoiceType + " error:" + result);
    	
    	return result;
    }
    
    /**
     * 设置模式
     * @param mode 模式(VoiceMode)
     * @return 错误码(成功则返回0)
     */
    public int setMode(int mode)
    {
    	return mVoiceEngineHelper.setMode(mode);
    }
    
    /**
     * 轮询
     * @return 错误码
     */
    public int poll()
    {
    	return mVoiceEngineHelper.poll();
    }
    
    /**
     * 暂停(未初始化语音时直接返回0)
     * @return 错误码
     */
    public int pause()
    {
    	// Before a successful initVoice this returns 0 without touching native code, so it can be
    	// called at any point in the app lifecycle.
    	if (!mIsInitVoices) 
    	{
			return 0;
		}
    	
    	return mVoiceEngineHelper.pause();
    }
    
    /**
     * 恢复(未初始化语音时直接返回0)
     * @return 错误码
     */
    public int resume()
    {
    	// Same guard as pause: no native call until voice is ready.
    	if (!mIsInitVoices) 
    	{
			return 0;
		}
    	
    	return mVoiceEngineHelper.resume();
    }
    
    /**
     * 加入队内房间
     * @param roomName 房间名称(string)
     * @param msTimeout 超时时间(ms)
     * @return 错误码(成功返回0)
     */
    public int joinTeamRoom(String roomName, int msTimeout) 
    {
    	return mVoiceEngineHelper.joinTeamRoom(roomName, msTimeout);
    }
    
    /**
     * 加入跨队房间
     * @param roomName 房间名称(string)
     * @param role 角色(VoiceMemberRole)
     * @param msTimeout 超时时间(ms)
     * @return 错误码(成功返回0)
     */
    public int joinNationalRoom(String roomName, int role, int msTimeout)
    {
    	return mVoiceEngineHelper.joinNationalRoom(roomName, role, msTimeout);
    }
    
    /**
     * 退出房间
     * @param roomName 房间名称(string)
     * @param msTimeout 超时时间(ms)
     * @return 错误码(成功返回0)
     */
    public int quitRoom(String roomName, int msTimeout)
    {
    	return mVoiceEngineHelper.quitRoom(roomName, msTimeout);
    }
    
    /**
     * 打开麦克风
     * @return 错误码(成功返回0)
     */
    public int openMic()
    {
    	return mVoiceEngineHelper.openMic();
    }
    
    /**
     * 关闭麦克风
     * @return 错误码(成功返回0)
     */
    public int closeMic()
    {
    	return mVoiceEngineHelper.closeMic();
    }
    
    /**
     * 打开喇叭
     * @return 错误码(成功返回0)
     */
    public int openSpeaker()
    {
    	return mVoiceEngineHelper.openSpeaker();
    }
    
    /**
     * 关闭喇叭
     * @return 错误码(成功返回0)
     */
    public int closeSpeaker()
    {
    	return mVoiceEngineHelper.closeSpeaker();
    }
    
    /**
     * 屏蔽房间用户语音
     * @param memberID 用户ID
     * @param forbid 是否屏蔽
     * @param roomName 房间名称
     * @return 错误码(成功返回0)
     */
    public int forbidMemberVoice(int memberID, boolean forbid, String roomName)
    {
    	return mVoiceEngineHelper.forbidMemberVoice(memberID, forbid, roomName);
    }
    
    /**
     * 申请语音文件Key
     * @param msTimeout 超时时间(ms)
     * @return 错误码(成功返回0)
     */
    public int applyMessageKey(int msTimeout)
    {
    	return mVoiceEngineHelper.applyMessageKey(msTimeout);
    }
    
    /**
     * 开始录制
     * @param filePath 录制文件保存路径(string)
     * @param optimized 是否优化
     * @return 错误码(成功返回0)
     */
    public int startRecording(String filePath, boolean optimized)
    {
    	return mVoiceEngineHelper.startRecording(filePath, optimized);
    }
    
    /**
     * 停止录制
     * @return 错误码(成功返回0)
     */
    public int stopRecording()
    {
    	return mVoiceEngineHelper.stopRecording();
    }
    
    /**
     * 上传录制文件
     * @param filePath 录制文件路径
     * @param msTimeout 超时时间(ms)
     * @param permanent 是否永久保存
     * @return 错误码(成功返回0)
     */
    public int uploadRecordedFile(String filePath, int msTimeout, boolean permanent)
    {
    	return mVoiceEngineHelper.uploadRecordedFile(filePath, msTimeout, permanent);
    }
    
    /**
     * 下载录制文件
     * @param fileID 录制文件ID
     * @param downloadFilePath 下载文件保存路径(string)
     * @param msTimeout 超时时间(ms)
     * @param permanent 是否永久保存
     * @return 错误码(成功返回0)
     */
    public int downloadRecordedFile(String fileID, String downloadFilePath, int msTimeout, boolean permanent)
    {
    	return mVoiceEngineHelper.downloadRecordedFile(fileID, downloadFilePath, msTimeout, permanent);
    }
    
    /**
     * 播放录制文件
     * @param downloadFilePath 文件路径
     * @return 错误码(成功返回0)
     */
    public int playRecordedFile(String downloadFilePath)
    {
    	return mVoiceEngineHelper.playRecordedFile(downloadFilePath);
    }
    
    /**
     * 停止播放录制文件
     * @return 错误码(成功返回0)
     */
    public int stopPlayFile() 
    {
    	return mVoiceEngineHelper.stopPlayFile();
    }
    
    /**
     * 语音转文本
     * @param fileID 文件ID(string)
     * @param language 语言(0-中文、1-韩文、2-英文、3-日文)
     * @param msTimeout 超时时间(ms)
     * @return 错误码(成功返回0)
     */
    public int speechToText(String fileID, int language, int msTimeout)
    {
    	return mVoiceEngineHelper.speechToText(fileID, language, msTimeout);
    }
    
    /**
     * 获取麦克风音量
     * @return 麦克风音量
     */
    public int getMicLevel()
    {
    	return mVoiceEngineHelper.getMicLevel();
    }
    
    /**
     * 设置麦克风音量
     * @param volume 麦克风音量
     * @return 错误码(成功返回0)
     */
    public int setMicVolume(int volume)
    {
    	return mVoiceEngineHelper.setMicVolume(volume);
    }
    
    /**
     * 获取扬声器音量
     * @return 扬声器音量
     */
    public int getSpeakerLevel()
    {
    	return mVoiceEngineHelper.getSpeakerLevel();
    }
    
    /**
     * 设置扬声器音量
     * @param volume 扬声器音量
     * @return 错误码(成功返回0)
     */
    public int setSpeakerVolume(int volume)
    {
    	return mVoiceEngineHelper.setSpeakerVolume(volume);
    }
    
    /**
     * 解析initData(获取appID、voiceType)
     * @param initData SDK初始化json数据
     * @return 成功：true；失败：false
     */
    private boolean parseInitInfo(String initData)
    {
    	// Fields change only after both JSON keys and the meta-data bundle are found, so a failed
    	// parse leaves earlier values untouched.
    	boolean result = false;
    	
    	try 
    	{
    		JSONObject jsonObject = new JSONObject(initData);
    		if (!jsonObject.has(VoiceCommonConst.VOICE_KEY_INIT_APPID) || !jsonObject.has(VoiceCommonConst.VOICE_KEY_VOICE_TYPE)) 
    		{
    			Log.i(TAG, "VoiceEngine:parseInitInfo not have AppID Or VoiceType!");
    			return result;
			}
    		
    		Bundle bdl = PackageUtils.getApplicationMetaData(mContext);
    		if (bdl == null) 
    		{
    			Log.i(TAG, "VoiceEngine:parseInitInfo bdl == null!");
    			return result;
			}
    		
			// optInt yields 0 when the value is not numeric. Example:
			// {"init_appID":1001,"voice_type":2} gives mAppID 1001 and mVoiceType 2.
			mAppID = jsonObject.optInt(VoiceCommonConst.VOICE_KEY_INIT_APPID);
			// Manifest meta-data ints supply the promote and package IDs. When a key is absent,
			// the current field value, 0 at first, is kept.
			mPromoteID = bdl.getInt(VoiceCommonConst.VOICE_KEY_PROMOTEID, mPromoteID);
			mPackageID = bdl.getInt(VoiceCommonConst.VOICE_KEY_PACKAGEID, mPackageID);
			mVoiceType = jsonObject.optInt(VoiceCommonConst.VOICE_KEY_VOICE_TYPE);
			
			// The site ID is always the promote ID, so both keys in the device JSON carry the same
			// number.
			mSiteID = mPromoteID;
			
			result = true;
			
			Log.i(TAG, "VoiceEngine:parseInitInfo Success!" + " VoiceType:" + mVoiceType);
		} 
    	catch (JSONException e) 
    	{
    		Log.i(TAG, "VoiceEngine:parseInitInfo Exception!");
		}

    	return result;
    }
    
    /**
     * 获取设备信息
     * @return JSON串
     */
    private byte[] getDeviceInfo()
    {
    	JSONObject jsonObject = new JSONObject();
    	
    	try 
    	{
    		// Values come from fields parsed at init and from device and package queries made on
    		// every call.
    		jsonObject.put("OSType", 2);															// 客户端操作系统类型
			jsonObject.put("NetworkType", getNetworkType());										// 网络类型
			jsonObject.put("LanIP", DeviceUtils.getLanIPAddress());									// 局域网IP
			jsonObject.put("MacAddr", DeviceUtils.getMacAddress(mContext));							// MAC地址
			jsonObject.put("AppID", mAppID);														// 应用号
			jsonObject.put("PackageID", mPackageID);												// 包渠道号
			jsonObject.put("PlatID", 9);															// 平台号
			jsonObject.put("SDKVersion", mSDKVersion);												// 语音版本号
			jsonObject.put("ClientVersion", PackageUtils.getCurrentPackageVersion(mContext));		// 客户端版本号
			jsonObject.put("IMEI", DeviceUtils.getIMEI(mContext));									// 终端IMEI标识
			jsonObject.put("IMSI", DeviceUtils.getIMSI(mContext));									// 终端IMSI标识
			jsonObject.put("PromoteID", mPromoteID);												// 推广扩展号
			jsonObject.put("SiteID", mSiteID);														// 官网号
			jsonObject.put("TCompany", DeviceUtils.getManufacturer());								// 终端厂商
			jsonObject.put("TUnitType", DeviceUtils.getModel());									// 终端机型
			jsonObject.put("OSVersion", DeviceUtils.getOSVersion());								// 操作系统版本
			jsonObject.put("SerialNumber", DeviceUtils.getSerialNO());								// 终端序列号
		} 
    	catch (JSONException e) 
    	{
			e.printStackTrace();
			
			Log.i(TAG, "VoiceEngine:getDeviceInfo Exception!");
		}
    
    	// On a JSONException the object built so far is still serialized, so native code may get
    	// only some of the keys.
    	return jsonObject.toString().getBytes();
    }
    
    /**
     * 获取网络类型
     * @return 网络类型(未知类型为0)
     */
    private int getNetworkType()
    {
    	// Network classes other than 1, 3 and 4 stay 0. Example: class 4 becomes 2, while 1 and 3
    	// keep their value.
    	int netType = 0;
		
    	int network = DeviceUtils.getNetworkClass(mContext);
    	switch (network) 
    	{
    	case DeviceUtils.NETWORK_CLASS_WIFI:
    		netType = 1;
			break;
		case DeviceUtils.NETWORK_CLASS_3G:
			netType = 3;
			break;
		case DeviceUtils.NETWORK_CLASS_4G:
			netType = 2;
			break;
		}
    	
    	return netType;
    }
    
    /**
     * 判断输入的字符串是否是数字
     * @param openID 输入openID字符串
     * @return 成功:true、失败:false
     */
    private boolean isNumeral(String openID)
    {
    	boolean result = false;
    	
    	// An empty string is rejected here, since the loop below would otherwise accept it.
    	if (openID.isEmpty()) 
    	{
    		Log.i(TAG, "VoiceEngine:isNumeral openID is Empty!");
			return result;
		}
    	
    	int i = 0;
    	int len = openID.length();
    	// Scans from the last char. The first non-digit breaks the loop with i at its index;
    	// otherwise i ends at -1. Example: "12a" stops at i 2 and fails, and "123" ends at -1 and
    	// passes. Character.isDigit also accepts non-ASCII Unicode digits.
    	for (i = len - 1; i >= 0; --i)
        {
            if (!Character.isDigit(openID.charAt(i)))
                break;
        }
    	
    	if (i >= 0) 
    	{
			return result;
		}
    	
    	result = true;
    	
    	return result;
    }
    
    
    /**
     * 获取系统信息
     * @param key key
     * @param defaultValue defaultValue
     * @return 系统信息
     */
    private static String getSystemProperty(String key, String defaultValue) 
    {
    	String value = defaultValue; 
    	
        try 
        {
            // SystemProperties is reached through reflection. invoke gets the Class object as
            // receiver, which is ignored for a static method. Any exception, such as a missing
            // class or method, returns defaultValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(c, key, defaultValue));
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        	
        	Log.i(TAG, "VoiceEngine:getSystemProperty key = " + key + " error = " + e.getMessage());
        }
        
        return value;
    }

    /**
     * 判断CPU类型（X86）
     * @return true(X86)、false(其他)
     */
    private static boolean checkIfCPUx86() 
    {
        // A failed lookup returns arm, which counts as not x86.
        return getSystemProperty("ro.product.cpu.abi", "arm").contains("x86");
    }
}
