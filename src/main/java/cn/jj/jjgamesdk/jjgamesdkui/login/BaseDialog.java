/*
 * Base for the SDK's login dialogs. It looks up resources by name and has a main-thread Handler
 * that carries toasts, delayed dismissals and the SMS countdown, plus two DialogHelper overlays.
 * Subclasses call showWaiting before an asynchronous account request and dismissWaitingDialog from
 * its callback. startCountdown ticks a TextView once per second, and dismiss cancels any pending
 * countdown first.
 */
package cn.jj.jjgamesdk.jjgamesdkui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.jjgamesdk.jjgamesdkui.common.DialogHelper;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.util.ToastUtils;

public class BaseDialog extends Dialog{
	private Context context;

	protected Handler handler = null;
	protected DialogHelper waitingDialog;
	protected DialogHelper auxDialog;
	
	private TextView smsCodeText;
	private int countdown = 0;
	private boolean counting;
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		
		setCanceledOnTouchOutside(false);
		this.context = context;
		
		waitingDialog = new DialogHelper();
		auxDialog = new DialogHelper();
		
		// Bound to the context's main looper, so every Runnable posted here runs on the UI thread
		// even when the caller is an account callback on another thread.
		handler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};
	}

	public int getLayoutId(String id){
		return ResourceUtils.getLayout(context, id);
	}
	
	public boolean isCounting(){
		return counting;
	}
	
	public int getViewId(String id){
		return ResourceUtils.getId(context, id);
	}
	
	public int getStringId(String id){
		return ResourceUtils.getString(context, id);
	}
	
	public int getDrawableId(String id){
		return ResourceUtils.getDrawable(context, id);
	}
	
	public int getStyleId(String id){
		return ResourceUtils.getStyle(context, id);
	}
	
	public String getText(String id){
		return context.getString(getStringId(id));
	}
	
	public void logoutIfLoggedIn(){
		if(AccountFacade.getInstance(context).isLoggedIn()){
			AccountFacade.getInstance(context).logout();
			SessionData.getInstance().reset();
		}
	}
	
	public int getOrientation(){
		return context.getResources().getConfiguration().orientation;
	}
	
	public boolean isLandscape(){
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * In landscape a name such as "x" resolves to layout "x_land"; in portrait the name is used
	 * unchanged.
	 */
	public int getOrientedLayoutId(String id){
		String orientedId = isLandscape() ? (id + "_land") : id;
		return getLayoutId(orientedId);
	}
	
	@Override
	public void dismiss(){
		try{
			// Cancelling the countdown first stops a queued tick from writing to the text view
			// after the dialog is gone; any exception from dismissing is printed and swallowed.
			stopCountdown();
			super.dismiss();
		}catch(Exception e){
			e.printStackTrace();
		}
	}		
	
	public void dismissWaitingDialog(){
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(waitingDialog != null)
					waitingDialog.dismiss();
			}}, 200);		
	}
	
	/**
	 * Maps synchronous return codes 3 to 6 from account calls to specific toasts; every other
	 * value falls back to the generic retry-later message.
	 */
	public void showErrCodeToast(int errCode){
		LogUtils.logI("TKBaseActivity", "toastSynchroErrCode errCode:" + errCode);
		
		switch(errCode){
		case 3:
			showToast(getText("jjgmsdk_toast_common_nonetwork"));
			break;
			
		case 4:
			showToast(getText("jjgmsdk_toast_common_disconnect"));
			break;
			
		case 5:
			showToast(getText("jjgmsdk_toast_common_param_error"));
			break;
			
		case 6:
			showToast(getText("jjgmsdk_toast_common_nologin"));
			break;
			
		default:
			showToast(getText("jjgmsdk_toast_common_redo_later"));
			break;
		}		
	}
	
	/**
	 * Each tick shows the current value, then decrements it and re-posts itself after one second.
	 * Starting from 60 it displays 60 down to 0 (61 ticks); on the next run countdown is -1, so it
	 * stops and restores the normal prompt.
	 */
	private Runnable countdownTask = new Runnable(){
		@Override
		public void run(){
			if(countdown < 0){				
				stopCountdown();
				smsCodeText.setText(getText("jjgmsdk_get_smscode"));
			}else{
				smsCodeText.setText(context.getString(getStringId("jjgmsdk_geting_smscode"), countdown--));
				handler.postDelayed(countdownTask, 1000);
			}
		}
	};
	
	/**
	 * A null view is ignored. Otherwise any running countdown is cancelled before the view and
	 * start value are replaced, so only one countdown task is ever queued.
	 */
	public void startCountdown(TextView view, int second){
		if(view != null){
			stopCountdown();

			counting = true;
			smsCodeText = view;
			countdown = second;
			handler.post(countdownTask);
		}
	}
	
	public void stopCountdown(){
		countdown = 0;
		handler.removeCallbacks(countdownTask);
		counting = false;
	}

	public void showWaiting(final String msg){
		if(waitingDialog == null){
			waitingDialog = new DialogHelper();
		}

		waitingDialog.showDialog(context, getLayoutId("jjgamesdk_panel_waiting"), getStyleId("JJGameTheme.FloatingBox"));
		waitingDialog.setViewText(getViewId("jjgmsdk_waiting_msg"), msg);
	}
	
	public void showToast(final String text) {
		handler.post(new Runnable(){
			@Override
			public void run(){
				ToastUtils.show(context, text, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
			}
		});
	}
}
