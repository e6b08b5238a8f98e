/*
 * UploadService is a static, process-wide upload dispatcher with no instances. doInit builds the
 * thread pool and stores the application context and zip directory. onStartCommand accepts an
 * upload-action Intent, builds the named UploadTask subclass by reflection, registers it by upload
 * id and runs it on the pool. Tasks report back through sendBroadcast, which turns BroadcastData
 * into calls on the global listener, and taskCompleted drops finished ids. doInit must run first:
 * before it, and after destroy, onStartCommand ignores requests.
 */
package com.lecloud.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lecloud.uploadservice.exception.NetworkUnavailableException;
import com.lecloud.uploadservice.http.HttpStack;
import com.lecloud.uploadservice.http.impl.HurlStack;
import com.lecloud.uploadservice.utils.UploaderLog;
import com.lecloud.uploadservice.utils.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类说明：上传服务类
 * 
 *
 */
public final class UploadService {

    private static final String TAG = UploadService.class.getSimpleName();

    /**
     * 开始上传Action，拼接在{@link #NAMESPACE}后面
     */
    private static final String ACTION_UPLOAD_SUFFIX = ".uploadservice.action.upload";

    /**
     * 上传过程中发送广播使用Action，拼接在{@link #NAMESPACE}后面
     */
    private static final String BROADCAST_ACTION_SUFFIX = ".uploadservice.broadcast.status";

    /**
     * 普通通知ID
     */
    protected static final int UPLOAD_NOTIFICATION_BASE_ID = 1234;

    /**
     * parameter name containing the class of the task to create.
     */
    protected static final String PARAM_TASK_CLASS = "taskClass";

    /**
     * parameter name containing the parameters of the task as a Bundle.
     */
    protected static final String PARAM_TASK_PARAMETERS = "taskParameters";

    /**
     * parameter name containing the data to be broadcasted to the user app.
     */
    protected static final String PARAM_BROADCAST_DATA = "broadcastData";

    /**
     * 上传进度通知报告间隔（毫秒）
     */
    protected static final long PROGRESS_REPORT_INTERVAL = 166;

    /**
     * Upload task execution pool——上传池大小
     */
    public static int UPLOAD_POOL_SIZE = Runtime.getRuntime().availableProcessors();

    /**
     * 最大的池大小（当前没用）
     */
    public static int MAX_POOL_SIZE = 10;

    /**
     * 空闲线程保活时间（秒）
     */
    public static int KEEP_ALIVE_TIME_IN_SECONDS = 1;

    /**
     * 命名空间
     */
    public static String NAMESPACE = "com.lecloud";

    /**
     * 底层采用HttpStack，默认是HttpURLConnection的实现方式
     */
    public static HttpStack HTTP_STACK = new HurlStack();

    /**
     * IO操作中(除了HTTP请求)用到的Buffer的大小(bytes)——默认4kB
     */
    public static int BUFFER_SIZE = 4096;

    /**
     * 初始重试等待时长（毫秒）
     */
    public static int INITIAL_RETRY_WAIT_TIME = 1000;

    /**
     * 指数式变化的倍增系数，每次增长10倍
     */
    public static int BACKOFF_MULTIPLIER = 10;

    /**
     * 最大重试等待时长（毫秒）
     */
    public static int MAX_RETRY_WAIT_TIME = 600000;

    /**
     * 上传线程池
     */
    private static ThreadPoolExecutor uploadThreadPool;

    /**
     * 上传任务等待队列
     */
    private static final BlockingQueue<Runnable> uploadTasksQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * 存储上传的任务
     */
    private static final Map<String, UploadTask> uploadTasksMap = new ConcurrentHashMap<String, UploadTask>();
    /**
     * uploadId对应的上传监听map
     */
    private static final Map<String, UploadStatusListener> uploadListeners = new ConcurrentHashMap<String, UploadStatusListener>();

    /**
     * Application context saved by doInit and returned by getContext; it stays null until doInit
     * succeeds.
     */
    private static Context context = null;
    /**
     * Directory for temporary zip archives, set by doInit; LogUploadRequest passes it to
     * ZipCompressor, so it is null if doInit has not run.
     */
    private static String zipDir = null;
    private static volatile UploadService instance = null;
    /**
     * Guards doInit, onStartCommand and destroy; volatile because onStartCommand and destroy read
     * it outside any lock.
     */
    private static volatile boolean init = false;
    private static Handler handler = null;
    /**
     * Single global listener that sendBroadcast dispatches to, separate from the per-upload
     * uploadListeners map.
     */
    private static UploadStatusListener uploadListener = null;

    /**
     * @return 返回开始上传Action的广播类名——com.lecloud.uploadservice.action.upload
     */
    protected static String getActionUpload() {
        // With the default NAMESPACE this yields "com.lecloud.uploadservice.action.upload";
        // changing NAMESPACE later makes intents built with the old value fail the check in
        // onStartCommand.
        return NAMESPACE + ACTION_UPLOAD_SUFFIX;
    }

    /**
     * @return 返回开始上传过程中发送广播时使用的Action——com.lecloud.uploadservice.broadcast.status
     */
    protected static String getActionBroadcast() {
        // sendBroadcast drops any intent whose action differs from this string, so senders and the
        // dispatcher must agree on NAMESPACE.
        return NAMESPACE + BROADCAST_ACTION_SUFFIX;
    }
    /**
     * 初始化上传服务（zip操作临时文件路径为空时使用默认路径）
     * @param context       上下文
     * @param zipAbsoluteDir zip操作临时文件路径
     * @return 初始化是否成功
     */
    public synchronized static boolean doInit(Context context, String zipAbsoluteDir) {
        // A repeated call returns false and changes nothing; destroy clears the flag, so init can
        // run again afterwards.
        if (init) {
            UploaderLog.e("Upload service already init");
            return false;
        }
        if (context == null) {
            UploaderLog.e("Upload service init failed: context is null");
            return false;
        }
        boolean isZipDirEmpty = Utils.isEmpty(zipAbsoluteDir);
        // An empty or null path falls back to an "upload_cache" folder under the app's internal
        // files directory.
        if (isZipDirEmpty) {
            zipAbsoluteDir = new File(context.getFilesDir(), File.separator + "upload_cache" + File.separator).getAbsolutePath();
            UploaderLog.i("Empty zip dir, use default path: " + zipAbsoluteDir);
        }
        // The pool, context and zip directory are all set before init becomes true, so
        // onStartCommand never sees init without a pool.
        create();
        UploaderLog.i("Upload service init success");
        // The application context is kept instead of the caller's, so a short-lived Activity is
        // not held by this static field.
        UploadService.context = context.getApplicationContext();
        UploadService.zipDir = zipAbsoluteDir;
        init = true;
        return true;
    }

    private static void create() {
        // 必须大于0
        if (UPLOAD_POOL_SIZE <= 0) {
            UPLOAD_POOL_SIZE = Runtime.getRuntime().availableProcessors();
        }
        // Core and maximum sizes are equal and the queue is unbounded, so at most UPLOAD_POOL_SIZE
        // uploads run at once and later ones wait in uploadTasksQueue.
        uploadThreadPool = new ThreadPoolExecutor(UPLOAD_POOL_SIZE, UPLOAD_POOL_SIZE, KEEP_ALIVE_TIME_IN_SECONDS, TimeUnit.SECONDS,
                uploadTasksQueue);
    }

    /**
     * 销毁上传服务：停止所有上传并关闭线程池
     */
    public static void destroy() {
        // Running tasks are cancelled before shutdown; shutdown refuses new submissions but still
        // lets already queued tasks run. Clearing the maps afterwards means later taskCompleted
        // calls find nothing.
        if (init) {
            init = false;
            stopAllUploads();
            uploadThreadPool.shutdown();
            uploadTasksMap.clear();
            uploadListeners.clear();
            UploaderLog.i("UploadService destroyed");
        } else {
            UploaderLog.e("Upload service not init");
        }
    }

    /**
     * Null until doInit succeeds.
     */
    public static String getZipDir() {
    	return zipDir;
    }
    
    /**
     * 设置上传回调监听
     * 
     * @param listener 需要设置上传回调监听的实现类UploadStatusListener
     */
    public static void setUploadStatusListener(UploadStatusListener listener) {
        UploadService.uploadListener = listener;
    }

    /**
     * 根据uploadId停止上传任务
     */
    public synchronized static void stopUpload(String uploadId) {
        // An unknown or already finished id is a no-op.
        UploadTask task = UploadService.uploadTasksMap.get(uploadId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * 停止所有上传
     */
    public synchronized static void stopAllUploads() {
        // stopAllUploads and taskCompleted both lock the class, so entries cannot be removed by a
        // finishing task during this loop.
        if (!uploadTasksMap.isEmpty()) {
            Iterator<String> iterator = uploadTasksMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                UploadTask task = uploadTasksMap.get(key);
                task.cancel();
            }
        }
    }

    protected static Context getContext() {
        return context;
    }

    /**
     * 将上传状态通知给上传回调监听——广播类型BroadcastData
     *
     * @param intent 包含BroadcastData数据的Intent
     */
    protected static void sendBroadcast(Intent intent) {
        // Events are silently dropped when no global listener is set, the intent is null, or its
        // action is not the broadcast action.
        if (uploadListener != null && intent != null && getActionBroadcast().equals(intent.getAction())) {
            BroadcastData broadcastData = intent.getParcelableExtra(UploadService.PARAM_BROADCAST_DATA);
            BroadcastData.Status status = broadcastData.getStatus();
            // Error codes sent here are 17 for NetworkUnavailableException, 18 for any other
            // exception (its message appended), and 6 when a completed upload's response reports
            // failure; LogUploadRequest separately uses 5 for compression errors.
            switch (status) {
                case IN_PROGRESS:
                    uploadListener.onProgress(broadcastData.getUploadInfo().getUploadId(), broadcastData.getUploadInfo().getProgressPercent());
                    break;
                case ERROR:
                    Exception exception = broadcastData.getException();
                    if (exception instanceof NetworkUnavailableException) {
                        uploadListener.onError(broadcastData.getUploadInfo().getUploadId(), 17, "网络不可用");
                    } else {
                        uploadListener.onError(broadcastData.getUploadInfo().getUploadId(), 18, "上传出错: " + exception.getMessage());
                    }
                    break;
                case COMPLETED:
                    // A completed HTTP exchange counts as success only if the CdeServerResponse
                    // says so; otherwise the listener gets onError with code 6 instead of
                    // onCompleted.
                    CdeServerResponse response = (CdeServerResponse) broadcastData.getServerResponse();
                    boolean isSuccess = response.isSuccess();
                    if (isSuccess) {
                        uploadListener.onCompleted(broadcastData.getUploadInfo().getUploadId());
                    } else {
                        uploadListener.onError(broadcastData.getUploadInfo().getUploadId(), 6, "服务器内部错误");
                    }
                    break;
                case CANCELLED:
                    uploadListener.onCancelled(broadcastData.getUploadInfo().getUploadId());
                    break;
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected static void onStartCommand(Intent intent) {
        // Requests that arrive before doInit or after destroy are logged and discarded.
        if (!init) {
            UploaderLog.e("Upload service not init");
            return;
        }
        if (intent == null) {
            return;
        }
        if (!getActionUpload().equals(intent.getAction())) {
            return;
        }
        UploaderLog.i(String.format(Locale.getDefault(), "Starting service with namespace: %s, upload pool size: %d, %ds idle thread keep alive time.", NAMESPACE, UPLOAD_POOL_SIZE, KEEP_ALIVE_TIME_IN_SECONDS));
        final UploadTask currentTask = getTask(intent);
        if (currentTask == null) {
            return;
        }
        currentTask.setLastProgressNotificationTime(0);
        // The task is registered under its params id before it is queued, so stopUpload can reach
        // it while it waits. Reusing an id replaces the earlier map entry, leaving that earlier
        // task unreachable through stopUpload.
        uploadTasksMap.put(currentTask.params.getId(), currentTask);
        uploadThreadPool.execute(currentTask);
    }

    /**
     * 创建一个上传任务（UploadTask）实例
     *
     * @param intent 传入上传参数
     * @return 创建好的UploadTask
     */
    @SuppressWarnings("unchecked")
    static UploadTask getTask(Intent intent) {
        // The extra holds a fully qualified class name; without it no task is made and
        // onStartCommand returns.
        String taskClass = intent.getStringExtra(PARAM_TASK_CLASS);
        if (taskClass == null) {
            return null;
        }
        UploadTask task = null;
        try {
            Class<UploadTask> uploadTaskClass = UploadTask.class;
            // Class.forName loads the named class, and isAssignableFrom rejects any class that is
            // not an UploadTask. newInstance needs an accessible no-argument constructor.
            Class<? extends UploadTask> uploadTaskClassFromIntent = (Class<? extends UploadTask>) Class.forName(taskClass);
            if (uploadTaskClass.isAssignableFrom(uploadTaskClassFromIntent)) {
                task = uploadTaskClass.cast(uploadTaskClassFromIntent.newInstance());
                task.init(intent);
            } else {
                UploaderLog.e(taskClass + " does not extend UploadTask!");
            }
            UploaderLog.i("Successfully created new task with class: " + taskClass);
        } catch (Exception exc) {
            // Exceptions from loading, instantiating or init are logged, not thrown;
            // onStartCommand skips the intent whenever this method returns null.
            UploaderLog.e("Error while instantiating new task", exc);
        }
        return task;
    }

    /**
     * 上传任务结束，移除该任务及其上传监听
     */
    protected synchronized static void taskCompleted(String taskId) {
        // Both maps are keyed by upload id, so finishing a task also drops its per-upload
        // listener.
        uploadTasksMap.remove(taskId);
        uploadListeners.remove(taskId);
        // The message is logged only; the pool keeps running until destroy.
        if (uploadTasksMap.isEmpty()) {
            UploaderLog.i("All tasks finished. UploadService is about to shutdown...");
        }
    }

    // 设置listener
    protected static void setUploadStatusListener(String uploadId,
                                                  UploadStatusListener listener) {
        // A null listener is ignored, so any listener already stored for this id stays in place.
        if (listener != null) {
            uploadListeners.put(uploadId, listener);
        }
    }

    /**
     * Returns null when no listener was registered for the id, or after taskCompleted or destroy
     * removed it.
     */
    protected static UploadStatusListener getUploadStatusListener(String uploadId) {
        return uploadListeners.get(uploadId);
    }

}
