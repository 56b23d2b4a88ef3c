/*
 * Username/password login dialog with two panels: the login form and an SMS confirmation form,
 * switched by the smsStage flag. A login click calls AccountFacade, and the outcome comes back
 * through a NotifyRouter callback under key 4. Result 1015 fetches the bound phone via queryBindMobile
 * and moves to the SMS panel. There requestSmsCode starts a 60-second countdown, and
 * confirmSmsLogin repeats the account login with the stored credentials plus the code. Success goes
 * through onLoginResult, which fills SessionData, broadcasts notifications and closes the dialog.
 * Recent login names come from the recent user list JSON. Picking one fills a fixed password text,
 * which routes the next login click to loginByLoginName instead of a password login.
 */
package cn.jj.jjgamesdk.jjgamesdkui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.account.AccountListener;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;
import cn.jj.jjgamesdk.jjgamesdkui.common.CleanableEditText;
import cn.jj.jjgamesdk.jjgamesdkui.common.HistoryAccountAdapter;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.jjgamesdk.jjgamesdkui.callback.NotifyRouter;
import cn.jj.jjgamesdk.jjgamesdkui.callback.UiCallback;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.model.KeyValuePair;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名登陆页面
 */
public class GeneralLoginDialog extends BaseDialog implements View.OnClickListener{

	private String logTag = "TKGeneralLoginDialog";
	
	private ArrayList<String> historyNames = null;
	private HistoryAccountAdapter historyAdapter = null;
	private Activity activity = null;

	private String selectedName = null;
	/**
	 * Written into the password field when a history entry is picked. onClick treats the selected
	 * name together with exactly this text as a request to restore the saved session rather than
	 * send a password.
	 */
	private String fakePassword = "12345678";
	
	/**
	 * True while the SMS panel is shown. The password and history logins return early when it is
	 * set, while requestSmsCode and confirmSmsLogin return early when it is not.
	 */
	boolean smsStage = false;
	/**
	 * Filled only after queryBindMobile succeeds, so the SMS request and SMS login reuse the
	 * credentials that triggered the verification.
	 */
	String bindLoginName = "";
	String bindPassword = "";
	
	View loginPanel;
	View confirmPanel;
	View registerButton;
	View forgotPasswordButton;
	
	TextView bindPhoneText;
	TextView smsCodeButton;

	CleanableEditText loginNameInput;
	CleanableEditText passwordInput;
	CleanableEditText smsCodeInput;
	
	ImageView downArrow;
	Button loginButton;
	Button confirmButton;
	
	RelativeLayout closeButton;
	RelativeLayout downArrowLayout;
	
	ListView historyList;		
	
	public GeneralLoginDialog(final Activity context, Map<String, Object> params) {
		super(context, ResourceUtils.getStyle(context, "JJGameTheme.Dialog"));

		try {			
			// Any exception during layout, view lookup or callback registration is only logged, so
			// the dialog can still be constructed in a partial state.
			setContentView(getOrientedLayoutId("jjgamesdk_dialog_general_login"));		
			
			activity = context;
			initViews();
			
			// Registered with the UI handler so dismiss runs on the main thread; this and the
			// 20005 callback are removed again in dismiss.
			NotifyRouter.getInstance().addCallback(20002, new UiCallback(){				
				@Override
				public void onResult(int errCode, String errMsg){
					handler.post(new Runnable(){
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			}, false);
			
			NotifyRouter.getInstance().addCallback(20005, new UiCallback(){
				@Override
				public void onResult(int errCode, final String errMsg){
					handler.post(new Runnable(){
						@Override
						public void run() {
							// The payload is a JSON string. An empty payload or an empty
							// "loginName" leaves the input untouched; otherwise the name replaces
							// the field text.
							if(StringUtils.isEmpty(errMsg)){
								LogUtils.logI(logTag, "GeneralLoginActivity_Refresh result is Empty!");
								return;
							}else{				
								String loginName = JsonUtils.parseOptString(errMsg, "loginName", "");
								if(StringUtils.isEmpty(loginName)){
									LogUtils.logI(logTag, "GeneralLoginActivity_Refresh result is error!");		
									return;
								}
								
								loginNameInput.setText(loginName);
							}
						}						
					});
				}	
			}, false);
		}catch (Exception e){
			LogUtils.logI(LogUtils.autoTag(logTag), e.getMessage());
		}
	}
	
	private void onLoginResult(final int code, final String data){
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Session fields are filled only on code 0: "FigureID" is stored
				// and also selects which head image URL to fetch. The two UI dispatches, the notify
				// under 1 and the dismiss run whatever the code.
				if(code == 0){
					int userId = JsonUtils.parseOptInt(data, "UserID", 0);
					String userName = JsonUtils.parseOptString(data, "Nickname", "");
					int figureId = JsonUtils.parseOptInt(data, "FigureID", 0);
					
					SessionData.getInstance().setUserId(userId);
					SessionData.getInstance().setUserName(userName);
					SessionData.getInstance().setAutoLogin(true);
					SessionData.getInstance().setFigureId(figureId);
					SessionData.getInstance().setHeadImgUrl(AccountFacade.getInstance(activity).getHeadImgUrl(figureId));
				}
				
				NotifyRouter.getInstance().dispatchToUi(20001, 0, "");		
				NotifyRouter.getInstance().dispatchToUi(20004, 0, "");						
				NotifyRouter.getInstance().sendNotify(ITKCallback.ITKCallback_OnMsgResp_Type_Login, code, data);
				dismiss();
			}
		});
	}
	
	private void doLogin(final String loginName, final String password){
		if(smsStage)
			return;
		
		// Any existing session is logged out before the new login starts. A non-zero synchronous
		// return means the request was never sent, so only the error toast is shown and no
		// callback is registered.
		logoutIfLoggedIn();			
		int ret = AccountFacade.getInstance(activity).loginByAccount(loginName, password, "");
		if(ret == 0){
			showWaiting(getText("jjgmsdk_waiting_login"));
			NotifyRouter.getInstance().addCallback(4, new UiCallback(){			
				@Override
				public void onResult(int errCode, String errMsg){
					dismissWaitingDialog();
					
					switch(errCode){
					case 0:
						onLoginResult(errCode, errMsg);							
						break;
						
					case 1010:
						showToast(getText("jjgmsdk_toast_passwd_error"));
						break;
						
					// Closes the waiting dialog first, then fetchBindMobileInfo makes a second
					// request and, on success, switches to the SMS panel.
					case 1015:// 需要短信验证
						fetchBindMobileInfo(loginName, password);
						break;						
	
					case 1014:
						showToast(getText("jjgmsdk_toast_username_not_exist"));
						break;
				
					case 1012:
						showToast(getText("jjgmsdk_toast_login_loginname_illegal"));
						break;
	
					case 1020:
						showToast(getText("jjgmsdk_toast_passwd_illegal"));				
						break;
	
					default:
						LogUtils.logI(logTag, "generalLogin errCode:" + errCode);
						showToast(getText("jjgmsdk_toast_login_fail"));
						break;
					}
				}}, true);			
		}else{
			showErrCodeToast(ret);
		}			
	}
	
	private void fetchBindMobileInfo(final String loginName, final String password){
		// The listener switches panels through the handler because it may run off the UI thread. A
		// failed asynchronous result shows the generic login-failure toast, while a non-zero
		// synchronous return is mapped by showErrCodeToast.
		int ret = AccountFacade.getInstance(activity).queryBindMobile(loginName, new AccountListener(){
			@Override
			public void onResult(int code, String data) {
				dismissWaitingDialog();
				
				if(code == 0){					
					bindLoginName = loginName;
					bindPassword = password;					
					final String shieldMobile = JsonUtils.parseOptString(data, "ShieldMobile", "");
					handler.post(new Runnable(){
						@Override
						public void run() {
							showSmsPanel();				
							smsStage = true;
							// "ShieldMobile" is formatted into the localized bind-phone message;
							// it falls back to an empty string when absent.
							bindPhoneText.setText(activity.getString(getStringId("jjgmsdk_bind_mobile_info"), shieldMobile));
						}});
				}else{
					showToast(getText("jjgmsdk_toast_login_fail"));
				}
			}});
		
		if(ret != 0){
			showErrCodeToast(ret);
		}
	}
	
	private void initViews(){
		loginPanel = findViewById(getViewId("jjgmsdk_login_general_login_view"));
		confirmPanel = findViewById(getViewId("jjgmsdk_login_general_confirm_view"));
		
		registerButton = findViewById(getViewId("jjgmsdk_login_general_register"));
		forgotPasswordButton = findViewById(getViewId("jjgmsdk_login_general_forgetpassword"));

		bindPhoneText = (TextView)findViewById(getViewId("jjgmsdk_login_general_bindphonenumber"));
		smsCodeButton = (TextView)findViewById(getViewId("jjgmsdk_login_general_getsmscode"));
		
		loginNameInput = (CleanableEditText)findViewById(getViewId("jjgmsdk_login_general_loginname"));
		passwordInput = (CleanableEditText)findViewById(getViewId("jjgmsdk_login_general_password"));
		smsCodeInput = (CleanableEditText)findViewById(getViewId("jjgmsdk_login_general_smscode"));
		
		downArrow = (ImageView)findViewById(getViewId("jjgmsdk_login_general_downarrow"));
		loginButton = (Button)findViewById(getViewId("jjgmsdk_login_general_loginbtn"));
		confirmButton = (Button)findViewById(getViewId("jjgmsdk_login_general_login_confirmbtn"));
		
		closeButton = (RelativeLayout)findViewById(getViewId("jjgmsdk_dialog_close"));
		downArrowLayout = (RelativeLayout)findViewById(getViewId("jjgmsdk_login_general_downarrow_ry")); 
		historyList = (ListView)findViewById(getViewId("jjgmsdk_popwnd_historyln_listview"));
		
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPasswordButton.setOnClickListener(this);
		smsCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		downArrowLayout.setOnClickListener(this);
		
		// smsStage is still false when this runs from the constructor, so the dialog always opens
		// on the login panel.
		if(smsStage)
			showSmsPanel();
		else
			showLoginPanel();
	}
	
	private void showLoginPanel(){		
		loginPanel.setVisibility(View.VISIBLE);
		confirmPanel.setVisibility(View.GONE);
	}

	private void showSmsPanel(){
		loginPanel.setVisibility(View.GONE);
		confirmPanel.setVisibility(View.VISIBLE);
	}	
	
	private void toggleHistoryList(){
		// Loaded lazily on the first toggle and then reused; with no names the arrow does nothing.
		if(historyNames == null)
			historyNames = loadHistoryNames();					
		
		if(historyNames == null || historyNames.isEmpty())
			return;
		
		if(historyList.getVisibility() == View.GONE){
			downArrow.setBackgroundResource(getDrawableId("jjgamesdkui_expand"));
			historyList.setVisibility(View.VISIBLE);
			
			String loginName = "";
			// The currently logged-in login name, read from the token JSON, is passed to the
			// adapter. A new adapter is built each time the list opens.
			if(AccountFacade.getInstance(activity).isLoggedIn()){
				loginName = JsonUtils.parseOptString(AccountFacade.getInstance(activity).getCurrentUserLoginInfo(), "LoginName", "");
			}

			historyAdapter = new HistoryAccountAdapter(activity, historyNames, loginName, accountListener);
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(historyItemListener);
		}else{
			hideHistoryList();
		}
	}

	private UiCallback accountListener = new UiCallback(){
		@Override
		public void onResult(int errCode, final String data) {
			// Called by the history adapter. If the reported name is the one auto-filled from
			// history, both inputs are cleared so the fixed password text cannot trigger a session
			// restore for it.
			if(selectedName != null && selectedName.equals(data)){// 删除了自动填入的用户名
				handler.post(new Runnable(){
					@Override
					public void run() {
						loginNameInput.setText("");
						passwordInput.setText("");
					}				
				});
			}
			
			// Checks the same historyNames list handed to the adapter, and collapses the dropdown
			// once it is empty.
			if(historyNames.isEmpty()){
				handler.post(new Runnable(){
					@Override
					public void run() {
						hideHistoryList();
					}				
				});
			}				
		}		
	};

	private void loginWithHistory(final String loginName){
		if(smsStage)
			return;
		
		logoutIfLoggedIn();			
		// Logs in by the saved name instead of sending a password; its result handling
		// covers only success, wrong password and a generic failure.
		int ret = AccountFacade.getInstance(activity).loginByLoginName(loginName);
		
		if(ret == 0){
			showWaiting(getText("jjgmsdk_waiting_login"));
			
			NotifyRouter.getInstance().addCallback(4, new UiCallback(){			
				@Override
				public void onResult(int errCode, String errMsg){
					dismissWaitingDialog();
					
					switch(errCode){
					case 0:
						onLoginResult(errCode, errMsg);							
						break;
						
					case 1010:
						showToast(getText("jjgmsdk_toast_passwd_error"));
						break;
						
					default:
						LogUtils.logI(logTag, "generalLogin errCode:" + errCode);
						showToast(getText("jjgmsdk_toast_login_fail"));
						break;
					}
				}}, true);
		}else{
			showErrCodeToast(ret);
		}			
	}
	
	private AdapterView.OnItemClickListener historyItemListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
			hideHistoryList();					
			// Records the picked name so onClick can recognise an unedited history selection.
			selectedName = historyNames.get(position);
			
			loginNameInput.setCustomText(selectedName);
			passwordInput.setCustomText(fakePassword);
		}	
	};
	
	private void hideHistoryList(){
		downArrow.setBackgroundResource(getDrawableId("jjgamesdkui_noexpand"));
		historyList.setVisibility(View.GONE);
	}	
	
	private ArrayList<String> loadHistoryNames(){
		ArrayList<String> lnList = new ArrayList<String>();
		
		String recentUsers = AccountFacade.getInstance(activity).getRecentUserList();
		
		try {
			// Expects {"RecentUserInfo":[{"LoginName":...},...]}. An entry without "LoginName"
			// adds "", so [{"LoginName":"a"},{}] gives ["a",""]. On a JSONException the names
			// collected so far are returned, possibly none.
			JSONObject jsonObject = new JSONObject(recentUsers);
			JSONArray userList = jsonObject.getJSONArray("RecentUserInfo");
			int size = userList.length();
			for (int i = 0; i < size; i++) {
				JSONObject item = userList.getJSONObject(i);
				lnList.add(item.optString("LoginName", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogUtils.logI(logTag, "getHistoryLoginNames lnList:" + lnList);
		return lnList;
	}

	private void handleBackPressed(){
		// The close button also comes here, so in the SMS stage both back and close return to the
		// login panel instead of closing the dialog.
		if(smsStage){
			showLoginPanel();
			smsStage = false;
		}else{
			super.onBackPressed();
		}
	}
	
	private void requestSmsCode(){
		if(!smsStage)
			return;
		
		// While the 60-second countdown runs, further taps are ignored, so codes cannot be
		// re-requested until it ends.
		if(isCounting())// 正在倒计时
			return;
		
		int ret = AccountFacade.getInstance(activity).loginBySmsType(bindLoginName, 2, new AccountListener(){
			@Override
			public void onResult(int code, String data) {
				dismissWaitingDialog();
				
				switch(code){
				case 0:
					startCountdown(smsCodeButton, 60);
					break;
					
				default:
					showToast(getText("jjgmsdk_toast_getsmscode_fail"));
					break;
				}
			}});
		
		// The waiting dialog is shown only after loginBySmsType accepted the request; its callback
		// dismisses it and starts the countdown on the button itself.
		if(ret == 0){
			showWaiting(getText("jjgmsdk_waiting_getsmscode"));
		}else{
			showErrCodeToast(ret);
		}			
	}
	
	private void confirmSmsLogin(){
		if(!smsStage)
			return;

		String smsCode = smsCodeInput.getText().toString();
		if(StringUtils.isEmpty(smsCode)){
			showToast(getText("jjgmsdk_toast_smscode_empty"));
			return;
		}
		
		// Accepts codes of 4 to 6 characters inclusive: "123" and "1234567" are rejected, while
		// "1234" goes on to the login call.
		if(smsCode.length() < 4 || smsCode.length() > 6){
			showToast(getText("jjgmsdk_toast_smscode_invalid"));
			return;
		}
		
		logoutIfLoggedIn();			
		// Same account login as doLogin, now with the SMS code as the third argument, using the
		// credentials stored when the SMS stage began.
		int ret = AccountFacade.getInstance(activity).loginByAccount(bindLoginName, bindPassword, smsCode);
		if(ret == 0){
			showWaiting(getText("jjgmsdk_waiting_login"));
			NotifyRouter.getInstance().addCallback(4, new UiCallback(){			
				@Override
				public void onResult(int errCode, String errMsg){
					dismissWaitingDialog();
					
					switch(errCode){
					case 0:
						onLoginResult(errCode, errMsg);							
						break;
						
					case 1022:
						showToast(getText("jjgmsdk_toast_smscode_error"));
						break;
						
					case 1023:
						showToast(getText("jjgmsdk_toast_smscode_invalid"));
						break;
						
					default:
						LogUtils.logI(logTag, "confirmLogin errCode:" + errCode);
						showToast(getText("jjgmsdk_toast_login_fail"));
						break;
					}
				}}, true);
		}else{
			showErrCodeToast(ret);
		}				
	}	
	
	@Override
	public void dismiss(){
		// Both routed callbacks are removed first. The parent dismiss, which also stops the
		// countdown, runs only while the owning activity is not finishing.
		NotifyRouter.getInstance().removeCallback(20002);
		NotifyRouter.getInstance().removeCallback(20005);
		
		if(activity != null && !activity.isFinishing())
			super.dismiss();
	}

	@Override
	public void onBackPressed(){
		handleBackPressed();
	}

	@Override
	public void onClick(View v) {
		// View ids are compared with ids looked up by resource name on every click, since the
		// layouts are resolved at runtime.
		if(v.getId() == (getViewId("jjgmsdk_login_general_downarrow_ry"))){
			toggleHistoryList();
		}else if(v.getId() == (getViewId("jjgmsdk_login_general_loginbtn"))){
			String loginName = loginNameInput.getText().toString();
			if(StringUtils.isEmpty(loginName)){
				showToast(getText("jjgmsdk_toast_username_empty"));
				return;
			}

			String password = passwordInput.getText().toString();
			if(StringUtils.isEmpty(password)){
				showToast(getText("jjgmsdk_toast_passwd_empty"));					
			}else if(loginName.equals(selectedName) && password.equals(fakePassword)){
				loginWithHistory(loginName);
			}else{
				doLogin(loginName, password);										
			}
		}else if(v.getId() == (getViewId("jjgmsdk_login_general_register"))){
			// Launches the register activity in a new task with the JSON parameter "arg_is_reg"
			// set to "true", passed under "launch_param".
			String param = JsonUtils.toJson(KeyValuePair.create("arg_is_reg", "true"));						
			PackageUtils.launchPackage(activity, activity.getPackageName(),
					"cn.jj.jjgamesdk.jjgamesdkui.ui.TKRegisterActivity", "launch_param", param, Intent.FLAG_ACTIVITY_NEW_TASK);
		}else if(v.getId() == (getViewId("jjgmsdk_login_general_forgetpassword"))){
			PackageUtils.launchPackage(activity, activity.getPackageName(),
					"cn.jj.jjgamesdk.jjgamesdkui.ui.TKRetrievePasswordActivity", null, null, Intent.FLAG_ACTIVITY_NEW_TASK);
		}else if(v.getId() == (getViewId("jjgmsdk_login_general_getsmscode"))){
			requestSmsCode();
		}else if(v.getId() == (getViewId("jjgmsdk_login_general_login_confirmbtn"))){
			confirmSmsLogin();
		}else if(v.getId() == (getViewId("jjgmsdk_dialog_close"))){
			handleBackPressed();
		}
	}	
}
