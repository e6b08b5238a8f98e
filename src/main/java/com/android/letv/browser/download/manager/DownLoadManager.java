/*
 * Keeps one process-wide list of download tasks, starts new ones up to a concurrency cap, and
 * marks the rest as waiting. It also reports one combined progress value to a single listener. The
 * list is filled at construction from database records. Newly started tasks go to its front, and
 * waiting tasks go to its end. DownloadTask calls back through IDownloadTask: startNext fills a
 * freed slot with the earliest waiting task, and removeTask drops a task. A one-thread scheduler
 * posts an empty message every second after a two-second delay, and the Handler turns each message
 * into calculateCurrentProgress plus ICurrentProgress callbacks.
 */
package com.android.letv.browser.download.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.database.DownloadDataManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理，增加任务侦听 创建、删除、控制任务，任务和列表管理
 */
public class DownLoadManager implements DownloadTask.IDownloadTask {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built object without
     * taking the lock on every call.
     */
    private static volatile DownLoadManager instance = null;
    /**
     * getAllTasks and removeFinishedTasks replace this reference with a filtered copy. A reference
     * obtained earlier through getTasks is then no longer the manager's list.
     */
    private Vector<DownloadTask> tasks = new Vector<DownloadTask>();
    private IDownloadManager listener;
    /**
     * Raised by startDownloadTask and by startNext when it starts a waiting task. startNext also
     * recounts it from task statuses, so it can drift between calls and is corrected at the next
     * startNext.
     */
    private int downloadingCount = 0;
    private int mTaskPosition = -1; // 最新开始下载的任务在列表中位置
    /**
     * Both values are public and mutable. addDownloadTask reads the flag, while addDownloadTask,
     * resumeAllTasks and startNext all compare against the maximum.
     */
    public static boolean isLimitedDownloadNum = true; // 是否并发下载数量限制
    public static int downloadingMaxNum = 3; // 默认最大并发下载数量为3

    /**
     * Created lazily in addDownloadTask. Each item is offered to it while the limit is on, whether
     * the item starts at once or waits.
     */
    private Queue<DownloadInfo> mWaitingDownloadInfos;

    private boolean hasWaitingTask = false; // 记录是否存在等待状态下的下载任务

    private ICurrentProgress currentProgressListener;

    /**
     * 获得唯一的DownloadManager对象实例
     * 
     * @return DownloadManager对象实例
     */
    public static DownLoadManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building a manager.
        if (instance == null) {
            synchronized (DownLoadManager.class) {
                if (instance == null) {
                    instance = new DownLoadManager();
                }
            }
        }
        return instance;
    }

    /**
     * exec and mHandler are declared further down, but field initializers run before this body.
     * Both already exist when the body loads the database tasks and schedules the timer.
     */
    private DownLoadManager() {
        // 从数据库中检查未完成的任务
        checkNotFinishDownloadTasksInDatabase();

        // 从显示状态更新开始，每隔 1000ms 更新
        exec.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The message carries no data; the Handler treats any message as a tick. Sending
                // it moves the work from the scheduler thread to the Handler's thread, so listener
                // callbacks run there.
                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
        }, 2000, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread.
     * Because of this, the first getInstance call must come from a thread that has a Looper,
     * normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            // 当下载进度控制器不为空的时候 才计算 显示的状态
            if (currentProgressListener != null) {
                // 计算目前下载状态
                int[] progress = calculateCurrentProgress();
                // A percentage is sent only while downloading.
                switch (progress[1]) {
                case ICurrentProgress.TASK_PAUSE:
                    currentProgressListener
                            .updateDownloadStatus(ICurrentProgress.TASK_PAUSE);
                    break;
                // For downloading, the percentage is sent before the status, so the listener
                // already has the new number when the status arrives.
                case ICurrentProgress.TASK_DOWNLOADING:
                    currentProgressListener.updateProgress(progress[0]);
                    currentProgressListener
                            .updateDownloadStatus(ICurrentProgress.TASK_DOWNLOADING);
                    break;
                case ICurrentProgress.TASK_FAILED:
                    currentProgressListener
                            .updateDownloadStatus(ICurrentProgress.TASK_FAILED);
                    break;
                case ICurrentProgress.TASK_SUCCESS:
                    currentProgressListener
                            .updateDownloadStatus(ICurrentProgress.TASK_SUCCESS);
                    break;
                case ICurrentProgress.TASK_NONE:
                    currentProgressListener
                            .updateDownloadStatus(ICurrentProgress.TASK_NONE);
                    break;
                }
            }
        };
    };
    /**
     * 设置当前的任务进度监听器
     * 
     * @param currentProgressListener
     */
    public void setCurrentProgressListener(
            ICurrentProgress currentProgressListener) {
        // Only one listener is kept, and a new one replaces the old. While it is null, each tick
        // does nothing.
        this.currentProgressListener = currentProgressListener;
    }

    ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);

    /**
     * Forces an extra refresh outside the one-second cycle. It can be called from any thread,
     * because the calculation and callbacks run on the Handler's thread.
     */
    public void updateDownloadStatusNow() {
        Message message = mHandler.obtainMessage();
        mHandler.sendMessage(message);
    }

    /**
     * 计算目前的状态
     * 
     * @return [0] 下载进度百分比，[1] 任务状态
     */
    public int[] calculateCurrentProgress() {
        // Only paused, downloading and waiting tasks count toward the byte totals. Priority: any
        // downloading or waiting task, then any paused, then any failed; otherwise success if
        // something finished, else none. An empty list gives {0, TASK_NONE}.
        int[] progress = new int[2];
        long mAllFileSize = 0; // 所有任务文件总大小
        long mCompleteFileSize = 0; // 所有任务已下载的总大小
        int mDownloadingAndWaitingFileNum = 0; // 计算下载和数据等待的任务数量
        int mPauseFileNum = 0; // 计算暂停任务数量
        int mFailedFileNum = 0; // 计算失败任务数量
        int mSuccessFileNum = 0; // 计算成功任务数量
        for (int i = 0; i < this.tasks.size(); i++) {
            if ((tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING)
                    || (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_WAITING)
                    || (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_PAUSE)) {

                // Paused bytes count in both totals. For example, one running task at 500 of 1000
                // bytes plus one paused task at 0 of 1000 gives 25%, not 50%.
                mAllFileSize += tasks.get(i).downloadInfo.contentLength;
                mCompleteFileSize += tasks.get(i).downloadSize;

                if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING) {
                    mDownloadingAndWaitingFileNum++;
                } else if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_WAITING) {
                    mDownloadingAndWaitingFileNum++;
                } else if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_PAUSE) {
                    mPauseFileNum++;
                }
            } else {
                // 计算状态

                if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_FAILED) {
                    mFailedFileNum++;
                } else if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {

                    mSuccessFileNum++;

                }

            }

        }

        // 内部进度状态判定
        if ((mDownloadingAndWaitingFileNum) > 0) {
            // The guard avoids dividing by zero when every counted task has a content length of 0.
            // The product is computed in long, so large byte counts do not overflow before the
            // division. Example: 2000 of 4000 bytes gives 2000*100/4000 = 50.
            if (mAllFileSize > 0) {
                progress[0] = (int) (mCompleteFileSize * 100 / mAllFileSize);
            } else {
                progress[0] = 0;
            }
            progress[1] = ICurrentProgress.TASK_DOWNLOADING;
        } else if (mDownloadingAndWaitingFileNum == 0 && mPauseFileNum > 0) {
            progress[0] = 0;
            progress[1] = ICurrentProgress.TASK_PAUSE;
        } else if (mDownloadingAndWaitingFileNum == 0 && mPauseFileNum == 0
                && mFailedFileNum > 0) {
            progress[0] = 0;
            progress[1] = ICurrentProgress.TASK_FAILED;
        } else if (mDownloadingAndWaitingFileNum == 0 && mPauseFileNum == 0
                && mFailedFileNum == 0 && mSuccessFileNum == 0) {
            progress[0] = 0;
            progress[1] = ICurrentProgress.TASK_NONE;
        } else if (mDownloadingAndWaitingFileNum == 0 && mPauseFileNum == 0
                && mFailedFileNum == 0 && mSuccessFileNum > 0) {
            progress[0] = 0;
            progress[1] = ICurrentProgress.TASK_SUCCESS;
        }

        return progress;
    }

    /* SD卡是否有足够的空间 */
    /**
     * @param downloadSize 需要的空间大小
     * @return 剩余空间是否足够
     */
    public boolean isEnoughForDownload(long downloadSize) {
        try {
            final String sdcard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            final StatFs status = new StatFs(sdcard);
            // Both StatFs values are ints. The cast to long before multiplying keeps large volumes
            // from overflowing. A free space exactly equal to the request counts as enough.
            final long avilableSpare = (long) status.getBlockSize()
                    * status.getAvailableBlocks();

            if (avilableSpare >= downloadSize) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure, such as unmounted storage, is reported as not enough space.
            return false;
        }
    }

    /**
     * Under the limit, the item starts at once while downloadingCount is below downloadingMaxNum.
     * With the default of 3 and counts 0, 1 and 2, the fourth call makes a waiting task instead.
     * downloadingCount is not lowered here when tasks finish; only startNext's recount or
     * resetDownloadingCount brings it down.
     */
    public synchronized void addDownloadTask(DownloadInfo item) {

        if (isLimitedDownloadNum) {
            if (mWaitingDownloadInfos == null) {
                mWaitingDownloadInfos = new LinkedList<DownloadInfo>();
            }
            if (mWaitingDownloadInfos != null) {
                mWaitingDownloadInfos.offer(item);
                if (tasks != null) {
                    // 判断当前正在下载的任务是否在范围内，若在，则表明可以立即下载。否则，加入等待队列

                    if (downloadingCount < downloadingMaxNum) {
                        startDownloadTask(item);
                    } else {
                        createWaitingTask(item);
                    }

                }
            }
        } else {
            startDownloadTask(item);
        }

        // 当 新任务 出现的时候 立马更新 显示 状态
        if (currentProgressListener != null) {
            currentProgressListener.startNewTask();
        }

    }

    /**
     * 创建等待状态下的任务，将此任务添加到队列，但不执行下载操作。
     * 
     * @param item
     *            添加到队列中的下载任务
     */
    private void createWaitingTask(DownloadInfo item) {
        // The waiting status is the mark that startNext looks for.
        hasWaitingTask = true;
        // Waiting tasks are appended to the end, and started tasks are inserted at the front.
        // Waiting tasks therefore keep their arrival order, and startNext's front-to-back scan
        // picks the earliest one first.
        item.status = DOWNLOAD_STATUS_DB.STATUS_WAITING;

        // The task is built but not started here; startNext later calls startTask on it.
        DownloadTask task = new DownloadTask(item, this);
        tasks.add(task);
    }

    /**
     * 执行单个下载任务
     * 
     * @param item
     *            添加到队列中的下载任务
     */
    private void startDownloadTask(DownloadInfo item) {

        // calculateCurrentProgress and getDownloadingTasks count this status as downloading.
        item.status = DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING;

        DownloadTask task = new DownloadTask(item, this);
        downloadingCount++;
        // 记录最新开始下载的任务的位置（在列表中的位置）
        mTaskPosition++;
        // Insertion at index 0 puts the newest started task first in the list that getAllTasks and
        // getTasks return.
        tasks.add(0, task);
        // The listener hears only about tasks started here, not about tasks created as waiting or
        // started later by startNext.
        if (listener != null) {
            listener.downloadTaskAdded(task);
        }
    }

    /**
     * 暂停下载任务
     * 
     * @param item
     *            将要暂停的下载任务
     */
    public void pauseDownloadtask(DownloadInfo item) {
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                // Matching is by file name, so every task in the list with that name is paused.
                if (task.downloadInfo.fileName.equals(item.fileName)) {
                    task.pauseTask();
                }
            }
        }
    }

    /**
     * Builds a new Vector of the unfinished tasks and leaves the field unchanged; callers decide
     * whether to store the result.
     */
    private Vector<DownloadTask> removeFinishTask() {
        Vector<DownloadTask> taskCaches = new Vector<DownloadTask>();
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isFinish) {
                taskCaches.add(tasks.get(i));
            }
        }
        return taskCaches;
    }

    /**
     * Returns a snapshot copy holding only tasks in the downloading status. Waiting and paused
     * tasks are left out.
     */
    public Vector<DownloadTask> getDownloadingTasks() {
        Vector<DownloadTask> taskCaches = new Vector<DownloadTask>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING) {
                taskCaches.add(tasks.get(i));
            }
        }
        return taskCaches;
    }

    public Vector<DownloadTask> getAllTasks() {
        // 去除任务缓存里 已经 完成 的 任务
        tasks = removeFinishTask();

        return tasks;
    }
    
    /**
     * Returns the live list itself, finished tasks included, with no filtering or copy.
     */
    public Vector<DownloadTask> getTasks() {
        return this.tasks;
    }

    /**
     * 检查数据库中是否有未下载完成的，如果有，则从数据库中读取并放在 DownloadManager 中
     **/
    private void checkNotFinishDownloadTasksInDatabase() {
        // Each record returned becomes a task appended in returned order, keeping its stored
        // status. Nothing is started here, and downloadingCount stays 0 even for records stored as
        // downloading.
        Vector<DownloadInfo> notFinishedTasks = DownloadDataManager
                .getInstance().getDownloadDatabaseTools().getAllTask();
        if (tasks != null) {
            for (int i = 0; i < notFinishedTasks.size(); i++) {
                DownloadTask task = new DownloadTask(notFinishedTasks.get(i),
                        this);
                tasks.add(task);
            }
        }
    }

    // 停止所有的下载
    public void pauseAllTasks() {
        // Everything not finished is paused, waiting tasks included.
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                if (task.status != DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
                    task.pauseTask();
                }
            }

        }
    }

    // 继续所有的下载
    public void resumeAllTasks() {
        int tempDownloadingCount = 0;
        if (tasks != null && tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                // Resumes paused tasks front to back, so the most recently started ones come
                // first. It stops after downloadingMaxNum resumes. The count covers only tasks
                // resumed in this call, not tasks already running, and downloadingCount is not
                // updated.
                if (tempDownloadingCount < downloadingMaxNum) {
                    if (task.status == DOWNLOAD_STATUS_DB.STATUS_PAUSE && task.status != DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
                        task.resumeDownload();
                        tempDownloadingCount++;
                    }
                } else {
                    return;
                }
            }
        }
    }

    // 移除已完成的任务
    public synchronized void removeFinishedTasks() {

        // Does the same filtering as getAllTasks but under the manager's lock and without
        // returning the list.
        Vector<DownloadTask> taskCaches = new Vector<DownloadTask>();
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isFinish) {
                taskCaches.add(tasks.get(i));
            }
        }
        tasks = taskCaches;
    }

    /**
     * Called back from DownloadTask. The file on disk is deleted only for unfinished tasks, so a
     * completed download stays on disk while its database record goes. The task leaves the list
     * whether or not isDeleteFile is set.
     */
    @Override
    public void removeTask(DownloadTask task, boolean isDeleteFile) {

        if (tasks != null) {
            if (isDeleteFile) {
                if (task.status != DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
                    // 删除未完成的文件
                    DownloadFileManager.deleteFile(task.downloadInfo.fileName);
                }
                DownloadDataManager.getInstance().getDownloadDatabaseTools()
                        .deleteDownloadItemRecord(task.downloadInfo);
            }
            tasks.remove(task);

        }
    }

    public static interface IDownloadManager {
        /**
         * Called from startDownloadTask with the task it has just created and started.
         */
        public void downloadTaskAdded(DownloadTask task);
    }

    public IDownloadManager getListener() {
        return listener;
    }

    public void setListener(IDownloadManager listener) {
        this.listener = listener;
    }

    public int getDownloadingCount() {
        return downloadingCount;
    }

    /**
     * startNext recomputes the count from task statuses anyway, so this reset lasts only until the
     * next startNext call.
     */
    public void resetDownloadingCount() {
        this.downloadingCount = 0;
    }

    public void setHasWaiting() {
        hasWaitingTask = true;
    }

    // 重新开始一个任务 如果 正在下载的任务 数量小于3的话
    @Override
    public void startNext() {

        // The count is recomputed from statuses, because tasks that finished, failed or paused do
        // not lower downloadingCount themselves. Example: with a cap of 3 and 2 tasks downloading,
        // one waiting task is started and the count becomes 3. Only one task starts per call.
        int mLatestDownloadingTask = 0;

        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING) {
                mLatestDownloadingTask++;
            }

        }
        downloadingCount = mLatestDownloadingTask;
        if (downloadingCount < downloadingMaxNum) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_WAITING) {
                    tasks.get(i).startTask();
                    downloadingCount++;
                    return;
                }
            }
        }
    }

    public static interface ICurrentProgress {

        /**
         * These values are both the second element of calculateCurrentProgress's result and the
         * status passed to updateDownloadStatus. calculateCurrentProgress always sets exactly one
         * of them.
         */
        public static final int TASK_NONE = 4; // 无任务

        public static final int TASK_SUCCESS = 3; // 任务成功

        public static final int TASK_DOWNLOADING = 1; // 任务正在下载，或则 排队等待

        public static final int TASK_PAUSE = 0; // 所有任务都被暂停

        public static final int TASK_FAILED = 2;

        /**
         * 更新下载进度
         * 
         * @param progressvalue
         */
        public void updateProgress(int progressvalue);

        /**
         * 更新任务状态
         * 
         * @param currentStatus
         */
        public void updateDownloadStatus(int currentStatus);

        /**
         * 创建一个新任务时候的回调事件
         * 
         */
        public void startNewTask();

    }
}
