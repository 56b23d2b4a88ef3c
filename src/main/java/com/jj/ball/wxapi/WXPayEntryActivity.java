/*
 * Gives the WeChat payment base activity a class in this package; it adds nothing of its own.
 */
package com.jj.ball.wxapi;

public class WXPayEntryActivity extends cn.jj.paytool.impl.wxpay.WXPayEntryBaseActivity {
}
