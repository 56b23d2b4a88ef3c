/*
 * Base thread whose subclass supplies doWork; run calls it once and then requests garbage
 * collection. Pause, cancel and shutdown are atomic flags that other threads set and doWork has to
 * poll, since nothing here acts on them. Results go out through the optional Handler from
 * setHandler, which delivers them on that Handler's Looper thread; while it is null every
 * sendMessage does nothing.
 */
package cn.jj.sdkcomtools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 封装线程, 添加同步工作.
 *
 */
public abstract class ThreadBase extends Thread {
	/**消息处理句柄*/
	protected Handler handler = null;

	/**暂停标记*/
	protected AtomicBoolean pause = new AtomicBoolean(false);

	/**取消标记*/
	protected AtomicBoolean cancel = new AtomicBoolean(false);

	/**结束标记*/
	protected AtomicBoolean shutdown = new AtomicBoolean(false);

	/**
	 * 设置暂停
	 * @param pause
	 */
	public void setPause(boolean pause) {
		this.pause.set(pause);
	}

	/**
	 * 是否暂停
	 * @return
	 */
	public boolean isPaused() {
		return pause.get();
	}

	/**
	 * 取消
	 */
	public void cancel() {
		cancel.set(true);
	}

	/**
	 * 是否取消
	 * @return
	 */
	public boolean isCanceled() {
		return cancel.get();
	}

	/**
	 * 设置结束
	 */
	public void shutdown() {
		shutdown.set(true);
	}

	/**
	 * 是否结束 
	 * @return
	 */
	public boolean isShutdown() {
		return shutdown.get();
	}

	@Override
	public void run() {
		doWork();
		System.gc();
	}

	/**
	 * 工作
	 */
	protected abstract void doWork();

	/**
	 * 设置handler
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected void sendMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	protected void sendMessage(int what, Object obj) {
		sendMessage(what, obj, 0, 0);
	}

	protected void sendMessage(int what, Object obj, int arg1) {
		sendMessage(what, obj, arg1, 0);
	}

	/**
	 * Takes a pooled Message from the handler and fills every field; the shorter overloads pass 0
	 * for the unused int arguments.
	 */
	protected void sendMessage(int what, Object obj, int arg1, int arg2) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, leaving the thread's interrupted status
	 * cleared.
	 */
	public static void sleepex(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) 
		{
		}
	}
	
	public static boolean isRunInMainThread() {
		// True only when the calling thread's Looper is the main Looper; a thread without a Looper
		// gets null and returns false.
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
