package cn.jj.sdkcomtools.utils.Interface;

/** Told when a SimpleAnimation has shown its last frame. */
public interface SimpleAnimationCallback {
	void onAnimationFinish();
}
