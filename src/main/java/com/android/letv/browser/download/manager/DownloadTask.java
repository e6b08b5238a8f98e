/*
 * Runs one download. DownloadTask picks a path from the known content length, prepares the target
 * file and hands it to a DownloadThread, which streams the bytes and reports back through this
 * task's Handler. The Handler turns those messages into status changes, callbacks to both listener
 * and frontListener, and calls that make the owning IDownloadTask start the next queued task.
 * Pause, resume, restart and delete each update the in-memory status and the database row
 * together. The thread field is the shared handle: startTask creates the worker once, and later
 * starts are sent to resumeDownload instead.
 */
package com.android.letv.browser.download.manager;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.letv.browser.Browser;
import com.android.letv.browser.NavigationBarTablet;
import com.android.letv.browser.R;
import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.database.DownloadDataManager;
import com.android.letv.browser.download.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    /**
     * Both timeouts are in milliseconds, so each is 30 seconds; in this class they apply only to
     * the probe connection in downloadFile.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Null until downloadFile or downloadFileForNoContentLength starts a worker; startTask uses
     * null to choose between a fresh start and a resume.
     */
    private DownloadThread thread;
    /**
     * The worker sets this true when its loop ends normally and false when it fails; the Handler
     * sets it true for a deleted file, missing storage or low space.
     */
    public boolean isFinish = false;
    public DownloadInfo downloadInfo;
    private IDownloadTask downloadTaskManager;
    /**
     * Display strings filled by the TASK_UPDATE_PROGRESS case; for example, arg2 = 42 gives "42%".
     */
    public String percent;
    public String downloadSpeed;
    /**
     * Replaced by the stored record's status in the constructor.
     */
    public int status = DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING;
    /**
     * Written by the worker's progress timer as bytes saved so far, including the resumed offset.
     */
    public int downloadSize;
    /**
     * Two independent observers; every Handler case that notifies does so for both, skipping
     * whichever is null.
     */
    public IDownload listener;
    public IDownload frontListener;

    /**
     * Copies the stored status and starts at once unless the record is finished or waiting, so a
     * paused or failed record starts downloading again as soon as the task is built.
     */
    public DownloadTask(DownloadInfo downloadInfo,
            IDownloadTask downloadTaskManager) {
        this.downloadInfo = downloadInfo;
        this.downloadTaskManager = downloadTaskManager;
        this.status = downloadInfo.status;

        if (downloadInfo.status != DOWNLOAD_STATUS_DB.STATUS_SUCCESS
                && downloadInfo.status != DOWNLOAD_STATUS_DB.STATUS_WAITING) {
            startTask();
        }

    }

    /**
     * Probes the URL with a GET to learn the size, sizes the local file to match, seeks to the
     * saved offset and starts a DownloadThread, which opens its own connection. The probe
     * connection is disconnected in finally in every case. A non-200 response or an IOException
     * becomes TASK_DOWNLOAD_FAILED; other exceptions propagate to startDownload, which sends the
     * same message.
     */
    public void downloadFile(String downloadUrl) throws Exception {
        URL url = null;
        HttpURLConnection conn = null;

        File fileDir = null;
        File file = null;
        RandomAccessFile saveFile = null;

        try {
            // createFile supplies the directory that the file name is resolved against.
            fileDir = DownloadFileManager.createFile();

            url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            if (conn.getResponseCode() == 200) {
                int fileSize = conn.getContentLength();
                // getContentLength returns -1 when the length is unknown; -1 or 0 throws a plain
                // Exception that escapes the IOException catch, so the caller reports it instead.
                if (fileSize > 0) {
                    // A length already stored is kept; only a record without one takes the
                    // server's value.
                    if (downloadInfo.contentLength <= 0) {
                        downloadInfo.contentLength = fileSize;
                    }
                } else {
                    throw new Exception("DOWNLOAD_FAIL fileSize = " + fileSize);
                }
                String fileName = downloadInfo.fileName;
                file = new File(fileDir, fileName);
                // Rejects names whose canonical path leaves the directory, such as one containing
                // "../".
                if (!isInside(fileDir, file)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                saveFile = new RandomAccessFile(file, "rw");
                try {
                    if (fileSize > 0) {
                        // Pre-sizing lets the worker write at any offset, and the seek makes a
                        // resumed download continue after the bytes already saved, for example at
                        // 1,048,576.
                        saveFile.setLength(fileSize);
                    }
                    saveFile.seek(downloadInfo.startPosition);
                } catch (IOException e) {
                    // The file is closed here because the thread that would own it is never
                    // created.
                    saveFile.close();
                    throw e;
                }

                // From here the worker owns saveFile and closes it when it ends.
                thread = new DownloadThread(this, downloadInfo, saveFile,
                        mHandler);
                thread.start();
            } else {
                mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FAILED);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Used when the length is unknown. It opens the target file without sizing or seeking, so
     * writing starts at byte 0, and starts a worker that makes its own request. Exceptions
     * propagate to startDownloadForNoContentLength.
     */
    public void downloadFileForNoContentLength(String downloadUrl)
            throws Exception {
        File fileDir = null;
        File file = null;

        RandomAccessFile saveFile = null;
        String fileName = downloadInfo.fileName;
        fileDir = DownloadFileManager.createFile();
        file = new File(fileDir, fileName);
        if (!isInside(fileDir, file)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        saveFile = new RandomAccessFile(file, "rw");
        thread = new DownloadThread(this, downloadInfo, saveFile,
                mHandler);
        thread.start();
    }

    /**
     * stopThread writes its own database status first, and the update below runs after it and
     * replaces it. A record with a known length becomes paused. One without a length becomes
     * failed, since the unsized worker path never advances startPosition.
     */
    public void pauseTask() {
        if (thread != null) {
            thread.stopThread();
        }
        if (downloadInfo.contentLength > 0) {
            DownloadDataManager.getInstance().getDownloadDatabaseTools()
                    .updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_PAUSE);
            status = DOWNLOAD_STATUS_DB.STATUS_PAUSE;
        } else {
            DownloadDataManager.getInstance().getDownloadDatabaseTools()
            .updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_FAILED);
            status = DOWNLOAD_STATUS_DB.STATUS_FAILED;
        }
    }

    public IDownload getIDownloadListener() {
        return listener;
    }

    public void setIDownloadListener(IDownload listener) {
        this.listener = listener;
    }

    public IDownload getIDownloadFrontListener() {
        return frontListener;
    }

    public void setIDownloadFrontListener(IDownload frontListener) {
        this.frontListener = frontListener;
    }

    /**
     * Checks in order that external storage is mounted and that the partial file still exists,
     * then clears the worker's stop flag. If the file is gone, the worker's loop is ended through
     * setIsFinish instead. On the success path the status moves to downloading even when no worker
     * exists yet.
     */
    public void resumeDownload() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mHandler.sendEmptyMessage(Constant.SD_CARD_NOT_FOUND);
        } else if (!checkFileExistes()) {
            if (thread != null) {
                thread.setIsFinish(true);
            }
            mHandler.sendEmptyMessage(Constant.FILE_HAS_BEEN_DELETED);
        } else {
            if (thread != null) {
                thread.resumeThread();
            }
            DownloadDataManager
                    .getInstance()
                    .getDownloadDatabaseTools()
                    .updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING);
            status = DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING;
        }
    }

    /**
     * Entry point for both a first start and a resume. With no worker yet it picks the sized or
     * unsized path by contentLength (for example, 0 picks the unsized path); otherwise it resumes
     * the existing worker.
     */
    public void startTask() {
        status = DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING;
        if (thread == null) {
            if (downloadInfo.contentLength > 0) {
                startDownload();
            } else {
                startDownloadForNoContentLength();
            }
        } else {
            resumeDownload();
        }
    }

    /**
     * Runs the blocking probe off the calling thread because downloadFile opens a network
     * connection; any exception it throws is reported as TASK_DOWNLOAD_FAILED through the Handler.
     */
    private void startDownload() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    downloadFile(downloadInfo.url);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FAILED);
                }
            }
        }).start();
    }

    private void startDownloadForNoContentLength() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    downloadFileForNoContentLength(downloadInfo.url);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FAILED);
                }
            }
        }).start();
    }

    /**
     * Resets the offset to 0 and the start time, deletes a partial file only if it resolves inside
     * SAVE_PATH, marks the record downloading and starts a new sized probe, then returns true.
     * When storage is not mounted it marks the record failed and returns false.
     */
    public boolean restartDownload() {
        boolean ret = false;
        downloadInfo.startPosition = 0;
        downloadInfo.startTime = System.currentTimeMillis();
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mHandler.sendEmptyMessage(Constant.SD_CARD_NOT_FOUND);
            DownloadDataManager
                    .getInstance()
                    .getDownloadDatabaseTools()
                    .updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_FAILED);
            status = DOWNLOAD_STATUS_DB.STATUS_FAILED;
        } else {
            if (checkFileExistes()) {
                File file = new File(Constant.SAVE_PATH + downloadInfo.fileName);
                try {
                    if (isInside(new File(Constant.SAVE_PATH), file)) {
                        file.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            DownloadDataManager
                    .getInstance()
                    .getDownloadDatabaseTools()
                    .updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING);
            startDownload();
            status = DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING;
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing without a manager. Otherwise it pauses an unfinished task so the worker stops
     * and the record is updated, ends the worker's loop, and has the manager remove the task and
     * its temporary file. It then posts TASK_DOWNLOAD_DELETE so that startNext and the listeners
     * run on the Handler.
     */
    public void deleteDownloadTask() {
        if (downloadTaskManager != null) {
            if (status != DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
                pauseTask();
            }
            if (thread != null) {
                thread.setIsFinish(true);
            }
            downloadTaskManager.removeTask(this, true);
            mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_DELETE);
        }
    }

    /**
     * Built with the default constructor, so it uses the Looper of the thread that constructs the
     * task. The worker and probe threads post here, so the listener callbacks and status changes
     * below run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 is bytes so far, arg2 the percent (-1 when the size is unknown) and obj the
            // bytes of the last second; obj is formatted by getSizeString with "/s" appended, and
            // "0" is always passed as diff.
            case Constant.TASK_UPDATE_PROGRESS:
                percent = String.valueOf(msg.arg2) + "%";
                downloadSpeed = DownloadFileManager.getSizeString((Integer) msg.obj)
                        + "/s";
                if (listener != null) {
                    listener.updateDownloadProgress(msg.arg1, msg.arg2,
                            (Integer) msg.obj, "0");
                }
                if (frontListener != null) {
                    frontListener.updateDownloadProgress(msg.arg1, msg.arg2,
                            (Integer) msg.obj, "0");
                }
                break;
            case Constant.TASK_DOWNLOAD_START:
                if (listener != null) {
                    listener.downloadStart();
                }
                if (frontListener != null) {
                    frontListener.downloadStart();
                }
                break;
            case Constant.TASK_DOWNLOAD_RESUME:
                if (listener != null) {
                    listener.downloadResume();
                }
                if (frontListener != null) {
                    frontListener.downloadResume();
                }
                break;
            case Constant.TASK_DOWNLOAD_PAUSE:
                // Pausing, finishing, failing and deleting each ask the manager to start the next
                // queued task before the listeners are told.
                downloadTaskManager.startNext();
                if (listener != null) {
                    listener.downloadPause();
                }
                if (frontListener != null) {
                    frontListener.downloadPause();
                }
                break;
            // Clears the tablet navigation bar's download notice when a controller exists, then
            // starts the next task and notifies. A file whose suffix is "apk" is then opened
            // through an activity using the Intent from DownloadFileOpenManager, and any error
            // there is only logged.
            case Constant.TASK_DOWNLOAD_FINISH:
                //setUserDownloadNotificationStauts
                if (Browser.getBrowserApp().getController() != null && Browser.getBrowserApp().getController().getTitleBar().getNavigationBar() instanceof NavigationBarTablet) {
                    ((NavigationBarTablet)Browser.getBrowserApp().getController().getTitleBar().getNavigationBar()).setUserDownloadNotificationStauts(false);
                }
                downloadTaskManager.startNext();
                if (listener != null) {
                    listener.downloadFinish();
                }
                if (frontListener != null) {
                    frontListener.downloadFinish();
                }
                try {
                    String end = DownloadFileManager.getFileSuffixName(downloadInfo.fileName);
                    if("apk".equals(end)){
                        Intent intent = DownloadFileOpenManager.openFile(downloadInfo.fileName);
                        DownloadService.getDownloadService().startActivity(intent);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constant.TASK_DOWNLOAD_FAILED:
                // Wrapped in try because here the controller chain is not null-checked as it is in
                // the finish case.
                try {
                    //setUserDownloadNotificationStauts
                    if (Browser.getBrowserApp().getController().getTitleBar().getNavigationBar() instanceof NavigationBarTablet) {
                        ((NavigationBarTablet)Browser.getBrowserApp().getController().getTitleBar().getNavigationBar()).setUserDownloadNotificationStauts(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                downloadTaskManager.startNext();
                // Failure sets the status here on the Handler thread, after the queue has already
                // moved on.
                status = DOWNLOAD_STATUS_DB.STATUS_FAILED;
                if (listener != null) {
                    listener.downloadFail();
                }
                if (frontListener != null) {
                    frontListener.downloadFail();
                }
                break;
            case Constant.TASK_DOWNLOAD_DELETE:
                downloadTaskManager.startNext();
                if (listener != null) {
                    listener.delete();
                }
                if (frontListener != null) {
                    frontListener.delete();
                }
                break;
            // Only marks the task finished; no listener is called in this case.
            case Constant.FILE_HAS_BEEN_DELETED:
                isFinish = true;
                break;
            case Constant.SD_CARD_NOT_FOUND:
                // Shows the file name with a no-storage message, tells both listeners, and marks
                // the task finished.
                Toast.makeText(
                        DownloadService.getDownloadService(),
                      downloadInfo.fileName  + DownloadService.getDownloadService()
                        .getString(R.string.no_sdcard_content),
                        Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.sdCardNotExists();
                }
                if (frontListener != null) {
                    frontListener.sdCardNotExists();
                }
                isFinish = true;
                break;
            case Constant.SDCARD_NOT_ENOUGH:
                isFinish = true;
                break;
            default:
                break;
            }
        }
    };

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check. The
     * separator is appended so that a sibling such as /sdcard/dl2/x does not count as inside
     * /sdcard/dl.
     */
    private static boolean isInside(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Builds the path by joining SAVE_PATH and the name as strings. resumeDownload and
     * restartDownload use it, while downloads resolve the name against createFile's directory.
     */
    private boolean checkFileExistes() {
        File file = new File(Constant.SAVE_PATH + downloadInfo.fileName);
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Callback to the owner of the task queue. startNext is called whenever a task pauses,
     * finishes, fails or is deleted; removeTask is called only from deleteDownloadTask, with
     * deleteTmpFile true.
     */
    public interface IDownloadTask {
        void startNext();

        void removeTask(DownloadTask task, boolean deleteTmpFile);
    }
}
