/*
 * Gives a game one lazily created singleton for logging in, paying, opening web pages and getting
 * results, built on the account, payment, web-page and core SDK facades. Many calls start an
 * asynchronous request on another facade. Only when that request returns 0 do they register a
 * NotifyRouter callback under a numeric id, which either relays the result to the game's
 * ITKCallback through sendNotify or starts the next step. Login, payment and reward calls store
 * the caller's Activity in a shared field that later callbacks use to post work to the UI thread.
 * payOrder also stores a pending order that is paid once real-name setup reports back. destroy
 * sets the singleton to null, so the next getInstance builds a new instance and repeats the
 * constructor's registrations.
 */
package cn.jj.jjgamesdk.jjgamesdkui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import cn.jj.account.AccountFacade;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.sdkcomtools.utils.DeviceUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.ToastUtils;
import cn.jj.util.model.KeyValuePair;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.common.AssetProperties;
import cn.jj.jjgamesdk.jjgamesdkui.common.DialogHelper;
import cn.jj.jjgamesdk.jjgamesdkui.login.LoginDialog;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;
import cn.jj.payment.PaymentFacade;
import cn.jj.web.WebPageLauncher;

/**
 * SDK门面类
 */
public class SdkFacade {
	/**
	 * 单例
	 */
	private static SdkFacade instance = null;
	/**
	 * 应用上下文
	 */
	private Context context = null;
	/**
	 * 当前Activity
	 */
	private Activity activity = null;
	/**
	 * 监听器
	 */
	private TKEventListener eventListener = null;
	/**
	 * 筹码订单
	 */
	private String pendingOrder = "";

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	private SdkFacade(Context context) {
		// The context passed to the first getInstance call is kept for the life of the instance
		// and used for every facade lookup.
		this.context = context;
		// The listener gets the game's callback in setCallback and is registered with the core SDK
		// there; its isConnected result gates handleLoginIntent.
		eventListener = new TKEventListener(context);
		// Registered once per instance and passes false, where most other registrations here pass
		// true; every id 23 result is relayed to the game as a ReLogin notification.
		NotifyRouter.getInstance().addCallback(23, new UiCallback() {
			@Override
			public void onResult(int retCode, String result) {
				NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_ReLogin, retCode, result);
			}
		}, false);
	}

	/**
	 * 获取单例
	 * @param context 上下文
	 * @return 单例
	 */
	public static SdkFacade getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument until destroy
		// sets instance back to null.
		if (null == instance) {
			instance = new SdkFacade(context);
		}

		return instance;
	}

	/**
	 * 添加登录名登录提示
	 * @param text 提示语
	 * @param currentInfo 当前账号信息
	 * @return 提示语
	 */
	private String appendLoginName(String text, String currentInfo) {
		// The LoginName key defaults to empty. For example, text "Nick" with LoginName "n01"
		// becomes "Nick(n01)", and an empty login name leaves the text unchanged.
		String loginName = JsonUtils.parseOptString(currentInfo, "LoginName", "");

		if (!StringUtils.isEmpty(loginName)) {
			text += "(" + loginName;
			text += ")";
		}

		return text;
	}

	/**
	 * 登录成功后处理
	 * @param retCode 返回码
	 * @param result 登录信息
	 */
	private void onLoginSuccess(int retCode, String result) {
		// Posts to the UI thread of the shared activity field, which handleLoginIntent sets before
		// starting any login flow that ends here.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A nonzero code does nothing here: SessionData is not updated, no notification is
				// sent and no toast is shown.
				if (0 == retCode) {
					// 设置登录信息
					int userId = JsonUtils.parseOptInt(result, "UserID", 0);
					String userName = JsonUtils.parseOptString(result, "Nickname", "");
					int figureId = JsonUtils.parseOptInt(result, "FigureID", 0);

					// Missing keys store 0 or an empty string; AccountFacade derives the head
					// image URL from the figure id.
					SessionData.getInstance().setUserId(userId);
					SessionData.getInstance().setUserName(userName);
					SessionData.getInstance().setFigureId(figureId);
					SessionData.getInstance().setHeadImgUrl(AccountFacade.getInstance(context).getHeadImgUrl(figureId));

					// The game is notified only after SessionData holds the new user, and it
					// receives the original code and JSON unchanged.
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_Login, retCode, result);

					// 登陆成功提示
					String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_welcome"), userName);
					// The welcome toast at the top of the screen shows the nickname, which may be
					// empty.
					ToastUtils.show(context, tips, ToastUtils.DURATION_LONG, ToastUtils.GRAVITY_TOP);
				}
			}
		});
	}

	/**
	 * 处理发送奖励接口返回信息中的错误码
	 * @param retCode 错误码
	 * @param result 返回信息
	 * @param oriJson 原奖励信息
	 */
	private void handleRewardResult(int retCode, String result, String oriJson) {
		LogUtils.logI("", "dealRewardResult retCode:" + retCode + ", result:" + result);

		// Only 10301 and 10302 are handled here. Any other code, including 0, is forwarded to the
		// game as OpenRewardPage.
		if (10301 == retCode) {
			String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_reward_upgrade"));
			ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);

			// 打开账号升级页
			launchUpgradePage(oriJson);
		} else if (10302 == retCode) {
			// With 10302, an unregistered account is sent to the upgrade page and any other
			// account is sent to phone binding; both show a toast first.
			if (SessionData.getInstance().isUnregistered()) {
				String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_reward_upgrade"));
				ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);

				// 打开升级页
				launchUpgradePage(oriJson);
			} else {
				String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_reward_bind"));
				ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);

				// oriJson is carried through so the reward page can be reopened with the same
				// request once binding finishes.
				startBindPhone(oriJson);
			}
		} else {
			NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_OpenRewardPage, retCode, result);
		}
	}

	/**
	 * 检查换账号登录
	 * @param activity 调用页的Activity
	 * @param newInfo 新传入的账号信息
	 * @param currentInfo 当前账号信息
	 */
	private void checkAccountChange(final Activity activity, final String newInfo, String currentInfo) {
		// Accounts are compared by Nickname only. If either name is empty or the two match, the
		// new info is used without asking. For example, current "A" and new "B" show the dialog,
		// while current "" and new "B" log in directly.
		String currentName = JsonUtils.parseOptString(currentInfo, "Nickname", "");
		String newName = JsonUtils.parseOptString(newInfo, "Nickname", "");

		if (StringUtils.isEmpty(currentName) || StringUtils.isEmpty(newName)) {
			loginWithAccount(activity, newInfo);
		} else if (currentName.equals(newName)) {
			loginWithAccount(activity, newInfo);
		} else {
			// 提示是否切换账号
			final DialogHelper dialog = new DialogHelper();
			// With a null activity, no dialog is shown and no login starts.
			if (null != activity) {
				String layoutFile = "jjgamesdk_popwnd_change_account";

				// In landscape the layout name gets the "_land" suffix, so both layout variants
				// must exist.
				if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
					layoutFile = layoutFile + "_land";
				}

				dialog.showDialog(activity, ResourceUtils.getLayout(activity, layoutFile), ResourceUtils.getStyle(activity, "JJGameTheme.Dialog"));

				// The tip shows the current nickname with its login name and then the new
				// nickname.
				String currentLoginNickname = appendLoginName(currentName, currentInfo);
				dialog.setViewText(ResourceUtils.getId(activity, "jjgmsdk_change_account_tip"), activity.getString(ResourceUtils.getString(activity, "jjgmsdk_account_change_account_lobby_info"), currentLoginNickname, newName));

				// Declining keeps the stored account by running autoLogin.
				dialog.setViewClickListener(ResourceUtils.getId(activity, "jjgmsdk_change_account_no"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						autoLogin(activity);
					}
				});

				// Accepting logs in with the account info passed in through the intent.
				dialog.setViewClickListener(ResourceUtils.getId(activity, "jjgmsdk_change_account_yes"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						loginWithAccount(activity, newInfo);
					}
				});

			}
		}
	}

	/**
	 * 进入绑定手机窗口
	 * @param hasPassword 是否已设置密码
	 * @param oriJson 奖励参数
	 */
	private void launchBindPhonePage(boolean hasPassword, String oriJson) {
		// The handler is registered before the page opens, so the id 20007 result reopens the
		// reward page with oriJson.
		registerResultHandler(20007, oriJson);

		// The bind page receives a one-pair JSON under the "launch_param" extra that tells it
		// whether a password is already set.
		KeyValuePair kvp = KeyValuePair.create("arg_isHavePassword", String.valueOf(hasPassword));

		String param = JsonUtils.toJson(kvp);

		// The launch goes through the stored Context, which may not be an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is passed.
		PackageUtils.launchPackage(context, context.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKBindPhoneNumberActivity", "launch_param", param, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * 请求起支付接口
	 * @param orderParam 筹码订单信息
	 * @param activity 调用页的activity
	 * @return 0-成功执行, 非0-失败
	 */
	private int startPayment(String orderParam, final Activity activity) {
		// A nonzero code is returned to the caller with no callback registered; on 0, the id 52
		// result is relayed as PayOrder.
		int ret = PaymentFacade.getInstance(context).payVirtualGoods(orderParam, activity);

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(52, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_PayOrder, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 注册异步操作完成后打开奖励页的处理
	 * @param methodId 异步操作的Id
	 * @param param 参数
	 */
	private void registerResultHandler(int methodId, final String param) {
		// At result time the callback reads the activity field, not the value it had at
		// registration. It opens the reward page with the captured param whatever retCode arrives.
		NotifyRouter.getInstance().addCallback(methodId, new UiCallback() {
			@Override
			public void onResult(int retCode, String result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebPageLauncher.getInstance(context).openRewardPage(param);
					}
				});
			}
		}, true);
	}

	/**
	 * 显示登录框
	 * @param activity 调用页的Activity
	 */
	private void showLoginDialog(final Activity activity) {
		// A null activity shows nothing; posting to the UI thread lets NotifyRouter callbacks call
		// this.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LoginDialog(activity, null).show();
				}
			});
		}
	}

	/**
	 * 自动登录
	 * @param activity 调用页Activity
	 */
	private void autoLogin(final Activity activity) {
		// Failure at either stage, the synchronous return or the id 4 result, falls back to the
		// login dialog.
		int ret = AccountFacade.getInstance(context).autoLogin();

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(4, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					if (0 == retCode) {
						String tokenData = AccountFacade.getInstance(context).getCurrentUserLoginInfo();
						// LoginType 3 marks a lobby account, 1 marks an unregistered account and 2
						// marks auto-login; any other value sets no flag. These flags only become
						// true here, and logout clears them through SessionData.reset.
						int loginType = JsonUtils.parseOptInt(tokenData, "LoginType", 0);
						if (3 == loginType) {
							SessionData.getInstance().setLobbyAccount(true);
						} else if (1 == loginType) {
							SessionData.getInstance().setUnregistered(true);
						} else if (2 == loginType) {
							SessionData.getInstance().setAutoLogin(true);
						}

						onLoginSuccess(retCode, result);
					} else {
						showLoginDialog(activity);
					}
				}
			}, true);
		} else {
			showLoginDialog(activity);
		}
	}

	/**
	 * 用指定账号登录
	 * @param activity 作为调用页的Activity
	 * @param account 所要使用的账号信息（json格式）
	 */
	private void loginWithAccount(final Activity activity, final String account) {
		// 执行登录
		int ret = AccountFacade.getInstance(context).restoreSession(account);

		// A restored session counts as a lobby account whatever its login type, which later makes
		// reward upgrade and bind requests show only a toast.
		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(4, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					if (0 == retCode) {
						SessionData.getInstance().setLobbyAccount(true);
						onLoginSuccess(retCode, result);
					} else {
						showLoginDialog(activity);
					}
				}
			}, true);
		} else {
			showLoginDialog(activity);
		}
	}

	/**
	 * 请求绑定手机
	 * @param oriJson 奖励参数
	 */
	private void startBindPhone(final String oriJson) {
		// The checks run in order: a lobby account only gets a toast, an auto-login account goes
		// straight to the bind page with a password, and any other account asks the server first.
		if (SessionData.getInstance().isLobbyAccount()) {
			String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_golobby_bind"));
			ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
		} else if (SessionData.getInstance().isAutoLogin()) {
			launchBindPhonePage(true, oriJson);
		} else {
			int ret = AccountFacade.getInstance(context).requestCurrentBindSms();

			if (0 == ret) {
				NotifyRouter.getInstance().addCallback(17, new UiCallback() {
					@Override
					public void onResult(int retCode, String result) {
						// In the id 17 result, 0 means a password exists, 1201 means none exists,
						// and any other code asks the user to retry later.
						switch (retCode) {
							case 0:
								launchBindPhonePage(true, oriJson);
								break;
							case 1201:
								launchBindPhonePage(false, oriJson);
								break;
							default:
								// 做toast提示
								String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_common_redo_later"));
								ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
								break;
						}
					}
				}, true);
			} else {
				String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_common_redo_later"));
				ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
			}
		}
	}

	/**
	 * 进入账号升级页
	 * @param oriJson 奖励参数
	 */
	private void launchUpgradePage(final String oriJson) {
		// A lobby account only gets a toast. Any other account registers the id 20006 handler
		// before the register page opens, so the reward page follows the upgrade.
		if (SessionData.getInstance().isLobbyAccount()) {
			String tips = context.getString(ResourceUtils.getString(context, "jjgmsdk_toast_golobby_upgrade"));
			ToastUtils.show(context, tips, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
		} else {
			registerResultHandler(20006, oriJson);

			// 进入账号注册页
			KeyValuePair kvp = KeyValuePair.create("arg_is_reg", String.valueOf(false));

			String param = JsonUtils.toJson(kvp);
			PackageUtils.launchPackage(context, context.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKRegisterActivity", "launch_param", param, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	/**
	 * 加载登录参数
	 */
	private void loadLoginConfig() {
		// If the asset file fails to load, SdkSettings is left unchanged.
		String fileName = "jjgamesdk_config.properties";

		if (AssetProperties.loadAssets(context, fileName)) {
			// qq登陆设置
			boolean isQQLogin = AssetProperties.getBoolean("use_qq_login", false);

			// QQ and WX login are enabled only when their flags are true; a missing app id
			// defaults to "0" and a missing product id to 0.
			if (isQQLogin) {
				SdkSettings.getInstance().setQqLoginEnabled(true);
				String appId = AssetProperties.getString("appid_qq", "0");
				int productId = AssetProperties.getInt("productid_qq", 0);
				SdkSettings.getInstance().setQqAppId(appId);
				SdkSettings.getInstance().setQqProductId(productId);
			}

			// 微信登陆设置
			boolean isWxLogin = AssetProperties.getBoolean("use_wx_login", false);

			if (isWxLogin) {
				SdkSettings.getInstance().setWxLoginEnabled(true);
				String appId = AssetProperties.getString("appid_wx", "0");
				int productId = AssetProperties.getInt("productid_wx", 0);
				SdkSettings.getInstance().setWxAppId(appId);
				SdkSettings.getInstance().setWxProductId(productId);
			}

			// 游客登陆设置，默认不屏蔽游客登陆
			boolean isGuestLogin = AssetProperties.getBoolean("use_guest_login", true);

			// Guest login defaults to enabled and is turned off only when use_guest_login is
			// explicitly false.
			if (!isGuestLogin) {
				SdkSettings.getInstance().setGuestLoginEnabled(false);
			}
		}
	}

	/**
	 * 进入真实姓名输入添加页面
	 */
	private void launchRealIdPage() {
		// The page is started with RealIDType "1" in its launch JSON.
		KeyValuePair kvp = KeyValuePair.create("RealIDType", "1");

		String param = JsonUtils.toJson(kvp);
		PackageUtils.launchPackage(context, context.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKSetRealIDActivity", "launch_param", param, Intent.FLAG_ACTIVITY_NEW_TASK);

		// 实名认证成功后支付等待的订单
		NotifyRouter.getInstance().addCallback(20008, new UiCallback() {
			@Override
			public void onResult(int retCode, String result) {
				LogUtils.logI("", "setRealID success, payOrder return:" + startPayment(pendingOrder, activity));
			}
		}, true);
	}

	/**
	 * 初始化SDK
	 * @param appId 应用Id
	 * @return 0-成功
	 */
	public int initSdk(int appId) {
		// Login options are read from assets first; the result is the core SDK's initApp code,
		// whether or not the asset file loaded.
		loadLoginConfig();
		return cn.jj.sdk.SdkFacade.getInstance(context).initApp(appId);
	}

	/**
	 * 开启账号信息页
	 * @param activity 调用页面
	 * @return 0-成功
	 */
	public int openAccountInfo(final Activity activity) {
		// 5 means a missing argument and 6 means not logged in; handleLoginIntent also uses 3 for
		// no network, 7 for already logged in and 4 for no connection.
		if (null == activity) {
			return 5;
		}

		if (!isLoggedIn()) {
			return 6;
		}

		this.activity = activity;

		PackageUtils.launchPackage(context, context.getPackageName(), "cn.jj.jjgamesdk.jjgamesdkui.ui.TKAccountInfoActivity", null, null, Intent.FLAG_ACTIVITY_NEW_TASK);

		return 0;
	}

	/**
	 * 接收传来的启动参数进行登录处理
	 * @param activity 调用页Activity
	 * @param intent 传来的intent
	 * @return 0-成功
	 */
	public int handleLoginIntent(final Activity activity, Intent intent) {
		// The checks run in the order shown, and the first one that fails sets the code. A return
		// of 0 means a flow has started; its outcome arrives later through callbacks.
		if (null == activity) {
			return 5;
		}

		if (!DeviceUtils.isNetworkConnected(context)) {
			return 3;
		}

		if (isLoggedIn()) {
			return 7;
		}

		// 检查通道
		if (!eventListener.isConnected()) {
			return 4;
		}

		String currentInfo = AccountFacade.getInstance(context).getCurrentUserLoginInfo();

		// A UserID that is missing or 0 means no stored user, so login needs the dialog or the
		// passed account.
		int uid = JsonUtils.parseOptInt(currentInfo, "UserID", 0);

		// 没有当前用户时显示登录界面
		boolean showLogin = (0 == uid);
		this.activity = activity;

		String param = "";

		// A null intent or a missing "param" extra both count as no account passed.
		if (null != intent) {
			param = intent.getStringExtra("param");

		}

		// Four cases: no param and no user shows the dialog; no param with a user runs auto-login;
		// a param with no user logs in with it; a param with a user first compares accounts.
		if (StringUtils.isEmpty(param)) {
			if (showLogin) {
				showLoginDialog(activity);
			} else {
				// 自动登录
				autoLogin(activity);
			}
		} else {
			if (showLogin) {
				loginWithAccount(activity, param);
			} else {
				// 检查是否切换账号
				checkAccountChange(activity, param, currentInfo);
			}
		}

		return 0;
	}

	/**
	 * 开始支付
	 * @param activity 调用页的页面的Activity
	 * @param orderParam 进入支付页的订单信息
	 * @return 0-成功
	 */
	public int startPaymentWithOrder(Activity activity, String orderParam) {
		// On 0, the id 53 result is relayed to the game as SelectPayMethod.
		int ret = PaymentFacade.getInstance(context).payWithDialog(activity, orderParam);

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(53, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_SelectPayMethod, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 提交用户信息
	 * @param activity 调用页的页面
	 * @param openId openId
	 * @param guid 设定的guId
	 * @param roleId 角色Id
	 * @return 0-成功
	 */
	public int submitUserInfo(final Activity activity, String openId, String guid, String roleId) {
		if (null == activity) {
			return 5;
		}

		// The activity is checked for null but not stored; on 0, the id 92 result is relayed as
		// OpenSubmissionPage.
		int ret = WebPageLauncher.getInstance(context).openSubmissionPage(openId, guid, roleId);

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(92, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_OpenSubmissionPage, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 设置接收sdk事件通知的回调
	 * @param listener 监听器
	 * @return 0-成功
	 */
	public int setCallback(ITKCallback listener) {
		if (null == listener) {
			return 5;
		}

		// The same listener goes to NotifyRouter for relayed results and to eventListener, and the
		// core SDK's setListener result is returned.
		NotifyRouter.getInstance().setItkCallback(listener);

		eventListener.setCallback(listener);

		return cn.jj.sdk.SdkFacade.getInstance(context).setListener(eventListener);
	}

	/**
	 * 打开问卷页
	 * @param param 查询信息
	 * @return 0-成功
	 */
	public int openQuestionnairePage(final String param) {
		// On 0, the id 93 result is relayed as OpenQuestionnairePage.
		int ret = WebPageLauncher.getInstance(context).openQuestionnairePage(param);

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(93, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_OpenQuestionnairePage, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 支付订单, 需要时先实名认证
	 * @param orderParam 筹码订单，不能为空
	 * @param activity 调用页的Activity，不能为null
	 * @return 0-成功
	 */
	public int payOrder(final String orderParam, final Activity activity) {
		if (StringUtils.isEmpty(orderParam) || null == activity) {
			return 5;
		}

		// VIP level 2 pays at once. Level 1 opens the real-name page and returns 0. Any other
		// level asks the server through checkRealId and returns that code.
		int level = SessionData.getInstance().getVipLevel();

		if (2 == level) {
			return startPayment(orderParam, activity);
		} else if (1 == level) {
			this.activity = activity;
			pendingOrder = orderParam;
			// 打开实名添加界面
			launchRealIdPage();

			return 0;
		} else {
			this.activity = activity;

			pendingOrder = orderParam;

			int ret = AccountFacade.getInstance(context).checkRealId(1);
			if (0 == ret) {
				NotifyRouter.getInstance().addCallback(33, new UiCallback() {
					@Override
					public void onResult(int retCode, String result) {
						// In the id 33 result, 0 sets level 1 and opens the real-name page, and
						// any other code sets level 2 and pays. A later payOrder then skips this
						// server check.
						if (0 == retCode) {
							// 前往实名认证页
							SessionData.getInstance().setVipLevel(1);

							launchRealIdPage();
						} else {
							SessionData.getInstance().setVipLevel(2);

							if (StringUtils.isEmpty(orderParam)) {
								LogUtils.logI("", "the game don't need setRealID, but orderParam is null!");
							} else {
								// 请求起支付接口
								LogUtils.logI("", "the game don't need setRealID, payOrder return:" + startPayment(orderParam, activity));
							}
						}
					}
				}, true);
			}

			return ret;
		}
	}

	/**
	 * 切换到测试服务器
	 */
	public void openTestMode() {
		// Only forwards to the core SDK; no state here changes.
		cn.jj.sdk.SdkFacade.getInstance(context).enableTestServer();
	}

	/**
	 * 发送奖励接口
	 * @param activity 调用页的Activity
	 * @param param 奖励请求参数
	 * @return 0-成功
	 */
	public int sendReward(final Activity activity, final String param) {
		if (null == activity) {
			return 5;
		}

		// Stored so that upgrade and bind handlers started from handleRewardResult can post to
		// this Activity.
		this.activity = activity;

		int ret = WebPageLauncher.getInstance(context).openRewardPage(param);

		if (0 == ret) {
			// Registered with false, like the constructor's id 23 callback. Each id 91 result runs
			// handleRewardResult on this call's Activity with the original param.
			NotifyRouter.getInstance().addCallback(91, new UiCallback() {
				@Override
				public void onResult(final int retCode, final String result) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleRewardResult(retCode, result, param);
						}
					});
				}
			}, false);
		}

		return ret;
	}

	/**
	 * 打开论坛页
	 * @param param 检查信息
	 * @return 0-成功
	 */
	public int openBBSPage(String param) {
		// On 0, the id 94 result is relayed as OpenBBSPage.
		int ret = WebPageLauncher.getInstance(context).openBbsPage(param);

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(94, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_OpenBBSPage, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 从内存中销毁SDK
	 */
	public void destroy() {
		// Only callback id 4 is removed here. Clearing instance makes the next getInstance build a
		// new instance, add another id 23 callback and create a new listener.
		cn.jj.sdk.SdkFacade.getInstance(context).destroy();

		NotifyRouter.getInstance().removeCallback(4);

		instance = null;
	}

	/**
	 * 打开内核连线
	 * @return 取得SDK初始化状态
	 */
	public int open() {
		// Only returns the core SDK's status; nothing is opened here.
		return cn.jj.sdk.SdkFacade.getInstance(context).getStatus();
	}

	/**
	 * 关闭内核连线
	 */
	public void close() {
		// The core SDK is released before eventListener resets its connection state.
		cn.jj.sdk.SdkFacade.getInstance(context).release();

		eventListener.resetConnection();
	}

	/**
	 * SDK是否就绪
	 * @return 是否准备完毕
	 */
	public boolean isReady() {
		return cn.jj.sdk.SdkFacade.getInstance(context).isReady();
	}

	/**
	 * 标识用户是否登陆
	 * @return 是否已登录
	 */
	public boolean isLoggedIn() {
		return AccountFacade.getInstance(context).isLoggedIn();
	}

	/**
	 * 在最近使用的Activity上显示登录框
	 */
	public void openLoginPage() {
		// The field is set only by openAccountInfo, handleLoginIntent, payOrder and sendReward, so
		// it stays null until one of them runs with an Activity.
		if (activity == null) {
			LogUtils.logI("", "openLoginPage after accountInfoPage logout, activity == null");
			return;
		}

		showLoginDialog(activity);
	}

	/**
	 * 取得 OID 登录凭证
	 * @return 0-成功
	 */
	public int getOIDRequestToken() {
		// On 0, the id 20 result is relayed as GetOIDRequestToken.
		int ret = AccountFacade.getInstance(context).getAOSToken();

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(20, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_GetOIDRequestToken, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 取得 SSO 登录凭证
	 * @return 0-成功
	 */
	public int getSSORequestToken() {
		// On 0, the id 7 result is relayed as GetSSORequestToken.
		int ret = AccountFacade.getInstance(context).getRequestToken();

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(7, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_GetSSORequestToken, retCode, result);
				}
			}, true);
		}

		return ret;
	}

	/**
	 * 已登录时清除登录状态
	 */
	public void logout() {
		// Does nothing when not logged in. Otherwise SessionData is reset after the account
		// logout, which clears the login-type and VIP flags.
		if (AccountFacade.getInstance(context).isLoggedIn()) {
			AccountFacade.getInstance(context).logout();

			SessionData.getInstance().reset();
		}
	}

	/**
	 * 取得商品列表
	 * @return 0-成功
	 */
	public int getGoodsList() {
		// On 0, the id 51 result is relayed as GetGoodsList.
		int ret = PaymentFacade.getInstance(context).queryPayConfig();

		if (0 == ret) {
			NotifyRouter.getInstance().addCallback(51, new UiCallback() {
				@Override
				public void onResult(int retCode, String result) {
					NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_GetGoodsList, retCode, result);
				}
			}, true);
		}

		return ret;
	}
}
