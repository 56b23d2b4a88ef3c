/*
 * WXManager stores one for login and hands it WeChat's answer: the error code and the
 * authorisation code.
 */
package cn.jj.weixinext;

public interface LoginCallback {
	void onResult(int errCode, String code);
}
