/*
 * Sends and receives broadcasts carrying one value. The static broadMessage helpers put a String
 * or Parcelable under fixed extra keys and send it. Building an instance registers a receiver for
 * one action, and each matching broadcast becomes a Handler message. uninit must be called once
 * per instance to unregister it.
 */
package cn.jj.sdkcomtools.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

public class BroadcastUtils {
	/**
	 * The what values a receiver sends: string extra, Parcelable extra, or neither, in which case
	 * the whole Intent is passed.
	 */
	public static final int MSG_RECV_BROADCAST_STRING = 1200;
	public static final int MSG_RECV_BROADCAST_PARCELABLE = 1201;
	public static final int MSG_RECV_BROADCAST_CUSTOM = 1202;

	protected static final String BROAD_MSG_KEY_OF_STRING = "broad_msg_key_of_string";
	protected static final String BROAD_MSG_KEY_OF_PARCELABLE = "broad_msg_key_of_parcelable";


	public static void broadMessage(Context ctx, String action, String msgVal) {
		Intent intent = new Intent(action);
		intent.putExtra(BROAD_MSG_KEY_OF_STRING, msgVal);
		ctx.sendBroadcast(intent);
	}

	public static void broadMessage(Context ctx, String action, Parcelable msgObj) {
		Intent intent = new Intent(action);
		intent.putExtra(BROAD_MSG_KEY_OF_PARCELABLE, msgObj);
		ctx.sendBroadcast(intent);
	}

	public static void broadMessage(Context ctx, String action, String msgKey, Parcelable msgObj) {
		Intent intent = new Intent(action);
		// With a custom key the receiver finds neither fixed extra, so the broadcast arrives as
		// MSG_RECV_BROADCAST_CUSTOM carrying the Intent.
		intent.putExtra(msgKey, msgObj);
		ctx.sendBroadcast(intent);
	}

	public static void broadMessage(Context ctx, Intent intent) {
		ctx.sendBroadcast(intent);
	}

	protected Context baseCtx;
	protected Handler handler;
	protected String action;

	public BroadcastUtils(Context ctx, Handler hd, String actionName) {
		baseCtx = ctx;
		handler = hd;
		action = actionName;
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// Registers at once; instance field initializers run before this body, so receiver is
		// already set.
		baseCtx.registerReceiver(receiver, filter);
	}


	public void uninit() {
		// Calling this twice, or after the context has already unregistered the receiver, makes
		// Android throw IllegalArgumentException.
		baseCtx.unregisterReceiver(receiver);
	}


	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (action.equals(act)) {
				Message msg = handler.obtainMessage();
				String strParam = intent.getStringExtra(BroadcastUtils.BROAD_MSG_KEY_OF_STRING);
				Parcelable prcParam = intent.getParcelableExtra(BroadcastUtils.BROAD_MSG_KEY_OF_PARCELABLE);

				// A string extra wins over a Parcelable when both are present.
				if (strParam != null) {
					msg.what = MSG_RECV_BROADCAST_STRING;
					msg.obj = strParam;

				} else if (prcParam != null) {
					msg.what = MSG_RECV_BROADCAST_PARCELABLE;
					msg.obj = prcParam;

				} else {
					msg.what = MSG_RECV_BROADCAST_CUSTOM;
					msg.obj = intent;
				}

				handler.sendMessage(msg);
			}
		}
	};


}
