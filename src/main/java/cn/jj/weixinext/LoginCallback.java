/*
 * Declares no methods; WXManager stores instances of it for login.
 */
package cn.jj.weixinext;

public interface LoginCallback {
}
