/*
 * Pairs a UI callback with a flag that says whether it is removed after its first dispatch.
 */
package cn.jj.jjgamesdk.jjgamesdkui.callback;

public class CallbackInfo {
	private UiCallback callback;
	// 是否只调用一次
	private boolean oneShot = false;

	CallbackInfo(UiCallback cb, boolean shot) {
		callback = cb;
		oneShot = shot;
	}

	public UiCallback getCallback() {
		return callback;
	}

	public boolean getOneShot() {
		return oneShot;
	}
}
