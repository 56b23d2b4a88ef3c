/*
 * Static helpers that start one animation on a view and return at once, durations in milliseconds.
 * The "Animation" methods wrap a single Alpha, Rotate, Scale or Translate animation in an
 * AnimationSet and call startAnimation; this changes only how the view is drawn. The "Animator"
 * methods run an ObjectAnimator on a named property such as "alpha" or "translationX", which
 * changes the property itself. raiseAnimationList starts a frame-by-frame AnimationDrawable and
 * returns it so the caller can stop it.
 */
package cn.jj.sdkcomtools.utils;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * ObjectAnimator exists only from Honeycomb on, hence this target.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnimationHelper {
	public static void raiseAlphaAnimation(View view, long durMillis, float fromAlpha, float toAlpha) {
		// true makes the set share its interpolator with its single child.
		AnimationSet mSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(durMillis);
		mSet.addAnimation(alphaAnimation);
		view.startAnimation(mSet);
	}

	/**
	 * The target is a plain Object; ObjectAnimator finds setAlpha(float) on it by reflection, so
	 * it must have that setter.
	 */
	public static void raiseAlphaAnimator(final Object _view, long durMillis, float fromAlpha, float toAlpha) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(_view, "alpha", fromAlpha,
				toAlpha);
		oa.setDuration(durMillis);
		oa.start();
	}

	public static void raiseRotateAnimation(View view, long durMillis, float fromDegree, float toDegree) {
		AnimationSet mSet = new AnimationSet(true);
		// Without pivot arguments the rotation turns around the view's top-left corner (0, 0).
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegree,
				toDegree);
		rotateAnimation.setDuration(durMillis);
		mSet.addAnimation(rotateAnimation);
		view.startAnimation(mSet);
	}

	public static void raiseRotateAnimation(View view, long durMillis, float fromDegree, float toDegree,
			int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		AnimationSet mSet = new AnimationSet(true);
		// Pivot types are Animation constants; for example RELATIVE_TO_SELF with 0.5f and 0.5f
		// rotates about the view's centre.
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegree,
				toDegree, pivotXType, pivotXValue, pivotYType, pivotYValue);
		rotateAnimation.setDuration(durMillis);
		mSet.addAnimation(rotateAnimation);
		view.startAnimation(mSet);
	}

	public static void raiseRotateAnimator(final Object _view, long durMillis, float fromDegree, float toDegree) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(_view, "rotation", fromDegree,
				toDegree);
		oa.setDuration(durMillis);
		oa.start();
	}

	public static void raiseScaleAnimation(View view, long durMillis,
			float fromX, float toX, float fromY, float toY) {
		AnimationSet mSet = new AnimationSet(true);
		// Factors of 1.0 mean original size, and the scale grows from the top-left corner.
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY,
				toY);
		scaleAnimation.setDuration(durMillis);
		mSet.addAnimation(scaleAnimation);
		view.startAnimation(mSet);
	}

	public static void raiseScaleAnimation(View view, long durMillis,
			float fromX, float toX, float fromY, float toY,
			int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
		AnimationSet mSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY,
				toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
		scaleAnimation.setDuration(durMillis);
		mSet.addAnimation(scaleAnimation);
		view.startAnimation(mSet);
	}

	public static void raiseScaleXAnimator(final Object _view, long durMillis, float fromX, float toX) {
		// Scales only horizontally, using the view's own pivot.
		ObjectAnimator oa = ObjectAnimator.ofFloat(_view, "scaleX", fromX, toX);
		oa.setDuration(durMillis);
		oa.start();

	}

	public static void raiseScaleYAnimator(final Object _view, long durMillis, float fromY, float toY) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(_view, "scaleY", fromY, toY);
		oa.setDuration(durMillis);
		oa.start();

	}

	public static void raiseTranslateAnimation(View view, long durMillis,
			float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		AnimationSet mSet = new AnimationSet(true);
		// Deltas are pixel offsets from the view's current position.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, fromYDelta, toYDelta);
		translateAnimation.setDuration(durMillis);
		mSet.addAnimation(translateAnimation);
		view.startAnimation(mSet);
	}

	public static void raiseTranslateXAnimator(final Object _view,long durMillis, float fromXDelta, float toXDelta) {
		// translationX is an offset from the view's layout position, so 0 returns it to where
		// layout placed it.
		ObjectAnimator oa = ObjectAnimator.ofFloat(_view, "translationX",
				fromXDelta, toXDelta);
		oa.setDuration(durMillis);
		oa.start();

	}

	public static void raiseTranslateYAnimator(final Object _view, long durMillis, float fromYDelta, float toYDelta) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(_view, "translationY",
				fromYDelta, toYDelta);
		oa.setDuration(durMillis);
		oa.start();

	}

	public static void raiseAnimation(Context context, View view, int animId) {
		// The loaded animation is wrapped in another set and started only when loadAnimation
		// returned something.
		AnimationSet mSet = new AnimationSet(true);
		Animation mAnim = AnimationUtils.loadAnimation(context, animId);
		if (mAnim != null) {
			mSet.addAnimation(mAnim);
			view.startAnimation(mSet);
		}
	}

	public static AnimationDrawable raiseAnimationList(Context context,
			View view, int animId) {
		view.setBackgroundResource(animId);
		// The cast fails with ClassCastException unless animId is an animation-list drawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) view
				.getBackground();
		animationDrawable.start();
		return animationDrawable;
	}

	/**
	 * Which overload runs depends on the static type: an ImageView typed as ImageView animates its
	 * image here, but passed as a View it animates its background.
	 */
	public static AnimationDrawable raiseAnimationList(Context context,
			ImageView view, int animId) {
		view.setImageResource(animId);
		AnimationDrawable animationDrawable = (AnimationDrawable) view
				.getDrawable();
		animationDrawable.start();
		return animationDrawable;
	}
}
