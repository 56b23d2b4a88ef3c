package cn.jj.sdk;

import cn.jj.router.GlobalCallback;

// SDK 状态回传的接口
public interface SdkListener extends GlobalCallback
{
	// 连线成功的通知
	void onConnectSuccess();

	// 连线失败的通知
	void onConnectFailed();

	// 连线断开的通知
	void onDisconnect();
}
