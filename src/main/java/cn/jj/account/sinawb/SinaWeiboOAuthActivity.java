/*
 * Runs Sina Weibo single sign-on inside a short-lived activity. onCreate checks that the Weibo SDK
 * is initialised, logs and finishes if it is not, then creates an SsoHandler bound to this
 * activity and starts authorisation. The SDK's result returns through onActivityResult, which
 * passes it to the same handler. onDestroy drops the handler so later results are not forwarded.
 */
package cn.jj.account.sinawb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.jj.sdkcomtools.utils.LogUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaWeiboOAuthActivity extends Activity implements WbAuthListener {

    private SsoHandler ssoHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // ssoHandler is null before onCreate assigns it and after onDestroy clears it, so results
        // arriving then are ignored.
        if (null != ssoHandler)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // WbSdk.checkInit throws a RuntimeException when the SDK is not initialised; that is
            // logged and finish() is requested.
            WbSdk.checkInit();
        }
        catch (RuntimeException e) {
            LogUtils.logE("SinaWeiboOAuthActivity", "wbsdk runtime exception:" + e.toString());
            finish();
        }

        ssoHandler = new SsoHandler(this);
        ssoHandler.authorize(this);
    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy();
        // Clearing the reference makes any late activity result skip authorizeCallBack.
        ssoHandler = null;
    }

}
