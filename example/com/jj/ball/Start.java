package com.jj.ball;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;

import cn.jj.jjgamesdk.jjgamesdkui.TKAPI;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does Unity's part: starts the game's activity, creates JJSDK with it, calls InitSDK(1) and then
 * Login(). The Unity stand-in prints each message the SDK sends; this prints the dialog that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// granted at install on a device
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		JJSDK sdk = new JJSDK(game);
		sdk.InitSDK(1);
		ShadowLooper.idleMainLooper();
		System.out.println("IsInit " + sdk.IsInit() + ", IsConnected " + sdk.IsConnected());
		System.out.println("Login " + sdk.Login());
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + (dialog == null ? "none" : dialog.getClass().getName() + (dialog.isShowing() ? " (showing)" : "")));
		TKAPI.getInstance(app).uninit();
	}
}
