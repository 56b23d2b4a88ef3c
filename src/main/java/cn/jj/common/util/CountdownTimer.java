package cn.jj.common.util;

import android.os.Handler;
import android.os.Looper;

import cn.jj.util.listener.Callback;

/** Calls onComplete once on the main looper when total has passed; nothing is reported in between. */
public class CountdownTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable tick;

	public void start(final long total, final long interval, final Callback callback) {
		cancel();
		tick = new Runnable() {
			@Override
			public void run() {
				tick = null;
				callback.onComplete();
			}
		};
		handler.postDelayed(tick, total);
	}

	/** Stops a running countdown; does nothing when none runs. */
	public void cancel() {
		if (tick != null) {
			handler.removeCallbacks(tick);
			tick = null;
		}
	}
}
