/*
 * Drives account operations against CoreManager and turns their asynchronous results into router
 * events. Most request methods call the core and, only when it returns 0, register a callback on a
 * core result id such as 10104 that re-dispatches err and data under a short id such as 4,
 * sometimes also attaching the caller's AccountListener to that short id. Third-party logins first
 * check the network and the core's login flag, then lazily create the QQ or WeChat helper. The
 * core triggers release through the session listener when it reports event object 1.
 */
package cn.jj.account;

import android.content.Context;

import cn.jj.account.sinawb.SinaWeiboManager;
import cn.jj.account.tencent.QQLoginManager;
import cn.jj.account.tencent.WeChatLoginManager;
import cn.jj.sdkcomtools.utils.DeviceUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.core.CoreManager;
import cn.jj.core.SdkEventCallback;
import cn.jj.router.ResultCallback;
import cn.jj.router.Router;

import org.json.JSONException;
import org.json.JSONObject;

// SDK 的帐号功能
public class AccountManager
{
	private Context context = null;               // 应用的上下文
	private CoreManager core = null;              // 内核的互动对象

	// 第三方登录对象
	private QQLoginManager tencentAccount = null;
	private WeChatLoginManager tencentSession = null;
	private SinaWeiboManager sinaAccount = null;

	// 单例的帐号对象
	private static AccountManager instance = null;

	// 内核事件的通知处理
	private SdkEventCallback sessionCallback = new SdkEventCallback()
	{
		@Override
		public void onEvent(int obj, int sub, String reason)
		{
			// Only event object 1 is handled; sub and reason are ignored. Release goes through
			// AccountFacade so the facade's cached instance is dropped too, and the null check
			// keeps a late event from building a new facade and manager.
			if (1 == obj) {
				// 帐号管理也跟着释放资源
				if (null != instance) {
					AccountFacade manager = AccountFacade.getInstance(context);
					manager.release();
				}
			}
		}
	};
	
	// 转发内核的事件通知
	private ResultCallback eventCallback = new ResultCallback()
	{
		@Override
		public void onResult(int err, String data)
		{
			Router.dispatch(23, err, data);
		}
	};
	
	// 只能由外部通过 getInstance 对象访问
	private AccountManager(Context context)
	{
		// Both registrations run per construction, so an instance built after release registers
		// them again.
		this.context = context;
		this.core = CoreManager.getInstance(context);

		// 内核事件的处理注册
		this.core.addListener("AccountMgrImpl", this.sessionCallback);

		// 事件转发注册
		Router.register(10123, this.eventCallback, false);
	}

	// 取得单例的对象
	public static AccountManager getInstance(Context context)
	{
		// With no instance yet, a null context returns null instead of building one.
		if (instance != null) {
			return instance;
		}

		if (context == null) {
			return null;
		}

		instance = new AccountManager(context);

		return instance;
	}

	public int setRealNameInfo(int idCardType, String idCardCode, String realName, int bizSrc)
	{
		// The 10131 to event 31 forwarder is registered only when the core accepts the request
		// with 0; any other code is returned as is with nothing registered.
		int result = this.core.setRealNameInfo(idCardType, idCardCode, realName, bizSrc);
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10131, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(31, err, data);
				}
			}, true);
		}

		return result;
	}

	public int queryCurrentBindMobile(AccountListener listener)
	{
		int result = this.core.queryCurrentBindMobile();
		if (result == 0) {
			// Same 10112 to event 12 pair that queryBindMobile registers, so both queries report on
			// event 12.
			Router.register(10112, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(12, err, data);
				}
			}, true);

			// 成功时才注册回调
			Router.register(12, listener, true);
		}

		return result;
	}

	public int removeRecentUser(String account)
	{
		// Unlike the other requests, no router callback is registered.
		return this.core.removeRecentUser(account);
	}

	// 取得 user token
	public String getCurrentUserLoginInfo()
	{
		return this.core.getCurrentUserLoginInfo();
	}


	public int loginWeChat(String appId, int authMode)
	{
		int err = 0;
		// do-while(false) is a block that break can leave early, so each failed check sets err and
		// falls through to the single return.
		do {
			// 若网路判断为不可用
			if (!DeviceUtils.isNetworkConnected(this.context)) {
				// Returns 3 when offline and 7 when the core reports a logged-in user, in both
				// cases before the WeChat helper is touched.
				err = 3;
				break;
			}

			// 登入前的防呆
			if (this.core.isLogin()) {
				err = 7;
				break;
			}

			// 进入微信登入流程
			if (this.tencentSession == null) {
				// The helper is fetched on first use and kept until release clears it; appId and
				// authMode are passed through unchanged.
				this.tencentSession = WeChatLoginManager.getInstance(this.context);
			}
			err = this.tencentSession.loginWithWx(appId, authMode);
		} while (false);

		return err;
	}

	public int loginQq(String appId, int productId)
	{
		int err = 0;
		do {
			// 若网路判断为不可用
			if (!DeviceUtils.isNetworkConnected(this.context)) {
				err = 3;
				break;
			}

			// 若账号已经有帐号登入, 退出
			if (this.core.isLogin()) {
				err = 7;
				break;
			}

			// 进入 QQ 的帐号登入流程
			if (this.tencentAccount == null) {
				this.tencentAccount = QQLoginManager.getInstance(this.context);
			}
			// Same checks and codes as loginWeChat; the QQ helper is fetched once and the
			// code from startLogin is returned.
			err = this.tencentAccount.startLogin(appId, productId);
		} while (false);

		return err;
	}

	// 登出的流程
	public int logout()
	{
		// The value is whatever core.logout(0) returns; no router event is registered for it.
		return this.core.logout(0);
	}

	// 确认登入成功了
	public boolean isLoggedIn()
	{
		// 取得登入状态
		return this.core.isLogin();
	}

	// 取得登入凭证
	public int getRequestToken()
	{
		int err = this.core.getRequestToken("");
		// The request sent is core.getRequestToken with an empty string; on 0 its 10107 result is
		// re-sent as event 7.
		if (err == 0) {
			// 将结果指定给对应事件
			Router.register(10107, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(7, err, data);
				}
			}, true);
		}
		return err;
	}

	// 查询当前用户的手机绑定 (类型 2)
	public int requestCurrentBindSms()
	{
		int result = this.core.requestCurrentBindSms();
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10117, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(17, err, data);
				}
			}, true);
		}

		return result;
	}

	// 刷新 token
	public int getAOSToken()
	{
		int result = this.core.getAOSToken();
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10120, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(20, err, data);
				}
			}, true);
		}

		return result;
	}

	// 清除全局 instance
	public void release()
	{
		// 停止腾讯登入流程
		if (this.tencentAccount != null) {
			// Each helper clears its own singleton before its field is dropped, so the next login
			// call creates a fresh helper.
			this.tencentAccount.clearInstance();
			this.tencentAccount = null;
		}

		if (this.tencentSession != null) {
			this.tencentSession.clearInstance();
			this.tencentSession = null;
		}

		// 停止新浪登入流程
		if (this.sinaAccount != null) {
			this.sinaAccount.clearInstance();
			this.sinaAccount = null;
		}

		// With core nulled this object must not be used again; because instance is cleared too,
		// getInstance builds a new manager.
		this.core = null;
		instance = null;
	}

	public int getRealIdInfo(int idCardType)
	{
		int result = this.core.getRealIdInfo(idCardType);
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10129, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(29, err, data);
				}
			}, true);
		}

		return result;
	}

	public int checkRealId(int bizSrc)
	{
		int result = this.core.checkRealId(bizSrc);
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10134, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(33, err, data);
				}
			}, true);
		}

		return result;
	}

	public int loginDefault()
	{
		// loginDefault here and autoLogin below both come back on 10104 and leave as
		// event 4, the same event used by the token, name, mobile and restore logins, so event 4
		// alone does not say which request answered.
		int result = this.core.loginDefault();
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10104, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(4, err, data);
				}
			}, true);
		}

		return result;
	}

	public int autoLogin()
	{
		int result = this.core.autoLogin();
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10104, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(4, err, data);
				}
			}, true);
		}

		return result;
	}

	public int bindPhone(String account, String password, String code)
	{
		int err = 0;
		do {
			// 绑定帐号, 内核接口的参数顺序与此不同
			err = this.core.bindMobile(account, code, password);
			if (err != 0) {
				break;
			}

			// 将结果转给对应的事件
			Router.register(10110, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(10, err, data);
				}
			}, true);
		} while (false);

		return err;
	}

	public int loginBySmsType(String account, int type, AccountListener listener)
	{
		int result = this.core.loginBySmsType(account, type);

		// This method and requestSmsByType both register 10111 to event 11 and attach their
		// listener to 11, so they share one result channel.
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10111, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(11, err, data);
				}
			}, true);
			Router.register(11, listener, true);
		}

		return result;
	}

	// 发送验证码的操作
	public int requestSmsByType(String account, int type, AccountListener listener)
	{
		int result = this.core.requestSmsByType(account, type);
		
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10111, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(11, err, data);
				}
			}, true);
			Router.register(11, listener, true);
		}
		
		return result;
	}
	public int requestSms(String account, boolean isRegister, AccountListener listener)
	{
		int result = this.core.requestSms(account, isRegister);

		// isRegister goes to the core as is; on 0, 10116 becomes event 16 and the listener is
		// attached to 16.
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10116, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(16, err, data);
				}
			}, true);
			Router.register(16, listener, true);
		}

		return result;
	}

	public int queryBindMobile(String account, AccountListener listener)
	{
		int result = this.core.queryBindMobile(account);
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10112, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(12, err, data);
				}
			}, true);
			Router.register(12, listener, true);
		}

		return result;
	}

	public int resetPassword(String loginName, String password, String code)
	{
		int result = this.core.resetPassword(loginName, password, code);

		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10115, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(15, err, data);
				}
			}, true);
		}

		return result;
	}

	public int registerUser(String loginName, String password, String smsLongCode, String nickName)
	{
		// 注册
		int err = this.core.registerAccount(loginName, password, smsLongCode, nickName);
		if (err == 0) {
			// 将结果转给对应的事件
			Router.register(10101, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(1, err, data);
				}
			}, true);
		}

		return err;
	}

	// 升级为正式帐号的流程
	public int upgradeRegister(String mobile, String password, String smsLongCode, String nickName)
	{
		int result = this.core.upgradeRegister(mobile, password, smsLongCode, nickName);
		
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10102, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(2, err, data);
				}
			}, true);
		}
		
		return result;
	}

	public int loginByAccount(String loginName, String password, String smsLongCode)
	{
		// The result arrives on 10104 and leaves as event 4.
		int result = this.core.loginByAccount(loginName, password, smsLongCode);
		
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10104, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(4, err, data);
				}
			}, true);
		}
		
		return result;
	}

	public int loginByLoginName(String account)
	{
		int result = this.core.loginByLoginName(account);
		
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10104, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(4, err, data);
				}
			}, true);
		}
		
		return result;
	}

	public int loginByMobile(String mobile, String token)
	{
		int result = this.core.loginByMobile(mobile, token);
		
		if (result == 0) {
			// 将结果转给对应的事件
			Router.register(10104, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(4, err, data);
				}
			}, true);
		}
		
		return result;
	}

	// 取得最近 5 个登入纪录
	public String getRecentUserList()
	{
		return this.core.getRecentUserList(5);
	}

	public String getHeadImgUrl(int figureId)
	{
		return this.core.getHeadImgUrl(figureId);
	}

	// 还原用资讯的登入入口
	public int restoreSession(String token)
	{
		int err = 0;
		do {
			// 拆解登入的资料
			int userId = 0;
			String sid = "";
			// Empty input skips parsing, and malformed JSON is only printed and leaves the
			// defaults, so both cases reach the check below and return 5.
			if (!StringUtils.isEmpty(token)) {
				try {
					JSONObject json = new JSONObject(token);
					// Example: {"UserID":123,"Token":"abc"} gives userId 123 and sid "abc", which
					// pass the check and lead to loginWithToken(123, 1, "abc", 1); a missing
					// UserID gives 0 and returns 5.
					userId = json.optInt("UserID", 0);
					sid = json.optString("Token", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 格式检查
			if (userId == 0 || StringUtils.isEmpty(sid)) {
				err = 5;
				break;
			}

			// 进入自动登入的流程
			err = this.core.loginWithToken(userId, 1, sid, 1);
			if (err != 0) {
				break;
			}

			// 将结果转给对应的事件
			Router.register(10104, new ResultCallback() {
				@Override
				public void onResult(int err, String data) {
					Router.dispatch(4, err, data);
				}
			}, true);
		} while (false);

		return err;
	}

}
