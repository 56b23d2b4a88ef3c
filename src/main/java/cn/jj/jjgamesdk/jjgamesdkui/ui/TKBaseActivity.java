/*
 * Base activity for the SDK screens: it looks up resources by name through ResourceUtils, owns a
 * main-thread Handler that subclasses use to move callback results onto the UI thread, and manages
 * a reusable themed dialog, a waiting dialog and an SMS-code countdown. onCreate creates both
 * DialogHelper instances, so showThemedDialog and hideDialog depend on it having run. Toasts,
 * dialog dismissal and countdown ticks are all posted through the handler.
 */
package cn.jj.jjgamesdk.jjgamesdkui.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.jj.account.AccountFacade;
import cn.jj.jjgamesdk.jjgamesdkui.common.DialogHelper;
import cn.jj.jjgamesdk.jjgamesdkui.control.SessionData;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.util.ToastUtils;

public class TKBaseActivity extends Activity {

	protected DialogHelper waitingDialog;
	protected DialogHelper dialog;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and posts from any thread run on the UI thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	private TextView smsCodeView;
	private boolean countingDown;

	private int countdownSeconds = 0;
	/**
	 * Each tick shows the current count, decrements it and reposts itself one second later; once
	 * the count is below zero it stops and restores the get-code label. Example: a countdown of 3
	 * shows 3, 2, 1, 0 at one-second steps and restores the label one second after 0.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countdownSeconds < 0) {
				stopCountdown();
				smsCodeView.setText(getStringByName("jjgmsdk_get_smscode"));
			}

			else {
				smsCodeView.setText(getString(getStringId("jjgmsdk_geting_smscode"), countdownSeconds--));
				handler.postDelayed(countdownRunnable, 1000);
			}

		}
	};

	public DialogHelper showThemedDialog(int view) {

		dialog.showDialog(this, view, getStyleId("JJGameTheme.Dialog"));
		return dialog;
	}

	public DialogHelper showWaitingDialog(String message) {
		// Creates the helper if none exists, so this dialog does not depend on onCreate.
		if (null == waitingDialog)
			waitingDialog = new DialogHelper();

		waitingDialog.showDialog(this, getLayoutId("jjgamesdk_panel_waiting"), getStyleId("JJGameTheme.FloatingBox"));
		waitingDialog.setViewText(getViewId("jjgmsdk_waiting_msg"), message);
		return waitingDialog;
	}

	public void showWaiting() {
		showWaitingDialog(getStringByName("jjgmsdk_waiting"));
	}

	 public void startSmsCountdown(TextView codeView, int countdown) {
		if (null != codeView) {
			// Stopping first removes any pending tick, so only one chain runs and the count drops
			// by one per second.
			this.stopCountdown();

			countingDown = true;
			smsCodeView = codeView;
			countdownSeconds = countdown;
			handler.post(countdownRunnable);
		}
	}

	public void hideWaitingDialog() {
		// Dismissal is posted 200 ms later through handler, so this can be called from callback
		// threads.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != waitingDialog)
					waitingDialog.dismiss();
			}
		}, 200);
	}

	public void toastErrorCode(int errCode) {
		LogUtils.logI("TKBaseActivity", "toastSynchroErrCode errCode:" + errCode);
		// Codes 3 to 6 map to specific messages; every other code, including 0, falls back to the
		// retry-later toast.
		switch (errCode) {
		case 3:
			showToast(getStringByName("jjgmsdk_toast_common_nonetwork"));
			break;

		case 4:
			showToast(getStringByName("jjgmsdk_toast_common_disconnect"));
			break;

		case 5:
			showToast(getStringByName("jjgmsdk_toast_common_param_error"));
			break;

		case 6:
			showToast(getStringByName("jjgmsdk_toast_common_nologin"));
			break;

		default:
			showToast(getStringByName("jjgmsdk_toast_common_redo_later"));
			break;
		}
	}

	public void showToast(final String msg) {
		// Posting through handler lets callbacks on other threads show toasts.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(TKBaseActivity.this, msg, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
			}
		});
	}

	public int getLayoutId(String name) {
		return ResourceUtils.getLayout(this, name);
	}

	public void hideDialog() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 200);
	}

	public int getViewId(String name) {
		return ResourceUtils.getId(this, name);
	}

	public void stopCountdown() {
		countdownSeconds = 0;
		handler.removeCallbacks(countdownRunnable);
		countingDown = false;
	}

	public int getStringId(String name) {
		return ResourceUtils.getString(this, name);
	}

	public boolean isCountingDown() {
		return countingDown;
	}

	public int getOrientation() {
		return this.getResources().getConfiguration().orientation;
	}

	public String getStringByName(String name) {
		return this.getString(getStringId(name));
	}

	public boolean isLandscape() {
		return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getDrawableId(String name) {
		return ResourceUtils.getDrawable(this, name);
	}

	public void logoutIfLoggedIn() {

		// Uses the same clearing sequence as logout in TKAccountInfoActivity, but only when
		// AccountFacade reports a login.
		if (AccountFacade.getInstance(this).isLoggedIn()) {
			AccountFacade.getInstance(this).logout();
			SessionData.getInstance().reset();
		}
	}

	public int getStyleId(String name) {
		return ResourceUtils.getStyle(this, name);
	}

	public int getLandscapeLayoutId(String name) {
		String layoutName = name;
		// In landscape the name gets a _land suffix, e.g. jjgamesdk_panel_waiting becomes
		// jjgamesdk_panel_waiting_land.
		if (this.isLandscape()) {
			layoutName += "_land";
		}
		return this.getLayoutId(layoutName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showThemedDialog and hideDialog use dialog without a null check, so they rely on this
		// having run.
		waitingDialog = new DialogHelper();
		dialog = new DialogHelper();
	}
}
