package cn.jj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	public static final int DURATION_SHORT = Toast.LENGTH_SHORT;
	public static final int DURATION_LONG = Toast.LENGTH_LONG;
	public static final int GRAVITY_CENTER = Gravity.CENTER;
	public static final int GRAVITY_TOP = Gravity.TOP;

	/** Shows text at the given gravity; callable from any thread, as it posts to the main looper. */
	public static void show(final Context context, final String text, final int duration, final int gravity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});
	}
}
