package cn.jj.sdk;

import cn.jj.router.GlobalCallback;

// SDK 状态回传的接口
public interface SdkListener extends GlobalCallback
{
	// 登入成功的通知
	void onLogin();

	// 登出成功的通知
	void onLogout();

	// 退出成功的通知
	void onExit();
}
