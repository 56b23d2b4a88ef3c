package cn.jj.util.listener;

/** Told once when a piece of work (such as a countdown) has finished. */
public interface Callback {
	void onComplete();
}
