/*
 * Downloads an image over HTTP GET, either as raw bytes or decoded as a Bitmap. As a ThreadBase
 * subclass, its doWork fetches synchronously and calls sendMessage with LOADING_IMAGE_FINISH or
 * LOADING_IMAGE_BYTES_FINISH, the result object, and 1 for a non-null result or 0 for null.
 * startLoadingImage gives a new loader a Handler and starts it. The static Sync methods block
 * while downloading and can be called directly.
 */
package cn.jj.sdkcomtools.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 图片下载 **/
public class SimpleImageLoader extends ThreadBase {
    static final String TAG = "SimpleImageLoader";
    
    public static final int LOADING_IMAGE_FINISH = 301;
    public static final int LOADING_IMAGE_BYTES_FINISH = 302;
    
    /**
     * In milliseconds, applied to both the connect and the read timeout: 2000 ms each.
     */
    public static final int DEFAULT_TIMEOUT = 2 * 1000;
    
    private String imgUrl;
    private boolean expectBytes;
    private int timeout;

    public SimpleImageLoader(String imgUrl, boolean expectBytes, int timeout) {
        this.imgUrl = imgUrl;
        this.expectBytes = expectBytes;
        this.timeout = timeout;
    }
    
    public SimpleImageLoader(String imgUrl, boolean expectBytes) {
        this(imgUrl, expectBytes, DEFAULT_TIMEOUT);
    }
    
    public SimpleImageLoader(String imgUrl) {
        this(imgUrl, false, DEFAULT_TIMEOUT);
    }

    @Override
    protected void doWork() {
        if(expectBytes){
            byte[] imgBuffer = loadImageBufferSync(imgUrl, timeout);
            super.sendMessage(LOADING_IMAGE_BYTES_FINISH, imgBuffer, imgBuffer == null ? 0 : 1);
        }else {
            Bitmap bitmap = loadImageBitmapSync(imgUrl, timeout);
            super.sendMessage(LOADING_IMAGE_FINISH, bitmap, bitmap == null ? 0 : 1);
        }
    }
    
    public static byte[] loadImageBufferSync(String imgUrl, int timeout){
        // A null or empty URL returns null without connecting.
        if(StringUtils.isEmpty(imgUrl)){
            return null;
        }
        
        byte[] imgBuffer = null;
        
        try {
            URL url = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Only HTTP 200 produces data. Any other status, a timeout or an exception returns
            // null, and exceptions are logged as a warning.
            if (conn.getResponseCode() == 200) {
                InputStream fis = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                // Copies the body in 1024-byte chunks until the end of the stream.
                while ((len = fis.read(bytes)) != -1) { 
                    bos.write(bytes, 0, len); 
                } 
                bos.close();
                fis.close();
                imgBuffer = bos.toByteArray();
            }
        } catch (Exception e) {
            LogUtils.logW(TAG, "load image buffer exception:" + e.toString());
        }
        
        return imgBuffer;
    }
    
    public static Bitmap loadImageBitmapSync(String imgUrl, int timeout){
        byte[] imgBuffer = loadImageBufferSync(imgUrl, timeout);
        if(imgBuffer == null)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as RGB_565; a body that BitmapFactory cannot decode gives null, the same as a
        // failed download.
        options.inPreferredConfig = Bitmap.Config.RGB_565;  
        options.inPurgeable = true;  
        options.inInputShareable = true; 
        return BitmapFactory.decodeByteArray(imgBuffer, 0,
                imgBuffer.length, options);
    }

    public static void startLoadingImage(String url, Handler handler) {
        startLoadingImage(url,handler,false);
    }

    /**
     * Each call creates its own loader with DEFAULT_TIMEOUT; expectBytes chooses between the bytes
     * result and the Bitmap result.
     */
    public static void startLoadingImage(String url, Handler handler, boolean expectBytes) {
        SimpleImageLoader loader = new SimpleImageLoader(url, expectBytes);
        loader.setHandler(handler);
        loader.start();
    }
}
