/*
 * Blocking HTTP helpers. postJson sends a JSON body and returns the status code, while get and
 * getViaHttps return the response body decoded as UTF-8. All three use a 3 s connect timeout and a
 * 5 s read timeout, read bodies through readStream, and disconnect in finally. IOExceptions are
 * swallowed: postJson then returns 0 or the code it already read, and the GET methods return the
 * empty string.
 */
package cn.jj.analytics.utils;

import android.text.TextUtils;

import cn.jj.analytics.core.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
  public static int postJson(String urlString, String jsonStr) {
    int responseCode = 0;
    Logger.debug("JA.HttpUtils", "sendPost: "+urlString);
    // A missing URL or body returns 301 at once, and no connection is opened.
    if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(jsonStr)) {
      return 301;
    }

    HttpURLConnection urlConnection = null;
    try {
      urlConnection = (HttpURLConnection)(new URL(urlString)).openConnection();
      urlConnection.setConnectTimeout(3000); // 设置建立连接时的超时时间
      urlConnection.setReadTimeout(5000); // 设置读取时的超时时间
      // Fixed-length streaming sends the body with a declared length instead of buffering it in
      // the connection, so this count must equal the number of bytes written below.
      urlConnection.setFixedLengthStreamingMode(jsonStr.getBytes().length);
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setRequestMethod("POST"); // 设置提交方式
      // 设置发送的内容类型
      urlConnection.setRequestProperty("Content-Type", "application/json");
      urlConnection.setRequestProperty("Charset", "UTF-8");


      OutputStream os = urlConnection.getOutputStream();
      BufferedOutputStream bos = new BufferedOutputStream(os);
      bos.write(jsonStr.getBytes("UTF-8"));
      bos.flush();
      bos.close();
      os.close();

      // The status is read before the body. If getResponseCode throws, the returned code stays 0.
      responseCode = urlConnection.getResponseCode();
      InputStream inputStream;
      try {
        inputStream = urlConnection.getInputStream();
      } catch (FileNotFoundException e) {
        inputStream = urlConnection.getErrorStream();
      }
      byte[] buf = inputStream == null ? new byte[0] : readStream(inputStream);
      if (inputStream != null) inputStream.close();

      String result = new String(buf, "UTF-8");
      // Only 200 is logged as success, but the raw code is returned either way. For example, 204
      // is logged as failed and 204 is returned.
      if(responseCode == 200) {
        Logger.info("JA.HttpUtils", "sendPost: success, response: "+result);
      }else{
        Logger.warn("JA.HttpUtils", "sendPost: failed, responseCode: "+String.valueOf(responseCode));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }finally {
      if(urlConnection != null){
        urlConnection.disconnect();
      }
    }
    return responseCode;
  }

  public static String get(String urlString){
    Logger.debug("JA.HttpUtils", "sendGet: "+urlString);

    String result = "";
    if (TextUtils.isEmpty(urlString)) {
      return result;
    }
    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    try {
      urlConnection = (HttpURLConnection)(new URL(urlString)).openConnection();
      urlConnection.setConnectTimeout(3000); // 设置建立连接时的超时时间
      urlConnection.setReadTimeout(5000); // 设置读取时的超时时间
      urlConnection.setRequestMethod("GET"); // 设置提交方式
      int responsedCode = urlConnection.getResponseCode();

      // If getInputStream throws for an error status, result stays "". A non-200 response whose
      // body can be read is still returned by get, whereas getViaHttps clears it.
      inputStream = urlConnection.getInputStream();
      byte[] buf = readStream(inputStream);
      inputStream.close();
      // Setting the stream to null after a normal close keeps finally from closing it a second
      // time.
      inputStream = null;

      result = new String(buf, "UTF-8");
      if(responsedCode != 200){
        Logger.info("JA.HttpUtils", "sendGet: failed, responsedCode = " + String.valueOf(responsedCode));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }finally {
      if(null != inputStream){
        try {
          inputStream.close();
        } catch (IOException e) {
          Logger.info("JA.HttpUtils", "sendGet: close inputStream error:"+e.getMessage());
        }
      }
      if(null != urlConnection){
        urlConnection.disconnect();
      }
    }
    return result;
  }

  /**
   * Reads in 8 KB chunks until end of stream, collecting everything in memory. The caller is
   * responsible for closing the stream.
   */
  public static byte[] readStream(InputStream inputStream) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024 * 8];
    int count;
    while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
      bos.write(buffer, 0, count);
    }
    bos.flush();
    return bos.toByteArray();
  }

  public static String getViaHttps(String urlString){
    Logger.debug("JA.HttpUtils", "sendGetViaHttps: "+urlString);

    String result = "";
    if (TextUtils.isEmpty(urlString)) {
      return result;
    }
    HttpsURLConnection urlConnection = null;
    InputStream inputStream = null;
    try {
      // urlString must use https. Otherwise the cast fails with ClassCastException, which the
      // IOException handler below does not catch.
      urlConnection = (HttpsURLConnection)(new URL(urlString)).openConnection();
      urlConnection.setConnectTimeout(3000); // 设置建立连接时的超时时间
      urlConnection.setReadTimeout(5000); // 设置读取时的超时时间
      urlConnection.setRequestMethod("GET"); // 设置提交方式
      int responsedCode = urlConnection.getResponseCode();

      inputStream = urlConnection.getInputStream();
      byte[] buf = readStream(inputStream);
      inputStream.close();
      inputStream = null;

      result = new String(buf, "UTF-8");
      if(responsedCode != 200){
        Logger.info("JA.HttpUtils", "sendGetViaHttps: failed, responsedCode = " + String.valueOf(responsedCode));
        // A non-200 response yields "" even when a body was read.
        result = "";
      }
    } catch (IOException e) {
      e.printStackTrace();
    }finally {
      if(null != inputStream){
        try {
          inputStream.close();
        } catch (IOException e) {
          Logger.info("JA.HttpUtils", "sendGetViaHttps: close inputStream error:"+e.getMessage());
        }
      }
      if(null != urlConnection){
        urlConnection.disconnect();
      }
    }
    return result;
  }
}
