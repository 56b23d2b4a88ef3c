/*
 * Wraps a native kernel (KernelInterface) in a process-wide singleton that apps use for login,
 * registration, SMS codes, mobile binding, real-name checks and payment. init must run first: it
 * reads app config and manifest meta-data, starts analytics, points kernel callbacks at the event
 * relay, configures and opens the kernel, then imports legacy data. release tears all of this down
 * and clears the singleton. Almost every public call checks device permission and, where needed,
 * login state. It then packs its arguments into a JSON object, hands the default-charset bytes to
 * one kernel method, and maps the kernel's int through convertResult into the SDK's own codes (0
 * success, 3 permission missing, 5 bad argument, 6 not logged in).
 */
package cn.jj.core;

import android.content.Context;
import android.os.Bundle;

import cn.jj.analytics.JJAnalyticsSDK;
import cn.jj.core.support.AnalyticsHelper;
import cn.jj.core.support.CryptoUtils;
import cn.jj.core.support.LegacyDataStore;
import cn.jj.core.pay.PayConfig;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.sdkcomtools.utils.DeviceUtils;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.model.KeyValuePair;
import cn.jj.www.jjopenplatformkernel.KernelEventCallback;
import cn.jj.www.jjopenplatformkernel.KernelInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the kernel handle, its callback objects and the identity values captured by init. kernel
 * is non-null from construction until release, so every method that touches it depends on the
 * instance not having been released.
 */
public class CoreManager {
	/**
	 * The Context from the first getInstance call that built this instance; contexts passed to
	 * later calls are ignored.
	 */
	private Context context = null;
	private KernelInterface kernel = null;
	private KernelEventCallback kernelCallback = null;
	private JJCoreEventListener eventRelay = null;
	
	/**
	 * Cleared by release, so the next getInstance call builds a fresh manager that has to be
	 * initialised again.
	 */
	private static CoreManager instance = null;
	/**
	 * Set only at the very end of a successful init. It makes init return 1 on a repeat call,
	 * makes getOpenState return 1 before init, and is the only thing that lets release do any
	 * work.
	 */
	private boolean initialized = false;		//是否初始化过
	
	// 统计
	private int appId = 0;
	private int packageId = 0;
	private int promoteId = 0;
	/**
	 * Always copied from promoteId in initConfig, so SiteID and PromoteID carry the same value.
	 */
	private int siteId = 0;
	private String sdkVersion = "0";
	
	/**
	 * Read only inside initKernel, so enableTestServer must be called before init for the server
	 * choice to change.
	 */
	private boolean testServer = false;//是否使用测试服务器，默认是正式服务器
	/**
	 * initKernel passes this address and sasPort to the kernel only when the address is non-empty.
	 */
	private String sasAddr = "";//私有服务器的地址
	private short sasPort = 0;//私有服务器的端口
	
	/**
	 * Callbacks keyed by caller-chosen strings. Adding a second callback under an existing key
	 * replaces the first one.
	 */
	private HashMap<String, SdkEventCallback> listeners = null;				//监听回调
	
	static{
		try{
			System.loadLibrary("JJGameSDK");
		}catch (Exception e){
			LogUtils.logE("JJCoreManager", "JJCoreManager loadLibrary(\"JJGameSDK\") Exception:" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化内核接口，并设置回调
	 * @param context
	 */
	private CoreManager(Context context){
		this.context = context;
		kernel = new KernelInterface();
		
		kernelCallback = new KernelEventCallback();
		
		eventRelay = new JJCoreEventListener(context);
		
		// Crypto is initialised here with test mode off; enableTestServer switches it on later,
		// and the encrypt calls in this class then run in that mode.
		CryptoUtils.init(this.context);
		CryptoUtils.setTestMode(false);
		listeners = new HashMap<String, SdkEventCallback>();
	}
	
	/**
	 * 获取单例，context 为空时返回 null
	 * @param context
	 */
	public static CoreManager getInstance(Context context){
		// A null context returns null without touching an instance that already exists, so callers
		// must null-check the result.
		if ( context == null ){
			return null;
		}
		if ( instance == null ){
			instance = new CoreManager(context);
		}
		return instance;
	}
	
	/**
	 * 初始化内核配置(初始化完毕后，SDK一切准备等待开始使用)
	 * @param config			固定字段，目前为 appId、sdkVersion，以及JSON类型
	 * @return					返回值，非0表示失败；已初始化过时返回1
	 */
	public int init(JSONObject config){
		if ( initialized ){
			return 1;
		}

		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// #1 初始化基本信息
		if (!initConfig(config)){
			return 5;
		}

		// #2 统计初始化
		JJAnalyticsSDK.init(context, this.appId, "JJGameSDK_Analysis_Channel");
		AnalyticsHelper.setEnabled(true);
		String param = JsonUtils.pairToJson("Moment", "init begain");
		JJAnalyticsSDK.event(this.context, "jjgamesdk_initsdk",
				AnalyticsHelper.encodeValue(this.context, param));

		// #3 注册处理程序
		kernelCallback.setEventListen(eventRelay);
		
		// #4 初始化内核
		int ret = initKernel();
		// On a kernel failure, the outcome is reported and analytics is then turned off, so a
		// failed init leaves analytics disabled until the next init turns it back on.
		if ( ret != 0 ){
			LogUtils.logE("JJCoreManager", "init---initKernelInterface ret:" + ret);
			// 统计
			param = JsonUtils.toJson(KeyValuePair.create("Moment", "init end"),
					KeyValuePair.create("return", String.valueOf(ret)));
			AnalyticsHelper.recordEvent(this.context, "jjgamesdk_initsdk",
					AnalyticsHelper.encodeValue(this.context, param));
			AnalyticsHelper.setEnabled(false);
			return ret;
		}

		// #5 导入老数据
		importLegacyData();

		// 统计
		param = JsonUtils.toJson(KeyValuePair.create("Moment", "init End"),
				KeyValuePair.create("return", "success"));
		AnalyticsHelper.recordEvent(this.context, "jjgamesdk_initsdk",
				AnalyticsHelper.encodeValue(this.context, param));
		
		// #6 设置标志位
		initialized = true;
		return 0;
	}
	
	/**
	 * 开启测试服(仅供内测使用)
	 */
	public void enableTestServer(){
		this.testServer = true;
		CryptoUtils.setTestMode(true);
	}
	
	/**
	 * 释放内核的相关资源，停止服务
	 */
	public void release() {
		if (initialized) {
			// When the map is empty it stays allocated and nobody is notified. addListener
			// recreates the map if it was set to null here.
			if (listeners != null && !listeners.isEmpty()) {
				notifyListeners(1, 0, "");
				listeners.clear();
				listeners = null;
			}
			closeKernel();
			kernel.uninit();
			// 标志位清空
			initialized = false;
			// 释放
			eventRelay = null;
			kernelCallback = null;
			kernel = null;
			instance = null;
		}
	}
	
	/**
	 * 获取当前状态：是否加载了内核，是否可以开始使用
	 * @return
	 */
	public int getOpenState(){
		if ( !initialized ){
			return 1;
		}
		if ( !DeviceUtils.hasPermission(context) ){
			return 3;
		}
		if ( kernel.isOpen() ){
			return 0;
		}
		else{
			return convertResult(kernel.open());
		}
	}

	/**
	 * 初始化 SDK 信息对象
	 * @param config
	 * @return
	 */ 
	private boolean initConfig(JSONObject config){
		if (config == null) {
			return false;
		}
		
		// 根据游戏配置文件进行相应的处理
		if ( config.has("init_appID") && config.has("init_sdkVersion")){
			Bundle metaData = PackageUtils.getApplicationMetaData(context);
			if ( metaData != null ){
				// optInt gives 0 when init_appID is not numeric, so a malformed id is accepted as
				// app 0.
				appId = config.optInt("init_appID");
				sdkVersion = config.optString("init_sdkVersion");
				promoteId = metaData.getInt("cn.jj.sdk.promoteid", promoteId);
				packageId = metaData.getInt("cn.jj.sdk.packageid", packageId);
				siteId = promoteId;
				return true;
			}
		}
		
		return false;
	}

	/**
	 * SDK 初始化内核
	 * @return 结果码
	 */
	private int initKernel() {
		// 初始化
		kernel.init();
		// 注册队列通知对象和重连接次数
		kernel.setSDKNotifyInterface(kernelCallback);
		kernel.setReconnectionNum(3);
		// 设置超时时间和重试次数
		kernel.setTimeoutInfo(5, 3);
		// 设置服务器IP
		if ( testServer ){
			// Test mode passes server selector 2 and normal mode passes 1.
			kernel.setSvrInfo((byte)0x2);
		}
		else{
			kernel.setSvrInfo((byte)0x1);
		}
		// 设置私有服务器地址和端口
		if ( !StringUtils.isEmpty(sasAddr) ){
			kernel.setSasAddrInfo(sasAddr, sasPort);
		}
		
		// 设置本地数据保存路径
		String savePath = context.getApplicationInfo().dataDir + "/jj_kernel_data";
		// A failed directory creation is only logged, and the path is still passed to the kernel.
		if (!FileUtils.exists(savePath)) {
			LogUtils.logE("JJCoreManager", "savePath create ret:" + FileUtils.makeDir(savePath));
		}
		kernel.setLocalInfoSavePath(savePath);
		
		// 设置本地设备信息
		byte[] buffer = buildDeviceInfo();
		kernel.setDeviceInfo(buffer);
		
		// 打开服务
		int result = kernel.open();
		if ( result != 0 ){
			LogUtils.logE("JJCoreManager", "initKernelInterface open  ret:" + result);
		}
		return convertResult(result);
	}
	
	// 导入老数据
	private void importLegacyData(){
		String oldData = LegacyDataStore.getInstance(context).getOldData();
		int ret;
		if (!StringUtils.isEmpty(oldData)) {
			// Both this import result and the setSpcialCode result below are only logged; a
			// failure here does not fail init.
			ret = kernel.importOldData(oldData.getBytes());
			LogUtils.logI("JJCoreManager", "init--import old data length:" + oldData.length());
			LogUtils.logI("JJCoreManager", "init--import old data ret:" + ret);
		}
		
		// 判断Native中是否有设置SpcialCode，如果没有则使用老数据中的设置
		if(!kernel.isHaveSpcialCode()){
			String specialCode = LegacyDataStore.getInstance(context).getSpecialCode();
			ret = kernel.setSpcialCode(specialCode);
			LogUtils.logI("JJCoreManager", "init--isHaveSpcialCode false---setSPC ret:" + ret);
		}

	}
	
	/**
	 * 构造设备信息
	 * 
	 * 				输入的JSON格式为：
	 * {
	 * "OSType"		: OsType(int),
	 * "NetworkType": NetworkType(int),
	 * "LanIP"		: LanIP(string),
	 * "MacAddr"	: MacAddr(string),
	 * "AppID"		: AppID(int),
	 * "PackageID"	: PackageID(int),
	 * "PlatID"		: PlatID(int),
	 * "SDKVersion"	: SDKVersion(string),
	 * "ClientVersion" : ClientVersion,
	 * "IMEI"		: IMEI,
	 * "IMSI"		: IMSI,
	 * "PromoteID"	: PromoteID(int),
	 * "SiteID"		: SiteID(int),
	 * "TCompany"	: TCompany,
	 * "TUnitType"	: TUnitType,
	 * "OSVersion"	: OSVersion,
	 * "SerialNumber" : SerialNumber
	 * }
	 * 
	 * 
	 * @return 数据
	 */
	private byte[] buildDeviceInfo(){
		JSONObject param = new JSONObject();
		try {
			param.put("OSType", 2);
			param.put("NetworkType", getNetworkType());
			param.put("LanIP", DeviceUtils.getLanIPAddress());
			param.put("MacAddr", DeviceUtils.getMacAddress(context));
			param.put("AppID", appId);
			param.put("PackageID", packageId);
			param.put("PlatID", 9);
			param.put("SDKVersion", sdkVersion);
			param.put("ClientVersion", PackageUtils.getCurrentPackageVersion(context));
			param.put("IMEI", DeviceUtils.getIMEI(context));
			param.put("IMSI", DeviceUtils.getIMSI(context));
			param.put("PromoteID", promoteId);
			param.put("SiteID", siteId);
			param.put("TCompany", DeviceUtils.getManufacturer());
			param.put("TUnitType", DeviceUtils.getModel());
			param.put("OSVersion", DeviceUtils.getOSVersion());
			param.put("SerialNumber", DeviceUtils.getSerialNO());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return param.toString().getBytes();
	}
	
	/**
	 * 获取网络类型，将设备网络类型转换为内核使用的取值
	 * @return 0:其他  1、2、3:对应的网络类型
	 */
	private int getNetworkType(){
		int netType;
		int networkClass = DeviceUtils.getNetworkClass(context);
		switch(networkClass){
		case DeviceUtils.NETWORK_CLASS_WIFI:
			netType = 1;
			break;
		case DeviceUtils.NETWORK_CLASS_4G:
			netType = 2;
			break;
		case DeviceUtils.NETWORK_CLASS_3G:
			netType = 3;
			break;
		default:
			netType = 0;
			break;
		}
		
		return netType;
	}
	
	/**
	 * 关闭当前网络连接
	 */
	public void closeKernel(){
		// Closes only an open kernel, so calling this on a closed kernel does nothing.
		if (kernel.isOpen()) {
			kernel.close();
		}
	}
	
	/**
	 * 是否已经打开
	 * @return true:running
	 */
	public boolean isOpen(){
		return kernel.isOpen();
	}
	
	/**
	 * 是否已经登录
	 * @return
	 */
	public boolean isLogin(){
		return kernel.IsLogin();
	}
	
	/**
	 * 获取当前登录的用户信息
	 * @return JSON格式的用户登录信息
	 */
	public String getCurrentUserLoginInfo(){
		byte[] buffer = kernel.getCurrentUserLoginInfo();
		return new String(buffer);
	}
	
	/**
	 * 获取 appid
	 * @return 应用ID
	 */
	public int getAppId(){
		return appId;
	}
	
	/**
	 * 
	 * 获取帐号的当前状态:以内核调用为准
	 * 
	 * @return 0表示成功，其它为错误码
	 */
	public int getAccountState(){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		return convertResult(kernel.getAccountState());
		
	}
	
	/**
	 * 获取AOS帐号的Token
	 * @return 0表示成功，其它为错误码
	 */
	public int getAOSToken(){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		return convertResult(kernel.getAOSToken());
	}
	
	/**
	 * 获取 Ticket Token
	 * @return 0表示成功，其它为错误码
	 */
	public int getTicket() {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		return convertResult(kernel.getTicket());
	}
	
	/**
	 * 自动登录
	 * @return 0表示成功，其它为错误码
	 */
	public int autoLogin(){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		AnalyticsHelper.markLoginStart();//设置登录帐号统计信息

		//登录
		return convertResult(kernel.autoLogin());
		
	}
	
	
	/**
	 * 初始化默认登录：第一次无账号登录
	 * @return 0表示成功，其它为错误码
	 */
	public int loginDefault(){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		//首先初始化Kernel的登录信息
		String param = "";

		//设置登录帐号统计信息
		AnalyticsHelper.markLoginStart();

		//进行登录
		return convertResult(kernel.login((byte) 1, param.getBytes()));
	}
	
	
	/**
	 * 使用新接口申请第三方用户信息
	 * @param partnerUserInfo		要传递的第三方用户信息(JSON字符串)
	 * @return	0表示成功，其它为错误码
	 */
	public int loginWithPartnerUser(String partnerUserInfo){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 判断是否合法的参数
		if(StringUtils.isEmpty(partnerUserInfo)){
			return 5;
		}

		//设置登录帐号统计信息
		AnalyticsHelper.markLoginStart();
		int ret = kernel.allPartnerUserLogin(partnerUserInfo.getBytes());
		LogUtils.logE("JJCoreManager", "loginWithPartnerUser ret:" + ret);
		
		return convertResult(ret);
	}
	
	/**
	 * 使用Token进行登录：快捷登录接口
	 * @param userId
	 * @param type			Token类型，取值1~3
	 * @param token			Token格式的字符串
	 * @param bizSrc
	 * @return 0表示成功，其它为错误码
	 */
	public int loginWithToken(int userId,int type, String token,int bizSrc) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 判断参数是否合法
		if(userId < 0 || StringUtils.isEmpty(token)
							|| type < 1 || type > 3){
			return 5;
		}
		
		//设置登录帐号统计信息
		AnalyticsHelper.markLoginStart();

		//进行登录
		JSONObject loginTokenJO = buildTokenParams(userId, type, token, bizSrc);
		return convertResult(kernel.login((byte) 3, 
				loginTokenJO.toString().getBytes()));
		
	}
	
	/**
	 * 使用账号+密码登录
	 * @param loginName		帐号
	 * @param password		密码
	 * @param smsLongCode	短信长代码
	 * @return 0表示成功，其它为错误码
	 */
	public int loginByAccount(String loginName, String password, String smsLongCode) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 判断参数是否合法
		if(StringUtils.isEmpty(loginName) || StringUtils.isEmpty(password) || password.length() > 20){
			return 5;
		}
		
		//对密码进行加密
		password = CryptoUtils.encrypt(password);
		if ( StringUtils.isEmpty(password) ){
			return 5;
		}
		
		//设置登录帐号统计信息
		AnalyticsHelper.markLoginStart();

		//进行登录
		JSONObject loginJO = buildAccountParams(loginName, password, smsLongCode);
		return convertResult(kernel.login((byte) 2, loginJO.toString().getBytes()));
		
	}
	
	/**
	 * 使用用户登入名进行登录
	 * @param loginName 			用户输入的登入名
	 * @return 0表示成功，其它为错误码
	 */
	public int loginByLoginName(String loginName) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 判断参数是否合法
		if(StringUtils.isEmpty(loginName)){
			return 5;
		}

		//设置登录帐号统计信息
		AnalyticsHelper.markLoginStart();

		//进行登录
		JSONObject loginJO = buildLoginNameParams(loginName);
		return convertResult(kernel.login((byte) 2, loginJO.toString().getBytes()));
		
	}
	
	/**
	 * 使用手机号+短信密码进行登录
	 * @param mobile 				手机号
	 * @param smsPw 				短信密码
	 * @return 0表示成功，其它为错误码
	 */
	public int loginByMobile(String mobile, String smsPw) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 判断参数是否合法
		if(StringUtils.isEmpty(smsPw) || StringUtils.isEmpty(mobile) || !StringUtils.isPhoneNumber(mobile)){
			return 5;
		}


		//设置登录帐号统计信息
		AnalyticsHelper.markLoginStart();

		//进行登录
		JSONObject smsLoginJo = buildMobileParams(mobile, smsPw);
		return convertResult(kernel.login((byte) 4, smsLoginJo.toString().getBytes()));
		
	}
	
	/**
	 * 使用手机号+短信码登录
	 * @param mobile 				手机号码
	 * @param smsLoginType 	SDK使用短信登录的方式，取值 1 或 2
	 * @return 0表示成功，其它为错误码
	 */
	public int loginBySmsType(String mobile, int smsLoginType) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 判断参数是否合法
		if(StringUtils.isEmpty(mobile)){
			return 5;
		}
		
		if (1 == smsLoginType){
			// 请求短信验证码
			return requestSmsCheckCode(mobile, 3, 1);
		}
		else if (2 == smsLoginType){
			// 请求短信验证码
			return requestSmsCheckCode(mobile, 4, 1);
		}
		
		return 5;
	}
	
	// 注册相关接口
	
	/**
	 * 账号注册接口 
	 * @param loginName
	 * @param password		密码
	 * @param smsLongCode
	 * @param nickName
	 */
	public int registerAccount(String loginName, String password, String smsLongCode, String nickName) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 判断参数是否合法
		if(StringUtils.isEmpty(loginName)
				|| !StringUtils.isPhoneNumber(loginName)
				|| !isValidPassword(password)
				|| StringUtils.isEmpty(smsLongCode)){
			return 5;
		}

		JSONObject registerParams = buildRegisterParams(loginName, password, smsLongCode, nickName);
    	int ret = kernel.register(registerParams.toString().getBytes());
    	return convertResult(ret);
	}
	
	
  	/**
  	 * 重置密码接口 
  	 * @param loginName
  	 * @param password
  	 * @param longCode
  	 */
	public int resetPassword(String loginName, String password, String longCode) {
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 判断参数是否合法
		if(StringUtils.isEmpty(loginName)
				|| StringUtils.isEmpty(longCode)
				|| !isValidPassword(password)){
			return 5;
		}

		JSONObject resetParams = buildResetParams(loginName, password, longCode);
    	int ret = kernel.resetPassword(resetParams.toString().getBytes());
    	return convertResult(ret);
	}
	
	
	
	/**
	 * 请求短信相关接口
	 * @param mobile
	 * @param isRegister
	 * @return
	 */
	public int requestSms(String mobile, boolean isRegister){
		// 判断参数是否合法
		if(StringUtils.isEmpty(mobile)
				|| !StringUtils.isPhoneNumber(mobile)){
			return 5;
		}

		// 检测是否已经登录
		if(!isRegister && !isLogin()){
			return 6;
		}
		return queryMobileBind(1,mobile,isRegister);
	}
	
	/**
	 * 检测输入的密码是否有效：>= 6位
	 * @param password
	 * @return
	 */
	private boolean isValidPassword(String password){
		return !StringUtils.isEmpty(password) && password.length() >= 6;
	}
	
	
	/**
	 * 查询支付项
	 * @param marketType
	 * @param payVerson		支付版本，只支持5或6
	 * @return
	 */
	public int queryPayConfig(int marketType, int payVerson){
		
		int verson = 0;
		
		if (5 == payVerson || 6 == payVerson){
			verson = payVerson;
		}
		
		// 判断参数是否合法
		if(0 == verson){
			return 5;
		}
		
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		JSONObject queryPayJO = new JSONObject();
		try {
			queryPayJO.put("PayVersion", verson);
			queryPayJO.put("MarketID", marketType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.queryPayConfInfo(queryPayJO.toString()
				.getBytes());
		return convertResult(ret);
	}
	
	/**
	 * 执行支付命令
	 * @param orderInfo 		订单的JSON参数字符串
	 * @param payVerson 		支付版本，只支持5或6
	 * 
	 * orderInfo中使用的字段：PayMethodID、QuotationType、MoneyAmount、AppOrder、
	 * 			PartnerUserID、PartnerSdkType、AppExtendData
	 * @return 0表示成功，其它为错误码
	 */
	public int excPayOrder(String orderInfo, int payVerson) {
		int verson = 0;
		
		if (5 == payVerson || 6 == payVerson){
			verson = payVerson;
		}
		
		// 判断参数是否合法
		if(0 == verson){
			return 5;
		}

		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		// 调用服务端的命令
		String payJo = getPayConf();
		String payOrder = buildPayOrder(payJo,orderInfo,verson);
		if ( StringUtils.isEmpty(payOrder)) {
			return 5;
		}
		
		// 进行支付
		int ret = kernel.excPayOrderForVirtualGoods(payOrder.getBytes());
		return convertResult(ret);
	}
	
	/**
	 * 查询绑定手机接口
	 * @param queryMobileBindType 		查询绑定手机类型，取值1~3
	 * @param loginName   					查询参数
	 * @param isRegister
	 * @return 0表示成功，其它为错误码
	 */
	private int queryMobileBind(int queryMobileBindType,String loginName,boolean isRegister){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 判断参数是否合法
		if(queryMobileBindType < 1
				|| queryMobileBindType > 3){
			return 5;
		}
		
		JSONObject queryMobileJo = new JSONObject();
		try {
			queryMobileJo.put("MobileBindInfoType", queryMobileBindType);
			queryMobileJo.put("Param", loginName);
			queryMobileJo.put("IsRegister", isRegister);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.queryMobileBindInfo(queryMobileJo.toString().getBytes());
		return convertResult(ret);
	}
	
	
	/**
	 * @param loginName   		用户键入的登入账号
	 * @param requestType      请求短信类型：取值1~5
	 */
	public int requestSmsByType(String loginName,int requestType){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		// 判断参数是否合法
		if(StringUtils.isEmpty(loginName)
				|| !StringUtils.isPhoneNumber(loginName)){
			return 5;
		}
		
		int smsActionType = 0;
		switch (requestType) {
		case 1:
			smsActionType = 1; 
			break;
		case 2:
			smsActionType = 2; 
			break;
		case 3:
			smsActionType = 5; 
			break;
		case 4:
			smsActionType = 6; 
			break;
		case 5:
			smsActionType = 8; 
			break;
		default:
			break;
		}
		
		//判断是否合法操作，如果不合法的操作直接退出
		if ( smsActionType == 0){
			return 5; 
		}
		
		return requestSmsCheckCode(loginName, smsActionType,1);
	}
	

	/*
	 * 请求短信验证码
	 * loginNameOrMobile   	用户的登入名或手机号码，短信类型为7时不传
	 * smsActionType        	短信类型：取值1~8
	 * checkCodeType        	检验码类型：取值1~2
	 */
	private int requestSmsCheckCode(String loginNameOrMobile, int smsActionType, int checkCodeType){
		// 判断参数是否合法
		if(StringUtils.isEmpty(loginNameOrMobile) 
				&& 7 != smsActionType ){
			return 5;
		}
		
		// 判断参数是否合法
		if(smsActionType < 1
				|| smsActionType > 8
				|| checkCodeType < 1
				|| checkCodeType > 2){
			return 5;
		}

		JSONObject smsCheckCode = new JSONObject();
		try {
			if(7 != smsActionType){
				smsCheckCode.put("Param", loginNameOrMobile);
			}
			smsCheckCode.put("SmsActionType", smsActionType);
			smsCheckCode.put("CheckCodeType", checkCodeType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.getSMSCheckCode(smsCheckCode.toString().getBytes());
		return convertResult(ret);
	}

	
	/**
	 * 未注册用户升级注册
	 * @param mobile			手机号
	 * @param password		密码
	 * @param longCode		短代码
	 * @param nickName 		用户名 (可以不传值，为空字符串即可)
	 */
	public int upgradeRegister(String mobile,String password,String longCode, String nickName){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		// 判断参数是否合法
		if(StringUtils.isEmpty(longCode)
				||StringUtils.isEmpty(mobile)
					|| !StringUtils.isPhoneNumber(mobile) 
						|| !isValidPassword(password)){
			return 5;
		}

		JSONObject upGradeJo = buildMobileRegisterParams(mobile, password, longCode, nickName);
		
        int ret = kernel.upgradeRegister(upGradeJo.toString().getBytes());
        return convertResult(ret);
	}

	/**
	 * 绑定手机接口
	 * @param mobile 由前台传过来的手机号码
	 * @param smsLongCode  指定短信长代码
	 * @param password 密码，可以为空
	 */
	public int bindMobile(String mobile,String smsLongCode,String password){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}
		
		// 判断参数是否合法
		if(StringUtils.isEmpty(mobile) 
				|| StringUtils.isEmpty(smsLongCode)
				|| !StringUtils.isPhoneNumber(mobile)){
			return 5;
		}

		JSONObject bindJo = buildBindMobileParams(mobile, smsLongCode, password);
		
		int ret = kernel.bindMobile(bindJo.toString().getBytes());
		return convertResult(ret);
	}

	/**
	 * 获取手机绑定的手机号码
	 */
	public int queryCurrentBindMobile(){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		JSONObject queryBindJO = buildLoginNameParams("");
		
		int ret = kernel.queryBindMobile(queryBindJO.toString().getBytes());
		return convertResult(ret);
	}

	/**
	 * 获取指定登入名绑定的手机号码(无需登录)
	 * @param loginName 用户登入名
	 */
	public int queryBindMobile(String loginName){
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		if(StringUtils.isEmpty(loginName)){
			return 5;
		}

		return convertResult(kernel.queryBindMobile(buildLoginNameParams(loginName).toString().getBytes()));
	}
	
	/**
	 * 查询当前用户的手机绑定信息(查询类型为2)
	 */
	public int requestCurrentBindSms(){
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		return queryMobileBind(2,"",false);
	}

	/**
	 * 获取系统生成的头像链接地址
	 * @param headId 通过注册登录返回的headID
	 * @return 头像地址
	 */
	public String getHeadImgUrl(int headId){
		byte[] bytesUrl = kernel.buildHeadImgUrl(headId);
		if ( bytesUrl == null ){
			return "";
		}
		return new String(bytesUrl);
	}

	/**
	 * 获取实名信息
	 * @param idCardType		身份证类型
	 * @return 0表示成功，其它为错误码
	 */
	public int getRealIdInfo(int idCardType){
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}

		JSONObject realIDInfo = new JSONObject();
		try {
			realIDInfo.put("IDCardType", idCardType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.getRealIDInfo(realIDInfo.toString().getBytes());
		return convertResult(ret);
	}
	
	/**
	 * 设置实名信息
	 * @param idCardType 		身份证类型
	 * @param idCardCode      		真实名的身份证号
	 * @param realName   			真实名字
	 * @param bizSrc 				业务来源，取值1~5
	 */
	public int setRealNameInfo(int idCardType, String idCardCode, String realName, int bizSrc){
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}
		
		if (StringUtils.isEmpty(idCardCode) || StringUtils.isEmpty(realName)
				|| bizSrc < 1 || bizSrc > 5){
			return 5;
		}

		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		String credential = encryptCredential(realName, idCardCode);
		// An empty encryption result returns 5 instead of sending a request without credentials.
		if ( StringUtils.isEmpty(credential) ){
			return 5;
		}
		
		JSONObject realIDInfo = new JSONObject();
		try {
			realIDInfo.put("RealName", "");
			realIDInfo.put("IDCardType", idCardType);
			realIDInfo.put("IDCard", "");
			realIDInfo.put("BizSrc", bizSrc);
			realIDInfo.put("RealNameAndIDCard", credential);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.setRealIDInfo(realIDInfo.toString().getBytes());
		return convertResult(ret);
	}
	
	/**
	 * 从最近登录列表中删除用户
	 * @param loginName 		用户登入名
	 * @return 0表示成功，其它为错误码
	 */
	public int removeRecentUser(String loginName) {
		if (StringUtils.isEmpty(loginName)) {
			return 5;
		}

		int ret = kernel.removeUserFromRecentList(loginName);
		return convertResult(ret);
	}

	/**
	 * 获取最近登录用户列表
	 * @param maxCount 		最大数量
	 * @return 用户数据
	 */
	public String getRecentUserList(int maxCount){
		// 参数错误
		if ( maxCount < 1 ){
			return "";
		}
		byte[] bytesUserList = kernel.getRecentUserLoginInfoList(maxCount);
		return new String(bytesUserList);
	}
	
	/**
	 * 判断是否请求实名信息
	 * @param bizSrc 业务来源，取值1~2
	 */
	public int checkRealId(int bizSrc){
		// 判断参数是否合法
		if(bizSrc < 1
				|| bizSrc > 2){
			return 5;
		}
		
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		JSONObject noNeedIDCheckInfo = new JSONObject();
		try {
			noNeedIDCheckInfo.put("BizSrc", bizSrc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int ret = kernel.checkIfNeedRealID(noNeedIDCheckInfo.toString().getBytes());
		return convertResult(ret);
	}

	/**
	 * 根据游戏的APPKey获得用户的登入凭证
	 * @param appKey  游戏的APPKey
	 */
	public int getRequestToken(String appKey){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		// 检测是否已经登录
		if(!isLogin()){
			return 6;
		}

		JSONObject appKeyJo = new JSONObject();
		try {
			appKeyJo.put("AppKey", appKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int ret = kernel.getRequestToken(appKeyJo.toString().getBytes());
		return convertResult(ret);
	}

	/**************************************************
	 * 内部接口
	 **************************************************/
	/**
	 * @param ret 内核返回的数值
	 * @return kernel 返回值转为SDK返回值;
	 */
	private int convertResult(int ret) {
		int retInt;
		switch(ret){
		case 0:
			retInt = 0;
			break;
		case 4:
			retInt = 2;
			break;
		case 8:
			retInt = 4;
			break;
		case 9:
			retInt = 5;
			break;
		case 11:
		case 12:
			retInt = 6;
			break;
		case 13:
			retInt = 7;
			break;
		default:
			retInt = 1;
			break;
		}
		
		if ( ret != 0 )
			LogUtils.logE("JJCoreManager", "Kernel ret:" + ret);
		return retInt;
	}
	
	/**
	 * 构造绑定手机信息
	 * json格式：
	 * 				["Mobile","SmsLongCode","FuncVersion","Password"]
	 * @param mobile
	 * @param smsLongCode
	 * @param password 加密后放入Password字段
	 * @return
	 */
	private JSONObject buildBindMobileParams(String mobile,String smsLongCode,String password){
		JSONObject bindParam = new JSONObject();
		
		try {
			bindParam.put("Mobile", mobile);
			bindParam.put("SmsLongCode", smsLongCode);
			bindParam.put("FuncVersion", 1);
			bindParam.put("Password", CryptoUtils.encrypt(password));

			// 获取登录名称
			String jsonStr = getCurrentUserLoginInfo();
			JSONObject jo = new JSONObject(jsonStr);
			bindParam.put("LoginName", jo.optString("LoginName", ""));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bindParam;
	}
	
	/**
	 * buildPayOrder 支付初始化
	 * @param payConfInfo 当前支付配置信息
	 * @param payOrderInfo 当前订单信息
	 * @param payVerson 当前支付版本
	 * @return 支付信息，未找到匹配的支付通道时返回空字符串
	 */
	private String buildPayOrder(String payConfInfo, String payOrderInfo,int payVerson){
		
		if(StringUtils.isEmpty(payConfInfo) || StringUtils.isEmpty(payOrderInfo) ){
			return "";
		}
		
		String ret = "";
		try {
			JSONObject json = new JSONObject(payOrderInfo);
			
			boolean channelFound = false;
			// 只使用第一个匹配的支付方式、报价类型和支付通道
			for ( PayConfig.PayMethod method : PayConfig.parse(payConfInfo) ){
				if ( method.getId().equals(json.getString("PayMethodID"))){
					PayConfig.Quotation quota = null;
					for ( PayConfig.Quotation q : method.getQuotations() ){
						if ( q.getType().equals(json.getString("QuotationType"))){
							quota = q;
							break;
						}
					}
					if ( quota != null ){
						for ( PayConfig.PayChannel pc : quota.getChannels() ){
							if ( pc.matches(json) ){
								// 按兑换比例计算游戏币数量
								int coinAmount = StringUtils.parseIntSafe(pc.get("MoneyRate"))
										* StringUtils.parseIntSafe(json.getString("MoneyAmount"))/100;
								json.put("CoinAmount", coinAmount);
								json.put("PayChannelID", StringUtils.parseIntSafe(pc.get("PayChannelID")));
								json.put("GoodsName", pc.get("GoodsName"));
								json.put("ECASchemeID", StringUtils.parseIntSafe(pc.get("ECASchemeID")));
								channelFound = true;
								break;
							}
						}
					}
					break;
				}
			}
			if ( !channelFound ){
				return "";
			}
			// The fields added here are fixed defaults, apart from values copied from the caller's
			// order. AppOrder is copied into AppPayOrder, and missing optional fields fall back to
			// "" or 0.
			json.put("AppPayOrder", json.optString("AppOrder", ""));	
			json.put("PayOrderForVirtualGoodsType", 2);
			json.put("PayVersion", payVerson);
			json.put("ECASchemeIDEx", 0);
			json.put("ProductName", "");
			json.put("ProductID", "");
			json.put("PartnerUserID", JsonUtils.parseOptString(payOrderInfo, "PartnerUserID", ""));
			json.put("CardType", 0);
			json.put("CardSerialNO", "");
			json.put("CardPassword", "");
			json.put("CardAmount", 0);
			json.put("PartnerSdkType", JsonUtils.parseOptInt(payOrderInfo, "PartnerSdkType", 0));
			json.put("AppExtendData", JsonUtils.parseOptString(payOrderInfo, "AppExtendData", ""));
			ret = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 注册参数数据
	private JSONObject buildRegisterParams(String loginName, String password, String longCode, String nickName){
		JSONObject registerParams = new JSONObject();
		try {
			registerParams.put("LoginName", loginName);
			registerParams.put("Password",CryptoUtils.encrypt(password));
			
			registerParams.put("AccStyle", 2);
			registerParams.put("SmsLongCode", longCode);
			
			// 传昵称，可为空
			if (!StringUtils.isEmpty(nickName)){
				registerParams.put("Nickname", nickName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return registerParams;
	}


	/**
	 * 构造账号登录参数
	 * @param loginName 		用户名
	 * @param password 			加密后的密码 
	 * @param smsLongCode 	长代码，可为空 
	 */
	private JSONObject buildAccountParams(String loginName, String password, String smsLongCode) {
		JSONObject loginParams = new JSONObject();
		try {
			loginParams.put("LoginName", loginName);
			loginParams.put("Password", password);
			
		if (!StringUtils.isEmpty(smsLongCode)) {
				loginParams.put("SmsLongCode", smsLongCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return loginParams;
	}
	
	
	/**
	 * 构造手机登陆参数
	 * @param mobile 手机号码
	 * @param smsPw  短信密码
	 * @return
	 */
	private JSONObject buildMobileParams(String mobile, String smsPw){
		JSONObject smsLoginJo = new JSONObject();
		try {
			smsLoginJo.put("Mobile", mobile);
			smsLoginJo.put("SmsLongCode", smsPw);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return smsLoginJo;
	}
	
	/**
	 * 构造只有登录名称的登陆参数
	 * @param loginName
	 * @return
	 */
	private JSONObject buildLoginNameParams(String loginName){
		JSONObject loginParams = new JSONObject();
		try {
			loginParams.put("LoginName", loginName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return loginParams;
	}
	
	/**
	 * 构造带有Token的登陆参数
	 * @param userId
	 * @param loginType
	 * @param tokenStr
	 * @param bizSrc 
	 * @return
	 */
	private JSONObject buildTokenParams(int userId,int loginType, String tokenStr, int bizSrc){
		JSONObject loginTokenJO = new JSONObject();
		try {
			loginTokenJO.put("UserID", userId);
			loginTokenJO.put("TokenType", loginType);
			loginTokenJO.put("Token", tokenStr);
			loginTokenJO.put("BizSrc", bizSrc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginTokenJO;
	}
	
	/**
	 * 构造重设密码的的参数信息
	 * @param loginName
	 * @param password
	 * @param longCode
	 * @return
	 */
	private JSONObject buildResetParams(String loginName ,String password, String longCode){
		JSONObject resetParams = new JSONObject();
		try {
			resetParams.put("Password",CryptoUtils.encrypt(password));
			resetParams.put("LoginName", loginName);
			resetParams.put("SmsLongCode", longCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resetParams;
	}
	
	
	/**
	 * 构造通过手机注册接口参数信息
	 * @param mobile 手机号码
	 * @param password 密码
	 * @param longCode 长短代码
	 * @param nickName 用户昵称
	 * @return
	 */
	private JSONObject buildMobileRegisterParams(String mobile, String password,
			String longCode, String nickName) {
		JSONObject registerParams = new JSONObject();
		try {
			registerParams.put("Mobile", mobile);
			registerParams.put("Password",CryptoUtils.encrypt(password));
			registerParams.put("SmsLongCode", longCode);
			
			if (!StringUtils.isEmpty(nickName)) {
				registerParams.put("Nickname", nickName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return registerParams;
	}
	
	/**
	 * 通知所有监听者
	 * @param eventType 具体的事件类型
	 * @param changeType 具体改变的类型 
	 */
	public void notifyListeners(int eventType, int changeType, String message) {
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		
		for (SdkEventCallback listener : listeners.values()) {
			if (listener != null) {
				listener.onEvent(eventType, changeType, message);
			}
		}		
	}
	
	// 增加一个监听的回调
	public void addListener(String key, SdkEventCallback listener){
		if ( listeners == null ){
			listeners = new HashMap<String, SdkEventCallback>();
		}
		listeners.put(key, listener);
	}
	
	/**
	 * 加密 "realName;idCardCode"
	 * @param realName
	 * @param idCardCode
	 * @return 加密结果
	 */
	private String encryptCredential(String realName, String idCardCode){
		String userToken = realName + ";" + idCardCode;
		return CryptoUtils.encrypt(userToken);
	}
	
	/**
	 * 检测当前是否为测试模式 
	 */
	public boolean isTestMode(){
		return testServer;
	}
	
	// 切换账号
	public int logout( int status ){
		// 检测手机权限，判断是否可以绑定是否打开无线权限
		if(!DeviceUtils.hasPermission(this.context)){
			return 3;
		}
		
		int ret = kernel.logout();
		return convertResult(ret);
	}

	/**
	 * Reports whether the kernel holds cached pay configuration; getPayConf returns "" when it
	 * does not.
	 */
	public boolean hasPayConfig() {
		return kernel.isExistPayConfInfo();
	}

	/**
	 * Returns the PayConf string field of the kernel's pay info, or "" when that field is missing.
	 * If the kernel text is not valid JSON, the raw text is returned instead.
	 */
	public String getPayConf(){
		String payInfo;
		if (!hasPayConfig()) {
			return "";
		}
		
		payInfo = new String(kernel.getPayConfInfo());
		try {
			JSONObject json = new JSONObject(payInfo);
			return json.optString("PayConf", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		return payInfo;
	}
}
