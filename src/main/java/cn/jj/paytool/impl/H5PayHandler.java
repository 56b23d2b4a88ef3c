package cn.jj.paytool.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jj.common.util.CountdownTimer;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.listener.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class H5PayHandler extends PayHandlerBase {
    /**
     * Both are filled by startPay before either payment path reads them.
     */
    private String payUrl = "";
    private String referer = "";
    private WebView webView;
    private boolean wxJumped = false;
    private CountdownTimer timer;

    public H5PayHandler(Activity _activity,Handler _handler) {
        super(_activity,_handler);
    }

    private void openUrl(String url) {
        // The Intent carries only data, so the system picks the app that handles the URL scheme.
        Intent in = new Intent();
        in.setData(Uri.parse(url));
        try {
            activity.startActivity(in);
        } catch (ActivityNotFoundException e) {
            // No app on the device takes the link (no WeChat): a failure, as the other paths post.
            postResult(101);
            return;
        }
        // 108 reports only that the link was handed off; the payment result itself is not seen
        // here.
        postResult(108);
    }


    void startWebPay() {
        loadPayPage();
    }

    void startH5Poll(final int timeoutMs) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // timeoutMs serves as both the connect and the read timeout.
                pollPayUrl(timeoutMs);
            }
        };
        thread.start();
    }

    @Override
    public void startPay(Object payInfo) {
        String payParam = (String)payInfo;
        if(payInfo != null && payParam.contains("&pay_domain=")){
            int idx = payParam.lastIndexOf("&pay_domain=");
            payUrl = payParam.substring(0, idx);
            idx = idx + "&pay_domain=".length();
            referer = payParam.substring(idx);


            //用户4.4.3/4.4.4不走webview
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                startH5Poll(5000);
            } else {
                startWebPay();
            }
        }else{
            postResult(101);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    void loadPayPage() {
        webView = new WebView(activity);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://") && !wxJumped) {
                    if (timer != null) {
                        timer.cancel();
                    }

                    openUrl(url);

                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Reset for each page load, so a timeout from an earlier load does not block this one.
        wxJumped = false;

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The Referer comes from the pay_domain part of the parameter.
        extraHeaders.put("Referer", referer);
        webView.loadUrl(payUrl, extraHeaders);

        //超时机制
        timer = new CountdownTimer();
        // timeoutListener is the callback for this timer; cancelling the timer in
        // shouldOverrideUrlLoading is what keeps a timeout from reporting 101 after a successful
        // hand-off.
        timer.start(10000L, 10000L, timeoutListener);
    }

    // -----------------------------------------------------------
    // 倒计时代码,专门给H5支付使用
    // -----------------------------------------------------------
    Callback timeoutListener = new Callback() {
        @Override
        public void onComplete() {
            wxJumped = true;  //标记一下,防止继续跳微信
            //发送超时结果至Java 层
            postResult(101);
            timer.cancel();
        }
    };



    void pollPayUrl(int timeout) {
        String weixinUrl = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(payUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Referer", referer);

            // Any status other than 200 leaves weixinUrl null, so 101 is posted.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                inputStream.close();

                String resultStr = StringUtils.UTF8ToString(outputStream.toByteArray());
                if (resultStr.contains("weixin://")) {
                    int idx = resultStr.indexOf("weixin://");
                    resultStr = resultStr.substring(idx);
                    idx = resultStr.indexOf('\"');
                    if (idx != -1) {
                        weixinUrl = resultStr.substring(0, idx);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the input stream an exception left open.
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (weixinUrl != null && weixinUrl.startsWith("weixin://")) {
            openUrl(weixinUrl);

        } else { //发送失败结果至Java 层
            postResult(101);

        }
    }

    //发送结果至Java 层
    void postResult(int result){
        if (handler != null) {
            Message msg = handler.obtainMessage(1001,
                    1035,
                    result,"");
            //延迟500ms发送
            handler.sendMessageDelayed(msg, 500L);
        } else {
            LogUtils.logI(LogUtils.autoTag("WechatPayH5Adapter"),
                    "postPayResult---handler == null, payResCode:" + result);
        }
    }
}
