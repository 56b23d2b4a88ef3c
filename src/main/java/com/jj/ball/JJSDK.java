/*
 * Wraps the TKAPI game SDK for a Unity game: the game calls the public int-returning methods, and
 * SDK results come back asynchronously through the ITKCallback field. InitSDK must run first,
 * since it is the only place that obtains the TKAPI instance, installs the callback and opens the
 * connection. The callback tracks connection state and turns each known response into a JSON
 * object with "cmd" and "code" added. SendMessage then hands that JSON to Unity through
 * reflection. Most calls return 0 for success and -1 when the user is not logged in.
 */
package com.jj.ball;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class JJSDK {
	private String TAG = "JJSDK";
	private TKAPI tkapi = null;
	private Intent startIntent = null;
	private boolean isTest = true;
	private int APPID = 100017;
	private boolean isSet = false;
	private boolean isInit = false;
	private boolean isConnectSuccess = false;
	private Activity mActivity = null;
	private Method SendUnityMessage = null;
	/**
	 * Runs for every SDK response. Unknown message numbers return early and are never forwarded. A
	 * parse or put failure is logged and also sends nothing. For example, nMsg 23, nError 0 and
	 * res "{}" forward {"cmd":23,"code":0}.
	 */
	ITKCallback callback = new ITKCallback() {

		@Override
		public void onConnectSuccess() {
			isConnectSuccess = true;
		}

		@Override
		public void onConnectFailed() {
			isConnectSuccess = false;
		}

		@Override
		public void onDisconnect() {
			isConnectSuccess = false;
		}

		@Override
		public void onMsgResp(int nMsg, int nError, String res) {
			try {
				JSONObject jobj;
				// An empty response body becomes an empty object, because new JSONObject("") would
				// throw; the goods list (21) is a JSON array, read in its case below.
				if ("".equals(res) || nMsg == ITKCallback_OnMsgResp_Type_GetGoodsList) {
					jobj = new JSONObject();
				} else {
					jobj = new JSONObject(res);
				}
				switch (nMsg) {

					case ITKCallback_OnMsgResp_Type_Login:
						Log.e(TAG, "login errCode:" + nError + ", result:" + res);
						// A successful login at once asks for an OID token, whose result arrives
						// later as message 2.
						if (nError == 0) {
							int ret = tkapi.getOIDRequestToken();
							Log.e(TAG, "getOIDRequestToken ret:" + ret);
						}
						break;
					case ITKCallback_OnMsgResp_Type_ReLogin:
						Log.e(TAG, "ReLogin errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_GetOIDRequestToken:
						Log.e(TAG, "GetOIDRequestToken errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_GetSSORequestToken:
						Log.e(TAG, "GetSSORequestToken errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_AccountInfoPageClose:
						Log.e(TAG, "AccountInfoPageClose errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_LoginPageClose:
						Log.e(TAG, "LoginPageClose errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_LogoutFromAccountInfoPage:
						Log.e(TAG, "LogoutFromAccountInfoPage errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_GetGoodsList:
						Log.e(TAG, "getGoodsList errCode:" + nError + ", result:" + res);
						JSONObject jobjnew = new JSONObject();
						// The goods response is nested under "Goods" so that "cmd" and "code" do
						// not mix with its keys.
						jobjnew.put("Goods", "".equals(res) ? jobj : new JSONArray(res));
						jobj=jobjnew;
						break;
					case ITKCallback_OnMsgResp_Type_SelectPayMethod:
						Log.e(TAG, "selectPayMethod errCode:" + nError + ", result:" + res);
						break;
					case ITKCallback_OnMsgResp_Type_PayOrder:
						Log.e(TAG, "payOrder errCode:" + nError + ", result:" + res);
						break;
					
					default:
						return;
	
				}
				jobj.put("cmd",nMsg);
				jobj.put("code",nError);
				SendMessage("OnSDKCallBack",jobj.toString());
			} catch (Exception ex) {
				Log.d(TAG, "onMsgResp:" + ex.toString());
			}
		}
	};

	public JJSDK(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Returns 0 or -1 rather than a boolean, like the other status methods.
	 */
	public int IsConnected() {
		return isConnectSuccess?0:-1;
	}

	public int IsInit() {
		return isInit?0:-1;
	}

	/**
	 * Returns 0 at once, before the posted UI-thread task has run, so callers must poll IsInit to
	 * learn whether setup worked.
	 */
	public int InitSDK(int nTest) {
		boolean isTest = (nTest==0)?false:true;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Locks on the instance so that overlapping InitSDK calls do not both run setup.
				synchronized (JJSDK.this)
				{
					try {
						// isSet makes the instance lookup and test mode happen once, while a
						// failed init is retried on the next call.
						if (!isSet) {
							startIntent = mActivity.getIntent();

							tkapi = TKAPI.getInstance(mActivity.getApplicationContext());

							if (isTest) {
								tkapi.openTestMode();
								Log.e(TAG, "openTestMode ！！");
							}

							isSet = true;
						}

						if (!isInit) {
							int ret = tkapi.init(APPID);
							if (ret == 0) {
								isInit = true;
								// The callback is set and the connection opened only after init
								// returns 0.
								tkapi.setITKCallback(callback);
								tkapi.open();
								Log.e(TAG, "init JJgameSDK sucess!!!");
							} else {
								Log.e(TAG, "init failed! ret:" + ret);
							}
						}

					} catch (Exception ex) {
						Log.e(TAG, "InitSDK " + ex);
					}
				}
			}
		});
		return 0;
	}

	/**
	 * Like the other SDK calls, this needs InitSDK's task to have set tkapi first. A user who is
	 * already logged in gets a token request instead of the login page.
	 */
	public int Login() {
		int ret = 0;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.getOIDRequestToken();
			Log.e(TAG, "getOIDRequestToken ret:" + ret);
			return ret;
		}

		ret = tkapi.login(mActivity, startIntent);
		if (ret == 0) {
			// The launch intent is passed only until a login call succeeds; later logins pass
			// null.
			startIntent = null;
		}
		Log.e(TAG, "Login ret==>" + ret);
		return ret;
	}

	public int OpenAccountInfo() {
		int ret = -1;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.openAccountInfo(mActivity);
			Log.e(TAG, "OpenAccountInfo: ret==>" + ret);
			return ret;
		} else {
			Log.e(TAG, "OpenAccountInfo: current is not login!");
			return ret;
		}
	}

	public int SSORequestToken() {
		int ret = -1;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.getSSORequestToken();
			Log.e(TAG, "SSORequestToken: ret==>" + ret);
			return ret;
		} else {
			Log.e(TAG, "SSORequestToken: current is not login!");
			return ret;
		}
	}

	public int OIDRequestToken() {
		int ret = -1;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.getOIDRequestToken();
			Log.e(TAG, "OIDRequestToken: ret==>" + ret);
			return ret;
		} else {
			Log.e(TAG, "OIDRequestToken: current is not login!");
			return ret;
		}
	}

	public void LoginOut() {
		// Clearing startIntent keeps the launch intent from being passed to a later login.
		tkapi.logout();
		startIntent = null;
	}

	public int GetGoodsList() {
		int ret = -1;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.getGoodsList();
			Log.e(TAG, "GetGoodsList: ret==>" + ret);
			return ret;
		} else {
			return ret;
		}
	}

	public int SelectPayMethod(String goodsid) {
		int ret = -1;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.selectPayMethod(mActivity, goodsid);
			Log.e(TAG, "SelectPayMethod: ret==>" + ret);
			return ret;
		} else {
			return ret;
		}
	}

	public int PayOrder(String orderParam) {
		int ret = -1;
		if (tkapi.isCurrentLogin()) {
			ret = tkapi.payOrder(orderParam, mActivity);
			Log.e(TAG, "PayOrder: ret==>" + ret);
			return ret;
		} else {
			return ret;
		}
	}


	// Forwards the message to the Unity "SDKManager" object via reflection.
	private void SendMessage(String FuncName, String json) {
		try {
			if (SendUnityMessage == null) {
				Class unityPlayer;
				unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
				SendUnityMessage = unityPlayer.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
			}
			SendUnityMessage.invoke(null, "SDKManager", FuncName, json);
		} catch (Exception ex) {
			Log.e(TAG, "SendMessage error" + ex.toString());
		}
	}
}
