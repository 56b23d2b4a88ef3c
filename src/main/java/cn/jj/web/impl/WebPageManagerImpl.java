/*
 * Passes reward-page failure codes to the game on Router event 91, the same event that
 * WebPageLauncher uses for the reward page's result.
 */
package cn.jj.web.impl;

import android.content.Context;

import cn.jj.router.Router;

/**
 * 网页页面的结果通知
 */
public class WebPageManagerImpl {
	private static WebPageManagerImpl instance = null;

	public static synchronized WebPageManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new WebPageManagerImpl();
		}
		return instance;
	}

	/**
	 * 奖励页要求升级(10301)或绑定(10302)账号后关闭，结果经事件91交给SdkFacade
	 */
	public void notifyRewardFailure(int code) {
		Router.dispatch(91, code, "");
	}
}
