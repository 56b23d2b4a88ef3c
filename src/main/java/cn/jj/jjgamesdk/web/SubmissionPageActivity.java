/*
 * Hosts a full-screen WebView for the page address in the starting intent and exposes this
 * activity to the page's scripts under the name "JavaScriptInterface". The page asks for a photo
 * through openCamera or openPhotoLib. Each records the compression and crop choices, asks for any
 * missing runtime permissions, then starts the camera or the gallery; onRequestPermissionsResult
 * resumes the same step once access is granted. onActivityResult either sends the picture through
 * a square crop into the temp file or takes its path directly, stores that in photoPath and calls
 * the page's prepicsdata(); getPicDataStr then hands the image data to the page. Other bridge
 * methods close the window, load same-origin links, pass the back key to the page and retry login
 * once.
 */
package cn.jj.jjgamesdk.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import android.util.Base64;
import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.web.callback.ResultCallback;
import cn.jj.web.impl.LoginSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONArray;

/**
 * 提申页面
 */
public class SubmissionPageActivity extends Activity {

    /**
     * 截裁照片如果没有开启压缩，则返回给js原图时，可返回的最大图片size
     */
    private static final int MAX_PHOTOS_SIZE = 200000;
    /**
     * 申请获取写入权限的requestcode
     */
    private static final int REQUEST_PERMISSION_CODE_CAMERA = 1;
    /**
     * Permission request codes. onRequestPermissionsResult matches them to resume with
     * launchCamera or openAlbum. They arrive through that callback rather than onActivityResult,
     * so sharing the values 1 and 2 with the intent request codes below causes no clash.
     */
    private static final int REQUEST_PERMISSION_CODE_PHOTOALBUM = 2;

    /**
     * 打开图库requestcode
     */
    public static final int INTENT_REQUEST_OPEN_PHOTO_ALBUM = 1;
    /**
     * 调用相机requestcode
     */
    public static final int INTENT_REQUEST_OPEN_CAMERA = 2;
    /**
     * 裁剪完成
     */
    public static final int INTENT_REQUEST_CROP = 3;

    /**
     * 当前使用图片
     */
    private String photoPath = "";
    /**
     * 临时图片
     */
    private Uri tempUri = null;

    /**
     * 相机目录
     */
    private String cameraDir = "";
    /**
     * 相机返回uri
     */
    private Uri cameraUri = null;
    /**
     * 相机返回指向文件
     */
    private File cameraFile = null;

    /**
     * android版本要求
     */
    private static final int SDK_MIN_LEVEL = Build.VERSION_CODES.KITKAT;

    /**
     * 页面控件
     */
    WebView webView = null;

    /**
     * 是否不压缩，为true时返回原图数据
     */
    private boolean skipCompression = true;

    /**
     * 是否需要裁剪，如果大于0需要裁剪
     */
    private int cropMode = 0;

    /**
     * 获取到 onLoginFail 消息后，是否已经重新请求过cookie，重置由loadUrl处重置
     */
    private boolean loginRetried = false;

    /**
     * 页面链接
     */
    private String url = "";

    /**
     * 是否可以返回上个页面（客户端里的history），为true表示点击实体返回键时，调用js回退
     */
    private boolean backToPageEnabled = false;

    /**
     * Builds the layout in code: one RelativeLayout holding a WebView that fills it. Without a
     * non-empty "URL" extra the activity finishes at once, and no WebView, bridge or photo paths
     * are set up.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the intent that started this Activity.
        Intent intent = getIntent();

        // Gets the URL from the incoming Intent
        url = intent.getStringExtra("URL");

        boolean validFlag = true;

        // If the incoming Intent was valid
        if (!StringUtils.isEmpty(url)) {
            // requestWindowFeature must run before setContentView below; Android throws if the
            // feature is requested after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Creates a new RelativeLayout in the current content view
            RelativeLayout mainLayout = new RelativeLayout(this);
            // Creates a WebView for the current content view
            webView = new WebView(this);
            // FILL_PARENT is the older name of MATCH_PARENT, so the WebView covers the whole
            // screen.
            RelativeLayout.LayoutParams relativeParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);

            webView.setLayoutParams(relativeParams);
            mainLayout.addView(webView);
            setContentView(mainLayout);
            // 设置web环境
            initWebView();
            // 设置页面地址
            webView.loadUrl(url);
            // Makes the single login retry in onLoginFail available again for this activity
            // instance.
            loginRetried = false;
            // 初始化图片路径
            initPaths();
        } else {
            LogUtils.logI("SubmissionPageActivity", "onCreate url is empty!");
            validFlag = false;
        }

        if (!validFlag) {
            finish();
        }
    }

    /**
     * 初始化临时存为文件目录
     */
    private void initPaths() {

        // Uses the app-specific external files directory when external storage is mounted,
        // otherwise internal storage. The crop output file lives here.
        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalFilesDir(null).getPath() : getFilesDir().getPath();

        // Every crop writes to this one fixed file, so a new crop replaces the previous result.
        this.photoPath = path + "/temp.jpg";

        File file = new File(this.photoPath);

        tempUri = Uri.fromFile(file);

        // launchCamera puts each photo in this public DCIM/Camera folder, and FileUtils.makeDir is
        // called on it right away.
        cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

        //生成目录
        FileUtils.makeDir(cameraDir);
    }

    /**
     * 设置web环境
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView () {
        // Keeps same-origin navigation inside this WebView, which carries the JavaScript bridge.
        // Links to any other origin are handed to an outside app through PackageUtils.lauchUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                // 其他站点的链接交给浏览器打开，不在带有JavaScriptInterface的本页面打开
                if (!isOwnPage(url)) {
                    try {
                        PackageUtils.lauchUrl(SubmissionPageActivity.this, url);
                    } catch (ActivityNotFoundException e) {
                        // 没有能打开该地址的应用
                    }
                    // Returning true stops the WebView from loading the foreign page, even when no
                    // app could open it.
                    return true;
                }
                // Same-origin URLs are loaded explicitly into this same WebView before the default
                // handling returns.
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        // Every @JavascriptInterface method of this activity becomes callable from page script as
        // JavaScriptInterface.<method>. The WebView calls these methods on its own background
        // thread, not the UI thread.
        webView.addJavascriptInterface(SubmissionPageActivity.this, "JavaScriptInterface");
    }

    /**
     * 是否与本页面打开时的地址同源(协议、主机、端口)
     */
    private boolean isOwnPage (String url) {
        Uri own = Uri.parse(this.url);
        Uri target = Uri.parse(url);
        // Compares scheme plus authority, case-insensitively; the authority includes any port. For
        // example, scheme "https" with authority "h:8080" matches "HTTPS" with "H:8080", but not
        // "http" with "h:8080" or "https" with "h:8081". Paths and queries are ignored.
        return (own.getScheme() + "://" + own.getAuthority()).equalsIgnoreCase(target.getScheme() + "://" + target.getAuthority());
    }

    /**
     * 调用相机
     *
     * @param cropState 是否裁剪 0 不裁剪/大于0则要裁剪
     * @param noComp    为true时不压缩
     */
    @TargetApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void openCamera (int cropState, boolean noComp) {
        boolean hasStorePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean hasCameraPermission = hasPermission(Manifest.permission.CAMERA);

        // The choices are stored before the permission check so they survive the asynchronous
        // permission dialog; onActivityResult and getPicDataStr read them later.
        skipCompression = noComp;
        cropMode = cropState;

        // Asks for exactly the permissions that are missing, all under the camera code. The result
        // handler then needs every returned grant before it calls launchCamera.
        if (!hasStorePermission && !hasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE_CAMERA);
        } else if (!hasStorePermission && hasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE_CAMERA);
        } else if (hasStorePermission && !hasCameraPermission) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE_CAMERA);
        } else {
            launchCamera();
        }
    }

    /**
     * 判断是否有权限
     *
     * @param permission 权限名称
     */
    private boolean hasPermission (String permission) {

        // Runtime permissions start at API 23 (M); earlier versions grant them at install time, so
        // true is returned there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 打开相机
     */
    private void launchCamera () {
        // A millisecond timestamp gives each shot its own file name. cameraFile and cameraUri are
        // kept so onActivityResult can find the photo or pass it to the cropper.
        String fileName = cameraDir + System.currentTimeMillis() + ".jpg";

        cameraFile = new File(fileName);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraUri = Uri.fromFile(cameraFile);
        } else {
            cameraUri = FileProvider.getUriForFile(SubmissionPageActivity.this, getPackageName() + ".fileprovider", cameraFile);
            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);// 指定调用相机拍照后照片的储存路径

        startActivityForResult(cameraIntent, INTENT_REQUEST_OPEN_CAMERA);
    }

    /**
     * 打开相册
     *
     * @param photoCount 照片张数
     * @param noComp     为true时不压缩
     * @param cutState   是否裁剪 0 不裁剪/大于0则要裁剪
     */
    @TargetApi(Build.VERSION_CODES.M)
    @JavascriptInterface
    public void openPhotoLib (int photoCount, boolean noComp, int cutState) {
        // A count below 1 returns at once, without changing the stored choices or opening
        // anything.
        if (photoCount < 1) {
            LogUtils.logI("SubmissionPageActivity", "maxCount < 1!");
            return;
        }

        skipCompression = noComp;
        cropMode = cutState;
        boolean hasStorePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!hasStorePermission) {
            // The gallery only needs storage access; the result handler checks the first grant
            // only.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE_PHOTOALBUM);
        } else {
            openAlbum();
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum () {
        // ACTION_PICK on the external images collection. The chosen item's URI comes back in
        // data.getData() under the album request code.
        Intent getImageByAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImageByAlbum.setType("image/*");
        startActivityForResult(getImageByAlbum, INTENT_REQUEST_OPEN_PHOTO_ALBUM);

    }

    /**
     * 返回主界面事件
     */
    @JavascriptInterface
    public void and_gotopage (int pageType) {
        // 页面类型1：关闭当前页面
        if (1 == pageType) {
            // Only type 1 is acted on; any other value is ignored.
            finish();
        }
    }

    /**
     * 跳转页面
     *
     * @param pageType 页面类型
     * @param url      跳转页面链接
     */
    @JavascriptInterface
    public void and_gotopage (int pageType, String url) {
        // 页面类型3：返回键交给js回退
        if (3 == pageType) {
            // Once set, onBackPressed calls the page's web_gotopage() instead of closing. It stays
            // set for the rest of this activity's life.
            this.backToPageEnabled = true;
        }
        // 页面类型2：加载指定的本站链接
        if (2 == pageType) {
            // Only non-empty same-origin URLs are loaded, which keeps other origins out of the
            // WebView that holds the bridge.
            if (!StringUtils.isEmpty(url) && isOwnPage(url)) {
                // Bridge calls arrive on a background thread, and WebView methods must run on the
                // UI thread, hence runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run () {
                        webView.loadUrl(url);
                    }
                });
            }
        }
    }

    /**
     * 为js提供图片数据，返回包含base64图片字符串的JSON数组
     */
    @JavascriptInterface
    public String getPicDataStr () {
        // Stays empty when there is no file or it does not decode as an image. Otherwise it
        // becomes a JSON array holding one Base64 string.
        String picDataResult = "";
        if (!StringUtils.isEmpty(this.photoPath) && FileUtils.exists(this.photoPath)) {

            // Even with skipCompression true, the file is decoded and re-encoded as JPEG at
            // quality 100, so the bytes returned differ from the file's own bytes.
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);

            int quality = 100;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // 不是图片的文件解码为null
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {

                // With compression on, quality steps down 100, 80, 60, 40, 20 until the JPEG is at
                // most MAX_PHOTOS_SIZE bytes. For example, 350000 bytes at 100 and then 180000 at
                // 80 stops at 80. Once quality reaches 20 the loop ends whatever the size, so the
                // result can still be larger than the limit.
                if (!this.skipCompression) {
                    while (baos.toByteArray().length > MAX_PHOTOS_SIZE && quality > 20) {
                        quality -= 20;
                        // reset empties the buffer, so each pass keeps only the newest encoding.
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里按quality%压缩，把压缩后的数据存放到baos中
                    }
                }

                byte[] picArray = baos.toByteArray();

                // NO_WRAP keeps the Base64 on a single line, so no newlines end up inside the JSON
                // string.
                String picStr = Base64.encodeToString(picArray, Base64.NO_WRAP);

                JSONArray tmpArr = new JSONArray();

                tmpArr.put(picStr);

                picDataResult = tmpArr.toString();
            }
        } else {
            LogUtils.logI("SubmissionPageActivity", "getPicDataStr cropedPhotoPath:" + this.photoPath + ", or not exist!");
        }

        return picDataResult;
    }

    @JavascriptInterface
    public void gotoLobby (String message) {

    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. A cancelled camera, gallery or crop leaves photoPath as it
        // was and does not notify the page.
        if (RESULT_OK == resultCode) {
            if (INTENT_REQUEST_OPEN_PHOTO_ALBUM == requestCode) {
                Uri photoUri = data.getData();
                if (cropMode > 0) {
                    // 裁剪结果存放到tempUri
                    photoPath = tempUri.getPath();
                    // The old temp file is deleted before cropping, so the existence check in the
                    // crop branch passes only if the cropper wrote a new file.
                    FileUtils.deleteFile(photoPath);
                    //开启裁剪
                    Intent cropIntent = createCropIntent(photoUri, tempUri);
                    startActivityForResult(cropIntent, INTENT_REQUEST_CROP);
                } else {//不裁剪
                    // Without cropping, the picker URI is resolved to a file path. If the path is
                    // empty or the file is absent, the event is only logged.
                    this.photoPath = getPathFromUri(photoUri);
                    if (!StringUtils.isEmpty(photoPath) && FileUtils.exists(this.photoPath)) {
                        notifyPicsReady();
                    } else {
                        LogUtils.logI("SubmissionPageActivity", "INTENT_REQUEST_OPEN_PHOTO_ALBUM cropedPhotoPath is empty, photoUri:" + photoUri + ", file is no exist!");
                    }
                }
            } else if (INTENT_REQUEST_OPEN_CAMERA == requestCode) {
                if (cropMode > 0) {
                    // 裁剪结果存放到tempUri
                    photoPath = tempUri.getPath();
                    FileUtils.deleteFile(photoPath);
                    //开启裁剪
                    Intent cropIntent = createCropIntent(cameraUri, tempUri);
                    //启动裁剪
                    startActivityForResult(cropIntent, INTENT_REQUEST_CROP);
                } else {//不裁剪
                    // The camera wrote the photo to cameraFile through EXTRA_OUTPUT, so its path
                    // is read directly and the returned intent is not used.
                    photoPath = cameraFile.getPath();
                    if (!StringUtils.isEmpty(photoPath) && FileUtils.exists(this.photoPath)) {
                        notifyPicsReady();
                    } else {
                        LogUtils.logI("SubmissionPageActivity", "INTENT_REQUEST_OPEN_CAMERA cropedPhotoPath is empty, cropedPhotoPath:" +
                                this.photoPath + ", file is no exist!");
                    }
                }
            } else if (INTENT_REQUEST_CROP == requestCode) {
                // photoPath already points at the temp file, set before the crop started.
                if (StringUtils.isEmpty(photoPath) || !FileUtils.exists(this.photoPath)) {
                    LogUtils.logI("SubmissionPageActivity", "cropedPhotoPath:" + this.photoPath + ", or not exist!");
                } else {
                    notifyPicsReady();
                }
            }
        }
    }

    /**
     * 通知js方法，图片获取成功
     */
    private void notifyPicsReady () {
        // Posting to the WebView's queue runs the script call on the UI thread, which the WebView
        // requires.
        webView.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run () {
                // evaluateJavascript exists from KITKAT (SDK_MIN_LEVEL). Older versions fall back
                // to loading a javascript: URL, which gives back no value.
                if (Build.VERSION.SDK_INT < SDK_MIN_LEVEL) {
                    webView.loadUrl("javascript:prepicsdata()");
                } else {
                    webView.evaluateJavascript("javascript:prepicsdata()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue (String result) {
                            handleResult(result);
                        }

                        public void handleResult (String result) {

                        }
                    });
                }
            }
        });
    }

    /**
     * 获取裁切图片intent对象
     *
     * @param originUri 原图uri
     * @param cropedUri 裁剪后保存图片uri
     */
    private Intent createCropIntent (Uri originUri, Uri cropedUri) {
        // The extras ask for a 1:1 crop scaled to 300x300 and saved as JPEG at cropedUri, with no
        // bitmap returned inside the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置数据uri和类型为图片类型
        intent.setDataAndType(originUri, "image/*");
        //显示View为可裁剪的
        intent.putExtra("crop", true);
        //aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        //不返回数据
        intent.putExtra("return-data", false);
        //不进行人脸识别
        intent.putExtra("noFaceDetection", true);
        //返回图片保存uri
        intent.putExtra("output", cropedUri);
        //返回格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // From N the source may be a FileProvider content URI, so the crop app is granted read and
        // write access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * 根据系统返回uri获取图片路径
     */
    private String getPathFromUri (Uri photoUri) {
        String imagePath = "";

        // A content URI is resolved through the MediaStore DATA column of its first row, and a
        // file URI gives its path directly. Any other scheme, a missing row or a missing column
        // returns the empty string.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(photoUri.getScheme())) {
            Cursor cursor = this.getContentResolver().query(photoUri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    if (columnIndex >= 0) {
                        imagePath = cursor.getString(columnIndex);
                    }
                }

                // Closes the cursor whether or not a row was found.
                cursor.close();
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(photoUri.getScheme())) {
            imagePath = photoUri.getPath();
        }

        return imagePath;
    }

    @Override
    protected void onDestroy () {
        // Deletes the crop temp file only when the last photo request asked for cropping.
        if (this.cropMode > 0) {
            FileUtils.deleteFile(tempUri.getPath());
        }
        if (webView != null) {
            // Releases the WebView's resources; it is null when onCreate finished early.
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed () {
        // When the page has taken over the back key, it is asked to go back instead of the
        // activity closing.
        if (backToPageEnabled) {
            webView.loadUrl("javascript:web_gotopage()");
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // Every returned grant must be granted. A single denial ends with a log entry only, and
        // the page is not told.
        if (REQUEST_PERMISSION_CODE_CAMERA == requestCode) {
            int len = grantResults.length;

            if (len <= 0) {
                LogUtils.logI("SubmissionPageActivity", "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA " +
                        "grantResults.length ==0!");

                return;
            }

            boolean isGetPermissions = true;
            for (int i = 0; i < len; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //拒绝授权
                    LogUtils.logI("SubmissionPageActivity", "onRequestPermissionsResult  don't get permission: "
                            + permissions[i]);
                    isGetPermissions = false;
                }
            }

            LogUtils.logI("SubmissionPageActivity", "onRequestPermissionsResult " +
                    "REQUEST_PERMISSION_CODE_CAMERA isGetPermissions:" + isGetPermissions);

            if (!isGetPermissions) {
                return;
            }
            launchCamera();
        } else if (REQUEST_PERMISSION_CODE_PHOTOALBUM == requestCode) {
            int len = grantResults.length;

            if (len <= 0) {
                LogUtils.logI("SubmissionPageActivity", "onRequestPermissionsResult REQUEST_PERMISSION_CODE_PHOTOALBUM " +
                        "grantResults.length ==0!");

                return;
            }

            // Only the first result is checked, matching the single storage permission requested.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                LogUtils.logI("SubmissionPageActivity", "onRequestPermissionsResult  don't get store permission! ");
                return;
            }

            openAlbum();
        }

        // Reached only on success or for other request codes, because each failure path returns
        // before this line.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @JavascriptInterface
    public void onLoginFail () {
        LogUtils.logI("SubmissionPageActivity", " onLoginFail ");

        // Only the first failure calls startLogin. loginRetried is set straight after the call,
        // not in the callback, so later failures are ignored even while that login is still
        // pending. Only onCreate clears it again.
        if (!loginRetried) {
            LoginSession.getInstance(this).startLogin(url, new ResultCallback() {
                @Override
                public void onResult (int result, Map resultMap) {
                    // Result 0 counts as success, and the page's web_url_reload() is called; any
                    // other result is only logged.
                    if (result == 0) {
                        webView.loadUrl("javascript:web_url_reload()");
                    } else {
                        LogUtils.logI("SubmissionPageActivity", " onLoginFail request new cookie failed!");
                    }
                }
            });

            loginRetried = true;
        }
    }
}
