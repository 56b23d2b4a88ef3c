/*
 * Listener that receives a return code and message from dispatched results.
 */
package cn.jj.jjgamesdk.jjgamesdkui.callback;

public interface UiCallback {
	public void onResult(int nRetCode, String strRetMsg);
}
