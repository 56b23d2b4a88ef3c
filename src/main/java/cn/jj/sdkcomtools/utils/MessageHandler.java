/*
 * A Handler that forwards each message to a host held by weak reference, so pending messages never
 * keep the host alive and are dropped once it is collected.
 */
package cn.jj.sdkcomtools.utils;

import android.os.Handler;
import android.os.Message;

import cn.jj.sdkcomtools.utils.Interface.IMessageHandler;

import java.lang.ref.WeakReference;

public class MessageHandler<T extends IMessageHandler> extends Handler {
	private WeakReference<T> base;

	public MessageHandler(T obj) {
		base = new WeakReference<T>(obj);
	}
	
	public T host() {
		return base.get();
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	
		// the host may already have been collected
		T host = base.get();
		if (host != null) {
			host.handleMessage(msg);
		}
	}
}
