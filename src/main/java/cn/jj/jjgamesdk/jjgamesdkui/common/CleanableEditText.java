/*
 * EditText that shows its right compound drawable as a clear button only while the field has focus
 * and holds at least one character, and empties the text when a touch is released over that
 * button. init captures the drawable once, sizes it from a dimension resource, and installs an
 * internal focus listener and text watcher that toggle its visibility. Because the internal
 * listener takes the focus listener slot, other code chains its own listener through
 * setSecondaryFocusChangeListener. The field can also play a short shaking translation.
 */
package cn.jj.jjgamesdk.jjgamesdkui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.jj.sdkcomtools.utils.ResourceUtils;

@SuppressLint("AppCompatCustomView")
public class CleanableEditText extends EditText {
	private Drawable clearDrawable;
	private boolean focused;
	private OnFocusChangeListener secondaryFocusListener;

	public CleanableEditText(Context context) {
		super(context);
		init();
	}

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable set in layout. It is kept here because
		// setClearDrawableVisible later swaps that slot between this drawable and null.
		clearDrawable = getCompoundDrawables()[2];
		scaleClearDrawable();
		setOnFocusChangeListener(new FocusChangeHandler());
		addTextChangedListener(new ClearTextWatcher());
		setClearDrawableVisible(false);
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}

	// Make the clear drawable fit the edit view
	private void scaleClearDrawable() {
		if (clearDrawable != null) {
			Context context = getContext();
			// Fallback size in pixels, used when the dimension lookup throws.
			int iconSize = 50;
			try {
				iconSize = (int) context.getResources()
						.getDimension(
								ResourceUtils.getDimen(context,
										"jjgmsdk_drawable_img_size"));
			} catch (Exception e) {
			}

			clearDrawable.setBounds(0, 0, iconSize, iconSize);
		}
	}

	/**
	 * @param frame
	 *            :晃动的循环次数
	 */
	public Animation createShakeAnimation(int frame) {
		// Moves up to 10 pixels in both x and y, and CycleInterpolator repeats the motion frame
		// times within the 1000 ms duration.
		Animation translateAnimation = new TranslateAnimation(0, 10F, 0, 10F);
		translateAnimation.setInterpolator(new CycleInterpolator(frame));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:// 手指离开屏幕时
			// The hit area is the strip between the drawable's inner edge and the right padding.
			// getTotalPaddingRight includes the drawable width, so while the drawable is hidden
			// both bounds are equal, the strict comparisons fail, and no tap clears the text.
			boolean tappedX = event.getX() > ((getWidth() - getTotalPaddingRight()))
					&& event.getX() < ((getWidth() - getPaddingRight()));
			if (tappedX) {
				// 清空输入框内容
				CleanableEditText.this.setText("");
			}

			break;
		}

		return super.onTouchEvent(event);
	}

	protected void setClearDrawableVisible(boolean visible) {
		Drawable rightDrawable;
		if (visible) {
			rightDrawable = clearDrawable;
		} else {
			rightDrawable = null;
		}

		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], rightDrawable,
				drawables[3]);
	}

	/**
	 * @param strLongName
	 *            如果为空字符串,则将编辑框内容清空
	 */
	public void setCustomText(String strLongName) {
		setText(strLongName);

		// setText fires the text watcher, which shows the clear button for non-empty text even
		// when the field is unfocused, so this hides it again.
		if (!hasFocus()) {
			setClearDrawableVisible(false);
		}
	}

	public void setSecondaryFocusChangeListener(OnFocusChangeListener l) {
		secondaryFocusListener = l;
	}

	public void setShakeAnimation() {
		this.setAnimation(this.createShakeAnimation(5));
	}

	private class FocusChangeHandler implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			focused = hasFocus;

			if (focused) {
				boolean showClear = getText().toString().length() >= 1;
				setClearDrawableVisible(showClear);
			} else {
				setClearDrawableVisible(false);
			}

			if (secondaryFocusListener != null) {
				secondaryFocusListener.onFocusChange(v, hasFocus);
			}
		}
	}

	private class ClearTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean showClear = getText().toString().length() >= 1;

			setClearDrawableVisible(showClear);
		}
	}
}
