/*
 * Wraps CoreManager in one shared object that starts the core with an app id, forwards status
 * calls to it, and relays router events 10001, 10002 and 10003 to onConnectSuccess,
 * onConnectFailed and onDisconnect of the SdkListener. The constructor registers those relays, but each one reads the listener field
 * only when its event fires, so setListener should run before any of them arrive. destroy releases
 * the core and drops the singleton, so the next getInstance builds a new manager and registers
 * again; release only closes the kernel.
 */
package cn.jj.sdk;

import android.content.Context;

import cn.jj.core.CoreManager;
import cn.jj.router.ResultCallback;
import cn.jj.router.Router;

import org.json.JSONException;
import org.json.JSONObject;

// SDK 的管线
public class SdkManager
{
	private Context context = null;         // app 上下文
	private CoreManager core = null;        // 内核的互动对象
	private SdkListener listener = null;    // 应用的回调对象
	private String sdkVersion = "1.5.0";    // 版

	// 单例的管线对象
	private static SdkManager instance = null;

	// 连线成功的通知做个转接
	private ResultCallback connectSuccessCallback = new ResultCallback()
	{
		@Override
		public void onResult(int err, String data)
		{
			// err and data are ignored, so every 10001 result reaches onConnectSuccess whatever its
			// code; the other two relays behave the same way.
			SdkManager.this.listener.onConnectSuccess();
		}
	};

	// 连线失败的通知
	private ResultCallback connectFailedCallback = new ResultCallback()
	{
		@Override
		public void onResult(int err, String data)
		{
			SdkManager.this.listener.onConnectFailed();
		}
	};

	// 连线断开的通知
	private ResultCallback disconnectCallback = new ResultCallback()
	{
		@Override
		public void onResult(int err, String data)
		{
			SdkManager.this.listener.onDisconnect();
		}
	};

	// 只能由外部通过 getInstance 对象访问
	private SdkManager(Context context)
	{
		this.context = context;
		this.core = CoreManager.getInstance(context);

		// 预设注册三个事件回调
		Router.register(10001, this.connectSuccessCallback, false);
		Router.register(10002, this.connectFailedCallback, false);
		Router.register(10003, this.disconnectCallback, false);
	}

	// 取得单例的对象
	public static SdkManager getInstance(Context context)
	{
		// An existing instance is returned whatever context is passed; a null context yields null
		// only while no instance exists yet.
		if (instance != null) {
			return instance;
		}

		if (context == null) {
			return null;
		}

		instance = new SdkManager(context);

		return instance;
	}

	// 启动 SDK 的连线设定
	public int initApp(int appId)
	{
		// Only negative ids are rejected with 5 and 0 goes on; for example initApp(42) sends
		// init_appID 42 with the sdkVersion field, and a JSONException is only printed before
		// core.init still receives the object.
		if (appId < 0) {
			return 5;
		}

		// 组装启动信息
		JSONObject json = new JSONObject();
		try {
			json.put("init_appID", appId);
			json.put("init_sdkVersion", this.sdkVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 将启动资料送给内核
		return this.core.init(json);
	}

	// 设定应用程序回调
	public int setListener(SdkListener listener)
	{
		if (listener == null) {
			return 5;
		}

		// 记下回调对象
		this.listener = listener;

		// 将 SdkListener 设成系统全局回调对象
		Router.setGlobalCallback(listener);

		return 0;
	}

	// 结束版务, 释放系统资源
	public void destroy()
	{
		this.core.release();
		instance = null;
	}

	// 切换到测试服务器
	public void enableTestServer()
	{
		this.core.enableTestServer();
	}

	// 查询系统开启状态
	public int getStatus()
	{
		return this.core.getOpenState();
	}

	// 释放系统资源
	public void release()
	{
		this.core.closeKernel();
	}

	// 确认系统已启动
	public boolean isReady()
	{
		return this.core.isOpen();
	}
}
