package cn.jj.common.util;

import android.os.Handler;
import android.os.Looper;

import cn.jj.util.listener.Callback;

/** Counts down on the main looper in steps of interval and calls onComplete once when time is up. */
public class CountdownTimer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable tick;

	public void start(final long total, final long interval, final Callback callback) {
		cancel();
		tick = new Runnable() {
			long remaining = total;

			@Override
			public void run() {
				remaining -= interval;
				if (remaining > 0) {
					handler.postDelayed(this, Math.min(interval, remaining));
				} else {
					tick = null;
					callback.onComplete();
				}
			}
		};
		handler.postDelayed(tick, Math.min(interval, total));
	}

	/** Stops a running countdown; does nothing when none runs. */
	public void cancel() {
		if (tick != null) {
			handler.removeCallbacks(tick);
			tick = null;
		}
	}
}
