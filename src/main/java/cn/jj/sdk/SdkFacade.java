/*
 * Keeps one SdkFacade holding the SdkManager obtained on first use, and passes every public call
 * straight to it, returning its result unchanged. The context given on the first getInstance is
 * the one SdkManager.getInstance sees, and a null there leaves the stored manager null. destroy
 * clears both singletons, so the next getInstance fetches a fresh manager.
 */
package cn.jj.sdk;

import android.content.Context;

// SdkManager 的单例接口
public class SdkFacade
{
	private SdkManager manager = null;  // 真正的提供服务对象

	// 单例的外观对象
	private static SdkFacade instance = null;

	// 只能由外部通过 getInstance 对象访问
	private SdkFacade(Context context)
	{
		this.manager = SdkManager.getInstance(context);
	}

	// 取得单例的对象
	public static SdkFacade getInstance(Context context)
	{
		if (instance == null) {
			instance = new SdkFacade(context);
		}

		return instance;
	}


	//////////////////////////////////////////////////////////////////////////
	// 覆盖 SdkManager 公开界面
	// 启动 SDK 的连线设定
	public int initApp(int appId)
	{
		return this.manager.initApp(appId);
	}

	// 设定应用程序回调
	public int setListener(SdkListener listener)
	{
		return this.manager.setListener(listener);
	}

	// 结束版务, 释放系统资源
	public void destroy()
	{
		this.manager.destroy();
		instance = null;
	}

	// 查询系统开启状态
	public int getStatus()
	{
		return this.manager.getStatus();
	}

	// 释放系统资源
	public void release()
	{
		this.manager.release();
	}

	// 确认系统已启动
	public boolean isReady()
	{
		return this.manager.isReady();
	}

	// 切换到测试服务器
	public void enableTestServer()
	{
		this.manager.enableTestServer();
	}
}
