/*
 * Holds one AlertDialog at a time, with a layout resource as its window content. showDialog
 * creates and shows it; after that, setViewText and setViewClickListener look up views inside that
 * window. dismiss closes the dialog and clears the reference, so later lookups do nothing.
 */
package cn.jj.jjgamesdk.jjgamesdkui.common;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class DialogHelper {
	AlertDialog dialog;

	public void dismiss() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}

			dialog = null;
		} catch (Exception e) {
			e.getMessage().toString();
		}
	}

	public void setViewClickListener(int viewId, View.OnClickListener listener) {
		if (dialog != null) {
			View view = dialog.getWindow().findViewById(viewId);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	public void setViewText(int viewId, String text) {
		if (dialog != null) {
			TextView v = (TextView) dialog.getWindow().findViewById(viewId);
			if (v != null) {
				v.setText(text);
			}
		}
	}

	// 显示对话框
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showDialog(Context context, int layoutId, int theme) {
		android.app.AlertDialog.Builder builder = null;

		// API levels below 11 lack the themed Builder constructor, so the theme is ignored there.
		if (Build.VERSION.SDK_INT < 11) {
			builder = new android.app.AlertDialog.Builder(context);
		} else {
			builder = new android.app.AlertDialog.Builder(context, theme);
		}
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setContentView(layoutId);
	}
}
