/*
 * Queues analytics events onto one low-priority background thread, appends them to per-session
 * files on disk and periodically posts those files to a server. Callers get an instance through
 * getInstance and then call requestConfig. The worker fetches the controller config, and only if
 * the response has bUpload set to "true" does it store the session id and upload URL, send
 * leftover files from earlier sessions, queue an activation event on the first day, and start the
 * repeating check that uploads every data file. Public methods only enqueue messages; all file and
 * network work runs on the worker thread, one message at a time in queue order. If the config is
 * refused or its retries run out, the thread quits and every later message is dropped.
 */
package cn.jj.analytics.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jj.analytics.utils.DeviceUtils;
import cn.jj.analytics.utils.FileUtils;
import cn.jj.analytics.utils.HttpUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.PackageUtils;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsMessages {

    private static final String LOG_TAG = "JA.AnalyticsMessages";
    /**
     * Checked before each append, so a file can grow past this by the last record written; the
     * next append then moves to a new numbered file.
     */
    private static final long MAX_FILE_SIZE = 8388608L;//单个数据文件的尺寸上限 (8MB)
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Separates records in a data file: the first write to a file puts the header, the splitter
     * and then the event, and each later write adds the splitter before its event, giving header,
     * S, e1, S, e2 and so on.
     */
    private static final String SPLITTER = "__cn_jj_sdk_analytics_splitter__";
    private static final String TYPE_GLOBAL = "global";
    private static final String TYPE_ACTIVATION = "activation";

    private static final int HANDLER_MSG_REQ_CONFIG = 3;
    private static final int HANDLER_MSG_UPLOAD = 4;
    private static final int HANDLER_MSG_ADD_DATA = 5;
    private static final int HANDLER_MSG_SEND_DATA = 6;
    private static final int HANDLER_MSG_CHECK_UPLOAD = 7;

    private final Context context;
    private final Worker worker;//负责所有业务实现的地方，比如网络请求(会启动一个后台线程)
    private boolean onlyWifi;
    /**
     * Static, so it is shared by every instance and set back to zero whenever one is constructed.
     */
    private static int configRetryCount;
    /**
     * Suffix of the data file now being written: 0 means the file named by the bare session id,
     * and n > 0 means "<sessionId>-n".
     */
    private static int fileIndex;
    /**
     * Minutes between upload checks, turned into milliseconds when a check is scheduled; the
     * default 10 gives 600000 ms.
     */
    private int uploadInterval;
    private boolean umengEnabled;

    /*package*/ AnalyticsMessages(final Context context, int appId, String channel) {
        this.context = context;
        this.onlyWifi = false;//默认允许的网络类型
        this.configRetryCount = 0;
        this.fileIndex = 0;
        this.uploadInterval = 10;//默认 10 分钟

        // Creating the Worker starts its background thread at once, so messages can be queued as
        // soon as the constructor returns.
        worker = new Worker();
        // Must run before any AnalyticsConfig.getInstance call, which only looks instances up and
        // returns null for a context that was never created.
        AnalyticsConfig.createInstance(this.context, appId, channel);
        Logger.setConfig(AnalyticsConfig.getInstance(this.context));
        umengEnabled = false;
    }

    /**
     * 每个 Context实例 对应一个 AnalyticsMessages实例
     * 注意 AnalyticsMessages 实例里引用了context, 如果 context 是 Activity 的话很容易造成内存泄露, 所以
     * 这里取 ApplicationContext
     */
    public static AnalyticsMessages getInstance(Context context, int appId, String channel) {
        // Keyed by the application context, so calls from different activities share one instance;
        // appId and channel take effect only on the first call for that context.
        synchronized (instances) {
            Context appContext = context.getApplicationContext();
            AnalyticsMessages ret;
            if (!instances.containsKey(appContext)) {
                ret = new AnalyticsMessages(appContext, appId, channel);
                instances.put(appContext, ret);
            } else {
                ret = instances.get(appContext);
            }
            return ret;
        }
    }

    private void addDataToFile(final JSONObject data) {
        try {
            // getString throws if session_id is absent, which skips the replacement; an event
            // built before the config arrived carries an empty id and gets the current one here.
            if (TextUtils.isEmpty(data.getString("session_id"))) {
                Logger.warn(LOG_TAG, "addDataToFile: old session_id is empty!");
                String sessionId = AnalyticsConfig.getInstance(context).getSessionId();
                if (!TextUtils.isEmpty(sessionId)) {
                    data.remove("session_id");
                    data.put("session_id", sessionId);
                    Logger.debug(LOG_TAG, "addDataToFile: use real session_id" + sessionId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.debug(LOG_TAG, "addDataToFile: start content: " + data.toString());

        //取存放数据文件的路径
        String dataPath = DeviceUtils.getDataPath(context);
        if (TextUtils.isEmpty(dataPath)) {
            Logger.warn(LOG_TAG, "addDataToFile: failed, path is empty");
            return;
        }

        // Without a session id there is no file name, so the event is dropped rather than written.
        if (TextUtils.isEmpty(AnalyticsConfig.getInstance(context).getSessionId())) {
            Logger.warn(LOG_TAG, "addDataToFile: failed, sessionID is empty");
            return;
        }

        //拼接路径和文件名
        String filePath = dataPath;
        filePath = filePath + File.separator;
        filePath = filePath + AnalyticsConfig.getInstance(context).getSessionId();
        String sessionFilePath = filePath;
        // Example: session "abc" with fileIndex 2 writes to <dataPath>/abc-2; with fileIndex 0 it
        // writes to <dataPath>/abc.
        if (fileIndex > 0) {
            filePath = filePath + "-";
            filePath = filePath + String.valueOf(fileIndex);
        }

        boolean writeCommonParams = false;//是否把公共属性写到文件
        long currentSize = 0;
        // A new or emptied file needs the common-params header first, so that each file can be
        // posted on its own.
        if (!FileUtils.exists(filePath)) {
            FileUtils.createFile(filePath);
            writeCommonParams = true;
        } else {
            currentSize = FileUtils.getFileSize(filePath);
            if (currentSize == 0) {
                writeCommonParams = true; //文件存在但已经被删除了内容
            }
        }

        //如果文件尺寸超过了上限，则新建文件
        if (currentSize > MAX_FILE_SIZE) {
            fileIndex++;
            filePath = sessionFilePath;
            filePath = filePath + "-";
            filePath = filePath + String.valueOf(fileIndex);
            FileUtils.createFile(filePath);

            Log.i(LOG_TAG, "addDataToFile: reach file size limit and new file: " + filePath);
            writeCommonParams = true; //写公共字段到新文件
        }

        String content = "";
        if (writeCommonParams) {
            Logger.debug(LOG_TAG, "addDataToFile: current file is empty and write device info");
            // The global event supplies session_id, uid, ts and operation; copyJson combines it
            // with the common params, and the resulting commonPropsObj becomes the header.
            JSONObject deviceInfoObj = AnalyticsConfig.getInstance(context).buildEvent(TYPE_GLOBAL);
            /* 复制通用属性到事件 */
            JSONObject commonPropsObj = JsonUtils.toJsonObject(AnalyticsConfig.getInstance(context).getCommonParams());
            JsonUtils.copyJson(deviceInfoObj, commonPropsObj);
            content = commonPropsObj.toString() + SPLITTER;//1. 写入device_info
            content = content + data.toString();//2. 业务数据追加在后面
        } else {
            Logger.debug(LOG_TAG, "addDataToFile: current file is not empty");
            content = SPLITTER + data.toString();//1. 业务数据追加在后面
        }

        //2. 写文件
        if (!FileUtils.writeFile(filePath, content, true/*append*/)) {
            Logger.warn(LOG_TAG, "addDataToFile: write file failed");
        } else {
            Logger.debug(LOG_TAG, "addDataToFile: end and success");
        }
    }

    /**
     * 上传一个数据文件的内容，上传成功后删除该文件
     */
    private void sendDataToServer(String filePath) {
        // Network and Wi-Fi checks come first, so a file that cannot be sent now stays on disk for
        // the next periodic check.
        Logger.debug(LOG_TAG, "sendData2Srv: start file: " + filePath);

        if (!DeviceUtils.isNetworkConnected(context)) {
            Logger.debug(LOG_TAG, "sendData2Srv: failed because network is not available");
            return;
        }

        if (onlyWifi) {
            if (!DeviceUtils.getNetworkType(context).equals("WIFI")) {
                Logger.debug(LOG_TAG, "sendData2Srv: failed because network type is not wifi");
                return;
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        //读取文件内容
        String content = FileUtils.readFirstLine(filePath);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Logger.debug(LOG_TAG, "sendData2Srv: start file: " + filePath + ", content: " + content);
        int ret = HttpUtils.postJson(appendParams(AnalyticsConfig.getInstance(context).getUploadUrl()), content);
        // Only HTTP 200 deletes the file; any other result leaves it in place for the next check
        // to send again.
        if (ret == 200) {
            Logger.debug(LOG_TAG, "sendData2Srv: sendPost success");
            if (!FileUtils.deleteFile(filePath)) {
                Logger.warn(LOG_TAG, "sendData2Srv: delete file failed, file: " + filePath);
            } else {
                Log.i(LOG_TAG, "sendData2Srv: delete file success");
            }
        } else {
            Logger.warn(LOG_TAG, "sendData2Srv: sendPost failed ret = " + String.valueOf(ret));

        }
    }

    /**
     * Example: an upload URL U becomes U?AppName=Open&OSType=android&AppVer=1&AppId=<appId>.
     */
    String appendParams(String uploadUrl) {
        return uploadUrl + "?" + getBaseQuery();
    }

    /**
     * Uploads start only through this call, since the leftover upload and the periodic check are
     * scheduled only after a successful config response.
     */
    public void requestConfig() {
        Message msg = Message.obtain();
        msg.what = HANDLER_MSG_REQ_CONFIG;
        worker.enqueue(msg);
    }

    private void getConfig() {
        String controllerUrl = getControllerUrl();
        String ret;
        // URLs starting with plain http use HttpUtils.get; any other scheme goes through
        // getViaHttps.
        if (controllerUrl.startsWith("http://")) {
            ret = HttpUtils.get(controllerUrl);
        } else {
            ret = HttpUtils.getViaHttps(controllerUrl);
        }

        if (TextUtils.isEmpty(ret)) {
            Logger.warn(LOG_TAG, "getConfig: failed resp is empty");

            //尝试重试
            if (configRetryCount < MAX_RETRY_COUNT) {
                configRetryCount++;
                requestConfig(); //重新赋予机会
            } else {
                worker.quit();
            }
            return;
        }

        Logger.debug(LOG_TAG, "getConfig: resp: " + ret);
        String bUpload = JsonUtils.parseOptString(ret, "bUpload", "");

        //是否允许上传
        boolean enabled = bUpload.equals("true") ? true : false;
        if (!enabled) {
            //不允许上传数据，直接退出线程
            worker.quit();
            return;
        }

        //取网络返回的其他参数
        String sessionID = JsonUtils.parseOptString(ret, "sessionID", "");
        String uploadURL = JsonUtils.parseOptString(ret, "uploadURL", "");
        String clientIP = JsonUtils.parseOptString(ret, "clientIP", "");
        // This session id names the files addDataToFile writes and lets uploadLastFiles tell
        // current files from older ones.
        AnalyticsConfig.getInstance(context).setSessionId(sessionID);//设置sessionID
        AnalyticsConfig.getInstance(context).setEnabled(enabled);//是否允许上传
        AnalyticsConfig.getInstance(context).setUploadUrl(uploadURL);//上传路径
        AnalyticsConfig.getInstance(context).setClientIp(clientIP);

        //发送HANDLER_MSG_UPLOAD消息，上传之前未处理完的数据文件
        Message msg = Message.obtain();
        msg.what = HANDLER_MSG_UPLOAD;
        worker.enqueue(msg);

        //如果是首日用户， 添加激活事件
        if (DeviceUtils.isFirstDay(context)) {
            DeviceUtils.markNotFirstDay(context);//首次日标记为非首日
            addActivationEvent();
        }

        //每隔 uploadInterval 分钟检查一次发送数据
        msg = Message.obtain();
        msg.what = HANDLER_MSG_CHECK_UPLOAD;
        // enqueueDelayed skips this if a check is already pending, so only one periodic timer
        // runs.
        worker.enqueueDelayed(msg, uploadInterval * 60 * 1000);
    }

    /**
     * 上传所有非当前会话的数据文件
     */
    private void uploadLastFiles() {
        // Each older file becomes its own SEND_DATA message, so uploads take turns with other
        // queued work.
        Logger.debug(LOG_TAG, "uploadLastFiles: enter");
        String dataPath = DeviceUtils.getDataPath(context);
        List<String> fileNames = FileUtils.listFileNames(dataPath);
        for (int j = 0; j < fileNames.size(); j++) {
            String filePath = dataPath;
            filePath = filePath + File.separator;
            filePath += fileNames.get(j);

            //如果是当前会话的文件就跳过
            String curSessionID = AnalyticsConfig.getInstance(context).getSessionId();
            // Matches the session id anywhere in the path, which covers both the base file and its
            // numbered parts.
            if (!TextUtils.isEmpty(curSessionID) && filePath.indexOf(curSessionID) != -1) {
                Logger.debug(LOG_TAG, "uploadLastFiles: file: " + filePath + ", curSessionID: " + curSessionID + ", file is not lastFiles and skip!");
                continue;
            }
            Logger.debug(LOG_TAG, "uploadLastFiles: file: " + filePath);
            Message msg = Message.obtain();
            msg.what = HANDLER_MSG_SEND_DATA;
            // If building the object fails, the handler ends up with an empty path, and
            // sendDataToServer returns without posting.
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("file", filePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.obj = json;
            worker.enqueue(msg);
        }
        Logger.debug(LOG_TAG, "uploadLastFiles: end");
    }

    /**
     * 添加一个事件，用于统计新增激活用户（只用于首日用户）
     */
    private void addActivationEvent() {
        Logger.debug(LOG_TAG, "addActivationEvent: enter");
        Message m = Message.obtain();
        m.what = HANDLER_MSG_ADD_DATA;
        // The event carries the session id that getConfig set just before, so addDataToFile has no
        // need to patch it.
        m.obj = AnalyticsConfig.getInstance(context).buildEvent(TYPE_ACTIVATION);
        worker.enqueue(m);
        Logger.debug(LOG_TAG, "addActivationEvent: end");
    }

    /**
     * Unlike uploadLastFiles, sends every file in the data directory, current session included,
     * directly on this thread, then schedules the next check.
     */
    private void checkSendDataInterval() {
        Logger.verbose(LOG_TAG, "checkSendDataInterval: enter");

        //上传当前的数据文件
        String dataPath = DeviceUtils.getDataPath(context);
        // Returning here skips the rescheduling below, so an empty data path ends the periodic
        // checks.
        if (TextUtils.isEmpty(dataPath)) {
            return;
        }
        List<String> fileNames = FileUtils.listFileNames(dataPath);

        for (int j = 0; j < fileNames.size(); j++) {
            String filePath = dataPath;
            filePath = filePath + File.separator;
            filePath += fileNames.get(j);
            Logger.verbose(LOG_TAG, "checkSendDataInterval: file: " + filePath);
            sendDataToServer(filePath);
        }

        //每隔 uploadInterval 分钟检查一次发送数据
        Message msg = Message.obtain();
        msg.what = HANDLER_MSG_CHECK_UPLOAD;
        worker.enqueueDelayed(msg, uploadInterval * 60 * 1000);

        Logger.verbose(LOG_TAG, "checkSendDataInterval: end");
    }

    public void setUploadInterval(int minute) {
        Logger.debug(LOG_TAG, "setUploadInterval: interval: " + String.valueOf(minute));
        // Values below 10 minutes are ignored; a new value applies only when the next check is
        // scheduled.
        if (minute >= 10) {
            this.uploadInterval = minute;
        }
    }

    public void addData(final JSONObject data) {
        // Events are dropped here when uploads are disabled; otherwise the same object is written
        // later on the worker thread, so the caller should not change it after this call.
        if (AnalyticsConfig.getInstance(context).isEnabled()) {
            Message m = Message.obtain();
            m.what = HANDLER_MSG_ADD_DATA;
            m.obj = data;
            worker.enqueue(m);
        }
    }

    public void setSendDataOnlyWifi(boolean wifi) {
        Logger.debug(LOG_TAG, "setSendDataOnlyWifi: onlyWifi: " + String.valueOf(wifi));
        // Read by sendDataToServer on the worker thread at send time, so it also applies to files
        // already on disk.
        onlyWifi = wifi;
    }

    /**
     * Uses the same base query as appendParams, so controller and upload requests identify the app
     * in the same way.
     */
    String getControllerUrl() {
        // The application meta-data cn.jj.sdk.analytics_url, when set, replaces the controller's address.
        Bundle meta = PackageUtils.getApplicationMetaData(context);
        if (meta != null && meta.containsKey("cn.jj.sdk.analytics_url")) {
            return meta.getString("cn.jj.sdk.analytics_url") + "?" + getBaseQuery();
        }
        return "https://controller.example/v1/open/controller?" + getBaseQuery();
    }

    public void enableUMeng(String androidAppKey) {
        // An empty key returns before init and leaves umengEnabled as it was.
        if (TextUtils.isEmpty(androidAppKey)) {
            return;
        }

        Log.i(LOG_TAG, "enableUMeng");
        try {
            // Any exception clears the flag, so isUMengEnabled reports true only after a
            // successful init.
            UMConfigure.init(context, androidAppKey, AnalyticsConfig.getInstance(context).getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
            umengEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
            umengEnabled = false;
            Log.i(LOG_TAG, "disableUMeng");
        }
    }

    public void setLogEnabled(boolean enabled) {
        Logger.debug(LOG_TAG, "setLogEnabled: value: " + String.valueOf(enabled));
        AnalyticsConfig.getInstance(context).setLogEnabled(enabled);
    }

    //处理不同msg的线程
    private class Worker {
        /**
         * Guards handler, which quit sets to null on the worker thread while other threads may be
         * enqueuing.
         */
        private final Object lock = new Object();
        private Handler handler;

        public Worker() {
            // MIN_PRIORITY keeps file and network work from competing with the app's own threads.
            HandlerThread thread = new HandlerThread("cn.jj.analytics.core.AnalyticsMessages.Worker", Thread.MIN_PRIORITY);
            thread.start();
            handler = new WorkerHandler(thread.getLooper());
        }

        /**
         * 退出工作线程
         */
        public void quit() {
            Logger.debug(LOG_TAG, "quit: handler thread");
            synchronized (lock) {
                // Quitting the looper discards pending messages; nulling the handler makes enqueue
                // and enqueueDelayed drop later ones instead of posting to a stopped looper.
                handler.getLooper().quit();
                handler = null;
            }
        }

        public void enqueue(Message msg) {
            synchronized (lock) {
                if (handler == null) {
                    Log.i(LOG_TAG, "Dead worker dropping a message: " + msg.what);
                } else {
                    handler.sendMessage(msg);
                }
            }
        }

        public void enqueueDelayed(Message msg, long diff) {
            synchronized (lock) {
                if (handler == null) {
                    Log.i(LOG_TAG, "Dead worker dropping a message: " + msg.what);
                } else if (!handler.hasMessages(msg.what)) {
                    handler.sendMessageDelayed(msg, diff);
                }
            }
        }

        private class WorkerHandler extends Handler {
            public WorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Runs each message on the worker thread in queue order; a RuntimeException is logged
             * so one failing message does not end the thread.
             */
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case HANDLER_MSG_REQ_CONFIG:
                            getConfig();
                            break;

                        case HANDLER_MSG_UPLOAD:
                            uploadLastFiles();
                            break;

                        case HANDLER_MSG_ADD_DATA:
                            JSONObject addData = (JSONObject) msg.obj;
                            addDataToFile(addData);
                            break;

                        case HANDLER_MSG_SEND_DATA:
                            JSONObject sendData = (JSONObject) msg.obj;
                            String filePath = "";
                            try {
                                filePath = (String) sendData.get("file");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendDataToServer(filePath);
                            break;

                        case HANDLER_MSG_CHECK_UPLOAD:
                            checkSendDataInterval();
                            break;

                        default:
                            Log.e(LOG_TAG, "handleMessage: invalid message: " + String.valueOf(msg.what));
                            break;
                    }
                } catch (RuntimeException e) {
                    Log.i(LOG_TAG, "Worker threw an unhandled exception", e);
                }
            }
        }
    }

    /**
     * Only AppId varies, read from the config instance at each call; e.g. appId 7 gives
     * AppName=Open&OSType=android&AppVer=1&AppId=7.
     */
    String getBaseQuery() {
        String query = "AppName=Open";
        query += "&OSType=android";
        query += "&AppVer=1";
        query += ("&AppId=" + String.valueOf(AnalyticsConfig.getInstance(context).getAppId()));
        return query;
    }

    /**
     * 判断友盟是否已启用
     */
    public boolean isUMengEnabled() {
        return umengEnabled;
    }

    /**
     * Keeps each instance for the life of the process, keyed by application context, and is
     * touched only while holding its own lock in getInstance.
     */
    private static final Map<Context, AnalyticsMessages> instances = new HashMap<Context, AnalyticsMessages>();//单例模式确保不会反复创建新实例作成浪费, key: context对象, value: AnalyticsMessages对象


}
