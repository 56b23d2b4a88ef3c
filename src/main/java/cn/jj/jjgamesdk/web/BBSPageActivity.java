/*
 * Hosts a forum web page in a full-screen WebView and lets the page drive native features through
 * this activity, which is registered as "JavaScriptInterface". The page can close the activity,
 * navigate, open further pages, retry login and pick photos. A photo request checks permissions
 * and starts the camera or the album. It can then pass the result through a system crop activity,
 * stores the chosen file path in cropPhotoPath, and calls the page's prepicsdata(). The page then
 * reads the image through getPicDataStr. Links whose scheme and authority differ from the start
 * URL go to an external app instead of loading here. Photo flows rely on the paths that
 * initPhotoPaths sets at the end of onCreate.
 */
package cn.jj.jjgamesdk.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.sdkcomtools.utils.PackageUtils;
import android.util.Base64;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.web.callback.ResultCallback;
import cn.jj.web.impl.LoginSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONArray;

public class BBSPageActivity extends Activity
{
	/**
	 * Path of the image the page will receive. Each photo flow sets it and getPicDataStr reads it,
	 * so a later pick replaces the earlier one.
	 */
	private String cropPhotoPath = "";
	/**
	 * Fixed destination for native crops, built from cropPhotoPath in initPhotoPaths; onDestroy
	 * deletes it when the last request used native crop.
	 */
	private Uri cropOutputUri = null;
	private String albumDirPath = "";
	/**
	 * Kept from openCameraCapture until onActivityResult, because the camera result Intent is not
	 * used to locate the shot.
	 */
	private Uri cameraUri = null;
	private File cameraFile = null;

	/* 打开相机，相册选取图片回调*/
	private final int INTENT_REQUEST_OPEN_CAMERA = 2;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They are separate
	 * from the permission request codes 1 and 2 handled in onRequestPermissionsResult, even though
	 * the values are equal.
	 */
	private final int INTENT_REQUEST_OPEN_PHOTO_ALBUM = 1;
	/* 裁剪图片回调*/
	private final int INTENT_REQUEST_CROP_PHOTO = 3;
	
	/**
	 * Created in onCreate only when a URL is supplied; it stays null if the activity finishes
	 * early, which onDestroy checks.
	 */
	WebView webView = null;
	// 压缩文件的处理标识
	private boolean skipCompression = true;
	
	/* 拍照获取图片后，是否需要进入裁剪功能。
	 * 0：不需要。直接由浏览器裁剪
	 * 其他值：需要由原生裁剪*/
	private int cropMode = 0;
	
	/**
	 * Limits onLoginFail to a single login attempt; onCreate resets it.
	 */
	private boolean loginRetried = false;
	
	/**
	 * Start URL from the Intent. It is the origin reference for isOwnPage and the cookie source
	 * for startNewWebView.
	 */
	private String url = "";
	
	// 允许硬件返回键调用本地的开关
	private boolean jsBackEnabled = false;

	/**
	 * 创建一个裁剪的Intent
	 * 
	 * @param inPhotoUri 要裁剪的照片
	 * @param outPhotoUri 裁剪后的照片存放路径
	 * @return
	 */
	private Intent createCropIntent(Uri inPhotoUri, Uri outPhotoUri)
	{
		// Uses the system crop action. The extras ask for a 300x300 square JPEG written to
		// outPhotoUri rather than returned inside the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inPhotoUri, "image/*");
		intent.putExtra("crop", true);
		// 默认1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPhotoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		if (Build.VERSION.SDK_INT >= 24) {  //Android 7.0照片裁剪新增权限，否则出现异常
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		return intent;
	}

	/**
	 * 从Uri获取图片路径
	 * 
	 * @param uri
	 * @return 如果无法获取图片绝对路径，则返回空串
	 */
	private String getPathFromUri(Uri uri)
	{
		// Returns an empty string in four cases: a scheme other than content or file, a null
		// cursor, an empty result, or a provider without the DATA column. Callers test for empty
		// before use.
		String path = "";
		if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			// 外部应用传来的Uri，通过ContentProvider查询实际文件路径
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (null == cursor)
			{
				return path;
			}

			// 获取照片路径
			if (cursor.moveToFirst())
			{
				// 直接查询媒体库
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (index >= 0)
				{
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		else if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			path = uri.getPath();
		}
		return path;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		// Every link click is intercepted by returning true. Same-origin links reload in this view
		// and other links go to an external app, so other-origin pages do not open inside this
		// WebView with its interface and cookies.
		webView.setWebViewClient(new WebViewClient()
		{
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LogUtils.logI("BBSPageActivity", "shouldOverrideUrlLoading url :" + url);
				// webView包含<a href>点击行为；其他站点的链接交给浏览器打开
				if (isOwnPage(url))
				{
					webView.loadUrl(url);
				}
				else
				{
					openInBrowser(url);
				}
				return true;
			}
		});
		
		// 持久存储API, 默认是关闭的。如果开启，则本地缓存起作用。
		webView.getSettings().setDatabaseEnabled(true);
		
		// 指定数据库路径
		String dbPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

		LogUtils.logI("BBSPageActivity", "database path:" + dbPath);
		webView.getSettings().setDatabasePath(dbPath);
		
		// 设置开启DOM Storage功能
		webView.getSettings().setDomStorageEnabled(true);
		// 设置使用的缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// 设置缓存路径
		final String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(cacheDirPath);
		
		// 缓存最大容量8M
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		
		// 允许文件访问
		webView.getSettings().setAllowFileAccess(true);
		// 开启应用缓存
		webView.getSettings().setAppCacheEnabled(true);
		
		// 允许JS执行
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes the @JavascriptInterface methods of this activity to page scripts. It runs
		// before the first loadUrl in onCreate, so the start page already sees it.
		webView.addJavascriptInterface(this, "JavaScriptInterface");
	}
	
	/**
	 * Below API 23 permissions are granted at install time, so it returns true without checking;
	 * from 23 it checks the runtime grant.
	 */
	private boolean hasPermission(String permission)
	{
		boolean result = true;
		if (Build.VERSION.SDK_INT >= 23)
		{
			int res = this.checkSelfPermission(permission);
			if (res != PackageManager.PERMISSION_GRANTED)
			{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * The crop file goes to app-specific external storage when it is mounted, otherwise to the
	 * internal files dir, as temp.jpg in either case. Camera shots go into the public DCIM/Camera
	 * folder, which is created if missing.
	 */
	private void initPhotoPaths()
	{
		// 裁剪时的可写路径
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
		{

			cropPhotoPath = this.getExternalFilesDir(null).getPath() + "/temp.jpg";
		}
		else
		{

			cropPhotoPath = this.getFilesDir().getPath() + "/temp.jpg";
		}
		
		cropOutputUri = Uri.fromFile(new File(cropPhotoPath));
		// 用于相机输出。手机相册下的Camera目录
		albumDirPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
		FileUtils.makeDir(albumDirPath);
	}
	
	/**
	 * 是否与本页面打开时的地址同源(协议、主机、端口)。只有这样的页面在带有JavaScriptInterface的WebView里打开，并得到本页面的cookie
	 */
	private boolean isOwnPage(String url)
	{
		Uri own = Uri.parse(this.url);
		Uri target = Uri.parse(url);
		return (own.getScheme() + "://" + own.getAuthority()).equalsIgnoreCase(target.getScheme() + "://" + target.getAuthority());
	}

	private void openInBrowser(String url)
	{
		try
		{
			// If no app can handle the URL, the exception is swallowed and the click does nothing.
			PackageUtils.lauchUrl(this, url);
		}
		catch (ActivityNotFoundException e)
		{
			// 没有能打开该地址的应用
		}
	}

	private void startNewWebView(String url)
	{
		/*打开新页面，其他站点的页面交给浏览器打开*/

		if (!StringUtils.isEmpty(url))
		{
			// Cross-origin targets go to the browser and no new activity is started.
			if (!isOwnPage(url))
			{
				openInBrowser(url);
				return;
			}
			// Copies the start page's cookie to the new URL only when that URL has no valid
			// cookie, so the new page shares this page's session cookie.
			if (!LoginSession.getInstance(this).hasValidCookie(url))
			{
				String cookie = LoginSession.getInstance(this).getCookie(this.url);
				LoginSession.getInstance(this).applyCookies(url, cookie);
			}
			// 只记录是否存在cookie，不输出cookie内容
			LogUtils.logI("BBSPageActivity", "startNewWebViewToLoadURL 2 getCookies:" + !StringUtils.isEmpty(LoginSession.getInstance(this).getCookie(url)));

			// Opens another instance of this activity with the target in the "URL" extra, which
			// onCreate reads.
			PackageUtils.launchPackage(this, getPackageName(), "cn.jj.jjgamesdk.web.BBSPageActivity", "URL", url, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
	
	private void notifyPhotoReady()
	{
		// Posted to the WebView so the script call runs on its thread. API 19 and above uses
		// evaluateJavascript; older versions load a javascript: URL.
		webView.post(new Runnable()
		{
			
			@SuppressLint("NewApi")
			@Override
			public void run()
			{
				if (Build.VERSION.SDK_INT < 19)
				{
					webView.loadUrl("javascript:prepicsdata()");
				}
				else
				{
					webView.evaluateJavascript("javascript:prepicsdata()",
							new ValueCallback<String>()
							{
								@Override
								public void onReceiveValue(String value)
								{
									// 回调暂不使用

								}
							});
				}
			}
		});
	}
	
	private void openCameraCapture()
	{
		// The file is named after the current time in milliseconds, so successive shots in the
		// album folder do not overwrite each other.
		String cameraFilePath = albumDirPath + System.currentTimeMillis() + ".jpg";

		cameraFile = new File(cameraFilePath);
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		if (Build.VERSION.SDK_INT < 24)
		{

			cameraUri = Uri.fromFile(cameraFile);
		}
		else
		{

			/*  Android 7.0新增机制，直接使用Uri访问文件会导致应用崩溃，
			 *  需要用FileProvider进行文件操作
			 */
			cameraUri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", cameraFile);
			// From API 24 the camera gets a FileProvider content Uri, which needs a provider with
			// authority "<package>.fileprovider" declared for the app. The Uri also needs the
			// read/write grants set here.
			intentCamera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

		// The result arrives in onActivityResult with INTENT_REQUEST_OPEN_CAMERA, and cameraFile
		// and cameraUri must still hold this shot then.
		startActivityForResult(intentCamera, INTENT_REQUEST_OPEN_CAMERA);
	}
	
	private void openAlbumPicker()
	{
		// Picks a single image from external media; onActivityResult resolves the returned data
		// Uri.
		Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intentAlbum.setType("image/*");
		startActivityForResult(intentAlbum, INTENT_REQUEST_OPEN_PHOTO_ALBUM);
	}

	@JavascriptInterface
	public void and_gotopage(int type)
	{
		// 点击右上部后退按钮
		if (1 == type)
		{
			// Type 1 closes the page; other values are ignored.
			finish();
		}
	}
	
	@JavascriptInterface
	public void and_gotopage(int type, String url)
	{
		// 是否允许点击硬件返回键调用本地逻辑
		if (3 == type)
		{
			// Once set, the back key calls the page's web_gotopage() instead of finishing; nothing
			// here resets it.
			jsBackEnabled = true;
		}
		
		if (2 == type)
		{
			// 只加载本站的页面
			if (!StringUtils.isEmpty(url) && isOwnPage(url))
			{
				// Interface methods are called off the UI thread, so the load is posted. Empty or
				// cross-origin URLs are dropped silently.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						webView.loadUrl(url);
					}
				});
			}
		}
	}
	
	@JavascriptInterface
	public void gotoLobby(String value)
	{

	}
	
	/**
	 * Returns "" when the file is missing or does not decode as an image. Otherwise it returns a
	 * JSON array holding one Base64 string without line breaks, e.g. ["<base64>"].
	 */
	@JavascriptInterface
	public String getPicDataStr()
	{
		// 获取拍出照片的base64编码
		String photoDataStr = "";
		if (!StringUtils.isEmpty(cropPhotoPath) && FileUtils.exists(cropPhotoPath))
		{
			Bitmap bmp = BitmapFactory.decodeFile(cropPhotoPath);
			// 默认质量100, 最大200000字节
			int quality = 100; 
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			// 不是图片的文件解码为null
			if (bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, quality, os))
			{
				if (!this.skipCompression)
				{
					int maxLength = 200000;
					int dataLength = os.toByteArray().length;
					
					// Runs only when compression was requested. It lowers quality by 20 until the
					// JPEG is at most 200000 bytes or quality reaches 20. E.g. 350000 bytes at
					// 100, 250000 at 80 and 180000 at 60 stops at 60. A large photo can still
					// exceed the limit at quality 20.
					while (dataLength > maxLength && quality > 20) {
						quality -= 20;
						
						//重置os，即清空os
						os.reset();
						//按quality压缩，把压缩后的数据存放到os中
						bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
						dataLength = os.toByteArray().length;
					}
				}
				
				photoDataStr = Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP);

				LogUtils.logI("BBSPageActivity", "commitPhotoData length:" + photoDataStr.length() + ", quality:" + quality);
				
				JSONArray jArray = new JSONArray();
				jArray.put(photoDataStr);
				// The page receives the Base64 as a quoted, escaped string inside a JSON array,
				// not as raw Base64.
				photoDataStr = jArray.toString();
			}
		}
		else
		{

			LogUtils.logI("BBSPageActivity", "getPicDataStr cropedPhotoPath:" + cropPhotoPath + ", or not exist!");

		}
		
		return photoDataStr;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled pick or shot leaves cropPhotoPath at
		// its previous value.
		if (RESULT_OK == resultCode)
		{
			if (INTENT_REQUEST_OPEN_PHOTO_ALBUM == requestCode)
			{
				// 从相册回调
				Uri photoUri = data.getData();
				if (cropMode > 0)
				{
					// 在安卓端进行裁剪操作，裁剪结果存放到cropOutputUri
					// 删除旧的裁剪文件
					cropPhotoPath = cropOutputUri.getPath();
					// Deleting the old file first means the crop branch can tell by existence
					// alone whether this crop produced output.
					FileUtils.deleteFile(cropPhotoPath);
					Intent cropIntent = createCropIntent(photoUri, cropOutputUri);
					startActivityForResult(cropIntent, INTENT_REQUEST_CROP_PHOTO);
				}
				else
				{
					// 获取图片路径
					cropPhotoPath = getPathFromUri(photoUri);
					// The album file is used in place without copying, so getPicDataStr reads the
					// original image.
					if (!StringUtils.isEmpty(cropPhotoPath)
							&& FileUtils.exists(cropPhotoPath))
					{
						// 通知页面取图
						notifyPhotoReady();
					}
					else
					{

						LogUtils.logI("BBSPageActivity", "INTENT_REQUEST_OPEN_PHOTO_ALBUM cropedPhotoPath is empty, photoUri:" + photoUri + ", file is no exist!");

					}
				}
			}
			else if (INTENT_REQUEST_CROP_PHOTO == requestCode)
			{
				// 裁剪后的图片保存到cropedPhotoPath
				if (!StringUtils.isEmpty(cropPhotoPath)
						&& FileUtils.exists(cropPhotoPath))
				{

					// Reached only if the crop activity wrote the output file that was deleted
					// just before it started.
					notifyPhotoReady();
				}
				else
				{

					LogUtils.logI("BBSPageActivity", "cropedPhotoPath:" + cropPhotoPath + ", or not exist!");

				}
			}
			else if (INTENT_REQUEST_OPEN_CAMERA == requestCode)
			{
				// 相机回调
				if (cropMode > 0)
				{
					// 在安卓端进行裁剪操作，裁剪结果存放到cropOutputUri
					// 删除旧的裁剪文件
					cropPhotoPath = cropOutputUri.getPath();
					FileUtils.deleteFile(cropPhotoPath);
					// Crops from cameraUri, the same Uri the camera wrote to; the uncropped shot
					// stays in DCIM.
					Intent cropIntent = createCropIntent(cameraUri, cropOutputUri);
					startActivityForResult(cropIntent, INTENT_REQUEST_CROP_PHOTO);
				}
				else
				{
					// 使用拍出来的图片路径
					cropPhotoPath = cameraFile.getPath();
					
					// Without native crop, the camera file itself becomes the image sent to the
					// page.
					if (!StringUtils.isEmpty(cropPhotoPath)
							&& FileUtils.exists(cropPhotoPath))
					{
						// 通知页面取图
						notifyPhotoReady();
					}
					else
					{

						LogUtils.logI("BBSPageActivity", "INTENT_REQUEST_OPEN_CAMERA cropedPhotoPath is empty, cropedPhotoPath:" + cropPhotoPath + ", file is no exist!");

					}
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		if (this.jsBackEnabled)
		{
			// With jsBackEnabled the page handles back through web_gotopage() and the activity
			// stays open; otherwise back closes it.
			this.webView.loadUrl("javascript:web_gotopage()");
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// A missing or empty URL finishes the activity at once without building a WebView.
		url = intent.getStringExtra("URL");
		if (StringUtils.isEmpty(url))
		{

			LogUtils.logI("BBSPageActivity", "onCreate url is empty!");

			finish();
		}
		else
		{
			// Must come before setContentView, or the platform throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout relativeLayout = new RelativeLayout(this);
			webView = new WebView(this);
			RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(webViewParam);
			
			relativeLayout.addView(webView);
			setContentView(relativeLayout);

			// The client, settings and interface are registered before the first loadUrl so they
			// apply to the start page.
			initWebView();

			LogUtils.logI("BBSPageActivity", "onCreate webview loadurl:" + url);

			webView.loadUrl(url);
			loginRetried = false;
			
			initPhotoPaths();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// 删除在安卓端存放的多余裁剪文件
		if (this.cropMode > 0)
		{
			// Removes only the native crop output; album originals and camera shots are left in
			// place.
			FileUtils.deleteFile(cropOutputUri.getPath());
		}
		if (webView != null)
		{
			webView.destroy();
		}
		super.onDestroy();
	}

	@JavascriptInterface
	public void onLoginFail()
	{

		LogUtils.logI("BBSPageActivity", " onLoginFail ");

		// Only the first failure starts a new login. On success (0) the page's web_url_reload()
		// runs; on failure it only logs. The flag is set right after starting the login, so later
		// calls are ignored even while it is pending.
		if (!loginRetried)
		{
			
			LoginSession.getInstance(this).startLogin(url, new ResultCallback()
			{
				
				@Override
				public void onResult(int retFlag, Map data)
				{
					if (retFlag == 0)
					{
						webView.loadUrl("javascript:web_url_reload()");
					}
					else
					{

						LogUtils.logI("BBSPageActivity", " onLoginFail request new cookie failed!");

					}
				}
			});
			
			loginRetried = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{//权限回调
		//接受到请求权限的回调
		boolean isGetPermissions = false;
		/*
		 * 申请摄影机权限的回调
		 * */
		if (1 == requestCode)
		{
			int grantResultsLength = grantResults.length;
			
			if (grantResultsLength == 0)
			{

				LogUtils.logI("BBSPageActivity", "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA grantResults.length ==0!");

				return;
			}
			else
			{
				isGetPermissions = true;
				for (int i = 0; i < grantResultsLength; i++)
				{
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
					{
						LogUtils.logI("BBSPageActivity", "onRequestPermissionsResult  don't get permission: " + permissions[i]);
						isGetPermissions = false;
					}
				}
			}

			LogUtils.logI("BBSPageActivity", "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA isGetPermissions:" + isGetPermissions);

			if (isGetPermissions)
			{
				openCameraCapture();
			}
			else
			{
				return;
			}
		}
		/*相册权限回调*/
		else if (2 == requestCode)
		{
			if (grantResults.length == 0)
			{

				LogUtils.logI("BBSPageActivity", "onRequestPermissionsResult REQUEST_PERMISSION_CODE_PHOTOALBUM grantResults.length ==0!");

				return;
			}
			else
			{
				// Code 2 comes from openPhotoLib, which requests a single permission, so only the
				// first result is checked.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					LogUtils.logI("BBSPageActivity", "onRequestPermissionsResult  don't get store permission! ");

					return;
				}
				isGetPermissions = true;
			}
			
			if (isGetPermissions)
			{
				openAlbumPicker();
			}
			else
			{
				return;
			}
		}
		// Reached for other request codes, or after the camera or album was launched; denied or
		// empty results return earlier.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	
	@TargetApi(Build.VERSION_CODES.M)
	@JavascriptInterface
	public void openCamera(int crop, boolean noComp)
	{
		//给H5用的js接口，打开照相机拍照。拍照之后，会回调jsapi里的prepicsdata()
		
		this.skipCompression = noComp;
		// The page's options are stored before the permission check, because the camera may start
		// later from onRequestPermissionsResult.
		this.cropMode = crop;
		
		//Android6.0以上，权限请求
		boolean hasWriteExtraStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean hasCameraPermission = hasPermission(Manifest.permission.CAMERA);

		// Requests only the missing permissions under code 1. Below API 23 hasPermission returns
		// true, so the camera opens directly.
		if (!hasWriteExtraStoragePermission && !hasCameraPermission)
		{
			this.requestPermissions(new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA},
					1);
		}
		else if (!hasWriteExtraStoragePermission && hasCameraPermission)
		{
			this.requestPermissions(new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);
		}
		else if (hasWriteExtraStoragePermission && !hasCameraPermission)
		{
			this.requestPermissions(new String[]{
					Manifest.permission.CAMERA},
					1);
		}
		else
		{
			openCameraCapture();
		}
	}
	
	/**
	 * 3个参数的调用函数
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@JavascriptInterface
	public void openPhotoLib(int maxcount, boolean noComp, int crop)
	{
		// maxcount 参数表示最多选择图片张数
		// noComp   表示是否不需要压缩，false表示需要压缩到200K以内, true表示jsapi将收到未压缩的图片数据.
		//给H5用的js接口，打开图片库，能选图，选完之后，会回调jsapi的prepicsdata()
		if (maxcount < 1)
		{//参数小于1，失败
			LogUtils.logI("BBSPageActivity", "maxCount < 1!");
			return;
		}
		
		// Options are stored before the permission request, so the album result later uses them.
		this.skipCompression = noComp;
		this.cropMode = crop;
		
		// 不支持多选，maxcount只做校验
		boolean hasWriteExtraStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!hasWriteExtraStoragePermission)
		{
			this.requestPermissions(new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
		}
		else
		{
			openAlbumPicker();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@JavascriptInterface
	public void openPhotoLib(int maxcount, boolean noComp, int crop, boolean video, int dur)
	{
		//给H5用的js接口，打开图片库，能选图，选完之后，会回调jsapi的prepicsdata()
		if (maxcount < 1)
		{//参数小于1，失败
			LogUtils.logI("BBSPageActivity", "maxCount < 1!");
			return;
		}
		
		// Follows the same validation, permission and album flow as the three-argument overload.
		this.skipCompression = noComp;
		this.cropMode = crop;
		
		// 不支持多选，maxcount只做校验
		boolean hasWriteExtraStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!hasWriteExtraStoragePermission)
		{
			this.requestPermissions(new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
		}
		else
		{
			openAlbumPicker();
		}
	}
	
	
	@JavascriptInterface
	public void startweb(String url, String type)
	{
		// Both page entry points share startNewWebView's origin check and cookie copy.
		startNewWebView(url);
	}
	
	@JavascriptInterface
	public void startWebNew(String url, String type, boolean refreshParent)
	{//打开新的web页面。
		startNewWebView(url);
	}
}
