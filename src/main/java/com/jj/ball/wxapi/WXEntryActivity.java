/*
 * WeChat sends its answers to this class by name; all of the handling comes from the base class.
 */
package com.jj.ball.wxapi;

public class WXEntryActivity extends cn.jj.weixinext.WXEntryBaseActivity {
}
