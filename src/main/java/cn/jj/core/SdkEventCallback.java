package cn.jj.core;

/** A listener CoreManager tells of its own events (1: the core is being released). */
public interface SdkEventCallback {
	void onEvent(int eventType, int changeType, String message);
}
