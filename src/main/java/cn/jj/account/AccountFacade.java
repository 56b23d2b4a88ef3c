/*
 * Holds one AccountFacade around the AccountManager obtained on first use and forwards each call
 * to it, returning the manager's code or string unchanged. Some forwarders map to differently
 * named manager methods; setListener runs fetchProfile, so passing a listener also starts a
 * bound-mobile query and attaches the listener to event 12 only when the core accepts it. release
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
	public int loginByPartner(int partnerId, String account, String token, int type)
	{
		return this.manager.loginByPartner(partnerId, account, token, type);
	}

	public int checkTicket(int id)
	{
		return this.manager.checkTicket(id);
	}


	// 注册帐号的监听物件
	public int setListener(AccountListener listener)
	{
		return this.manager.fetchProfile(listener);
	}

	public int unbindDevice(int id)
	{
		return this.manager.unbindDevice(id);
	}

	public int syncState()
	{
		return this.manager.syncState();
	}

	// 解注册
	public void release()
	{
		// The manager is released before the singleton is cleared; this object keeps its released
		// manager, so callers should fetch a new facade through getInstance afterwards.
		if (this.manager != null) {
			this.manager.release();
		}

		// instance is static, so this clears the shared singleton even though it is written
		// through this.
		this.instance = null;
	}

	public int registerUser(String account, String password, String mobile, String code)
	{
		return this.manager.registerUser(account, password, mobile, code);
	}

	// 使用第三方登入的流程
	public int loginWithThirdParty(String account, String password, String op, String code)
	{
		return this.manager.loginWithThirdParty(account, password, op, code);
	}

	// 使用腾讯微博登入的流程
	public int loginTencentWeibo(String name, int pwd)
	{
		// name and pwd arrive as the manager's type and requestId.
		return this.manager.loginTencentWeibo(name, pwd);
	}

	public int loginQq(String token, int code)
	{
		// token and code arrive as the manager's appKey and requestId.
		return this.manager.loginQq(token, code);
	}

	// 发送验证码的操作
	public int requestSmsByType(String account, int type, AccountListener listener)
	{
		return this.manager.requestSmsByType(account, type, listener);
	}

	public int requestSms(String account, boolean flag, AccountListener listener)
	{
		return this.manager.requestSms(account, flag, listener);
	}

	public int bindAccount(String account, AccountListener listener)
	{
		return this.manager.bindAccount(account, listener);
	}

	public int syncProfile()
	{
		return this.manager.syncProfile();
	}

	public int bindPhone(String mobile, String password, String code)
	{
		return this.manager.bindPhone(mobile, password, code);
	}

	public int loginBySmsType(String account, int type, AccountListener listener)
	{
		return this.manager.loginBySmsType(account, type, listener);
	}

	public int resetPassword(String mobile, String password, String code)
	{
		return this.manager.resetPassword(mobile, password, code);
	}

	public int loginByToken(String account, String token, String appToken)
	{
		return this.manager.loginByToken(account, token, appToken);
	}

	// 取得最近 5 个登入纪录
	public String getSessionKey()
	{
		return this.manager.getSessionKey();
	}

	// 还原用资讯的登入入口
	public int restoreSession(String token)
	{
		return this.manager.restoreSession(token);
	}


	public int loginByAccount(String account)
	{
		// Goes to AccountManager.loginByAccount, which passes the account to
		// core.removeRecentUser.
		return this.manager.loginByAccount(account);
	}

	// 确认登入成功了
	public boolean isLoggedIn()
	{
		return this.manager.isLoggedIn();
	}

	// 登出的流程
	public int logout()
	{
		return this.manager.logout();
	}

	// 刷新 token
	public int refreshToken()
	{
		return this.manager.refreshToken();
	}

	public String getSessionInfo(int type)
	{
		return this.manager.getSessionInfo(type);
	}

	// 取得 user token
	public String getCurrentToken()
	{
		return this.manager.getCurrentToken();
	}

	// 取得登入票证
	public int getLoginTicket()
	{
		return this.manager.getLoginTicket();
	}

	// 取得登入状态
	public int getLoginState()
	{
		// The state comes from core.logout(0) through the manager.
		return this.manager.getLoginState();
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
