// Stand-in for the older Weibo SDK's WbAuthListener: the project calls none of its answers, so it declares none.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
}
