/*
 * Holds one AccountFacade around the AccountManager obtained on first use and forwards each call
 * to it, returning the manager's code or string unchanged. queryCurrentBindMobile attaches its
 * listener to event 12 only when the core accepts the query. release
 * tears down the manager and then this singleton, so the next getInstance builds both again, and
 * AccountManager's core event 1 ends up in this same release.
 */
package cn.jj.account;

import android.content.Context;

public class AccountFacade
{
	private AccountManager manager = null;              // 管线对象
	
	private static AccountFacade instance = null;           // 单例对象

	private AccountFacade(Context context)
	{
		this.manager = AccountManager.getInstance(context);
	}

	public static AccountFacade getInstance(Context context)
	{
		// Only the first call's context is used; later calls return the cached facade whatever
		// context they pass.
		if (instance == null) {
			instance = new AccountFacade(context);
		}

		return instance;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// 覆盖 AccountManager 公开界面
	public int setRealNameInfo(int idCardType, String idCardCode, String realName, int bizSrc)
	{
		return this.manager.setRealNameInfo(idCardType, idCardCode, realName, bizSrc);
	}

	public int checkRealId(int bizSrc)
	{
		return this.manager.checkRealId(bizSrc);
	}


	// 查询当前帐号绑定的手机
	public int queryCurrentBindMobile(AccountListener listener)
	{
		return this.manager.queryCurrentBindMobile(listener);
	}

	public int getRealIdInfo(int idCardType)
	{
		return this.manager.getRealIdInfo(idCardType);
	}

	public int loginDefault()
	{
		return this.manager.loginDefault();
	}

	// 解注册
	public void release()
	{
		// The manager is released before the singleton is cleared; this object keeps its released
		// manager, so callers should fetch a new facade through getInstance afterwards.
		if (this.manager != null) {
			this.manager.release();
		}

		instance = null;
	}

	public int registerUser(String loginName, String password, String smsLongCode, String nickName)
	{
		return this.manager.registerUser(loginName, password, smsLongCode, nickName);
	}

	// 升级为正式帐号的流程
	public int upgradeRegister(String mobile, String password, String smsLongCode, String nickName)
	{
		return this.manager.upgradeRegister(mobile, password, smsLongCode, nickName);
	}

	// 使用微信登入的流程
	public int loginWeChat(String appId, int authMode)
	{
		return this.manager.loginWeChat(appId, authMode);
	}

	public int loginQq(String appId, int productId)
	{
		return this.manager.loginQq(appId, productId);
	}

	// 发送验证码的操作
	public int requestSmsByType(String account, int type, AccountListener listener)
	{
		return this.manager.requestSmsByType(account, type, listener);
	}

	public int requestSms(String mobile, boolean isRegister, AccountListener listener)
	{
		return this.manager.requestSms(mobile, isRegister, listener);
	}

	public int queryBindMobile(String loginName, AccountListener listener)
	{
		return this.manager.queryBindMobile(loginName, listener);
	}

	public int autoLogin()
	{
		return this.manager.autoLogin();
	}

	public int bindPhone(String mobile, String password, String code)
	{
		return this.manager.bindPhone(mobile, password, code);
	}

	public int loginBySmsType(String account, int type, AccountListener listener)
	{
		return this.manager.loginBySmsType(account, type, listener);
	}

	public int resetPassword(String loginName, String password, String code)
	{
		return this.manager.resetPassword(loginName, password, code);
	}

	public int loginByAccount(String loginName, String password, String smsLongCode)
	{
		return this.manager.loginByAccount(loginName, password, smsLongCode);
	}

	// 取得最近 5 个登入纪录
	public String getRecentUserList()
	{
		return this.manager.getRecentUserList();
	}

	// 还原用资讯的登入入口
	public int restoreSession(String token)
	{
		return this.manager.restoreSession(token);
	}


	public int removeRecentUser(String loginName)
	{
		return this.manager.removeRecentUser(loginName);
	}

	// 确认登入成功了
	public boolean isLoggedIn()
	{
		return this.manager.isLoggedIn();
	}

	// 取得登入凭证
	public int getRequestToken()
	{
		return this.manager.getRequestToken();
	}

	// 刷新 token
	public int getAOSToken()
	{
		return this.manager.getAOSToken();
	}

	public String getHeadImgUrl(int figureId)
	{
		return this.manager.getHeadImgUrl(figureId);
	}

	// 取得 user token
	public String getCurrentUserLoginInfo()
	{
		return this.manager.getCurrentUserLoginInfo();
	}

	// 查询当前用户的手机绑定 (类型 2)
	public int requestCurrentBindSms()
	{
		return this.manager.requestCurrentBindSms();
	}

	// 登出的流程
	public int logout()
	{
		return this.manager.logout();
	}

	public int loginByLoginName(String account)
	{
		return this.manager.loginByLoginName(account);
	}

	public int loginByMobile(String account, String token)
	{
		return this.manager.loginByMobile(account, token);
	}
}
