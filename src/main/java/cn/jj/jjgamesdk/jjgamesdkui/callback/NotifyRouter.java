/*
 * Routes results in two directions: sendNotify forwards SDK results to a single registered
 * ITKCallback, while dispatchToUi looks up a UiCallback by task id in a map filled by addCallback
 * and calls it. The router is a lazily created, process-wide instance, so every caller shares both
 * the ITKCallback and the map. A callback must be registered before its task id is dispatched, or
 * the dispatch is only logged. One-shot entries are removed right after their first call.
 */
package cn.jj.jjgamesdk.jjgamesdkui.callback;

import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.jjgamesdk.jjgamesdkui.ITKCallback;

import java.util.HashMap;

// UI模块回调分发器
public class NotifyRouter {
	private static NotifyRouter instance = null;
	private ITKCallback itkCallback = null;
	/**
	 * Keyed by task id, so adding the same id again replaces the earlier entry.
	 */
	private HashMap<Integer, CallbackInfo> callbacks = new HashMap<Integer, CallbackInfo>();

	NotifyRouter() {
	}

	static public NotifyRouter getInstance() {
		if (instance == null) {
			instance = new NotifyRouter();
		}
		return instance;
	}

	/**
	 * 设置SDK消息回调
	 * 
	 * @return callback为空时返回5，否则返回0
	 */
	public int setItkCallback(ITKCallback callback) {
		int nRet = 0;
		if (callback == null) {
			LogUtils.logI("JJUINotifyRouter", "setITKCallback: callback is null!");
			nRet = 5;
		} else {
			itkCallback = callback;
		}

		return nRet;
	}

	/**
	 * 移除唯一标识为nTaskId的回调
	 */
	public void removeCallback(int nTaskId) {
		callbacks.remove(nTaskId);
	}

	/**
	 * 转发SDK回调
	 * 
	 * @param nTaskId
	 *            SDK回调唯一标识
	 * @param nRetCode
	 *            SDK 返回码
	 * @param strRetMsg
	 *            SDK 返回消息
	 */
	public void sendNotify(int nTaskId, int nRetCode, String strRetMsg) {
		// With no ITKCallback set, the notification is dropped after it is logged.
		if (itkCallback == null) {
			LogUtils.logI("JJUINotifyRouter", "sendNotify tkcb is null!");
		} else {
			itkCallback.onMsgResp(nTaskId, nRetCode, strRetMsg);
		}
	}

	/**
	 * 由UI模块提供的callback
	 * 
	 * @param nTaskId
	 *            UI模块提供的唯一标识
	 */
	public void addCallback(int nTaskId, UiCallback cb, boolean bOneShot) {
		if (cb == null) {
			LogUtils.logI("JJUINotifyRouter", "addCallback: callback is null!");
		} else {
			CallbackInfo cbInfo = new CallbackInfo(cb, bOneShot);
			callbacks.put(nTaskId, cbInfo);
		}
	}

	/**
	 * 分发SDK回调到UI模块
	 * 
	 * @param taskId
	 *            UI模块提供的回调的唯一表示
	 * @param nRetCode
	 *            SDK 返回码
	 * @param strRetMsg
	 *            SDK 返回消息
	 */
	public void dispatchToUi(int taskId, int nRetCode, String strRetMsg) {
		CallbackInfo cbInfo = callbacks.get(taskId);

		if (cbInfo == null) {
			LogUtils.logI("JJUINotifyRouter", "sendNotify not find cbInfo! type:"
					+ taskId);
		} else {
			if (cbInfo.getCallback() == null) {
				LogUtils.logI("JJUINotifyRouter", "sendNotify UICallback is null!");
			} else {
				cbInfo.getCallback().onResult(nRetCode, strRetMsg);
				if (cbInfo.getOneShot()) {
					removeCallback(taskId);
				}
			}
		}
	}
}
