package cn.jj.web.callback;

import java.util.Map;

/**
 * 网页登录等异步操作的结果回调，在主线程调用
 */
public interface ResultCallback {
	/**
	 * @param code 0-成功，其它为错误码
	 * @param data 结果数据
	 */
	void onResult(int code, Map<String, String> data);
}
