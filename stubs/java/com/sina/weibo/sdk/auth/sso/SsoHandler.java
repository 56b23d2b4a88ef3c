// Stand-in for the older Weibo SDK's SsoHandler (no Weibo app here): keeps the listener an authorisation answers and logs the results handed back.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        Log.i("SsoHandler", "authorize for " + activity.getPackageName());
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i("SsoHandler", "result " + requestCode + "/" + resultCode + " for " + listener);
    }
}
