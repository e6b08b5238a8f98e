/*
 * Downloads one URL into an already opened RandomAccessFile on its own thread, and reports start,
 * resume, progress, finish, pause and failure to a Handler as Constant message codes. run first
 * probes the content length. With a positive length it requests a byte range from the stored start
 * position and reads in fixed-size chunks; otherwise it streams to end of stream and reports no
 * percentage. A one-thread scheduled executor sends progress once a second, sharing downLength and
 * a synchronized per-second byte counter with the download loop. Other threads call stopThread,
 * resumeThread and setIsFinish to flip the volatile stop and finish flags that steer the loop.
 */
package com.android.letv.browser.download.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.letv.browser.R;
import com.android.letv.browser.download.DownloadToast;
import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.database.DownloadDataManager;
import com.android.letv.browser.download.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThread extends Thread {
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT       = 30000;

    private DownloadTask downloadTask;
    private DownloadInfo downloadInfo;
    private RandomAccessFile saveFile;
    private Handler mHandler;
    /**
     * Pauses the download loop without ending it; volatile because the caller's thread sets it
     * while the download thread and progress timer read it.
     */
    private volatile boolean stop               = false;
    /**
     * Ends the download loop and silences the progress timer; set at the end of run, on failure,
     * or from outside through setIsFinish.
     */
    private volatile boolean finish             = false;
    /**
     * Bytes received in this run only, not counting the resume offset; set to -1 after a failure
     * in the ranged path.
     */
    private int downLength;
    /**
     * Offset this run started from; added to downLength to get the position in the whole file for
     * progress and the completion check.
     */
    private int originalStartPosition;
    public long lastCurrentTimeMillis;
    public long downloadInterval;
    /**
     * Bytes written since the last progress tick; read and reset together by
     * getOneSecondDownloadSize to give a per-second rate.
     */
    private int oneSecondDownloadSize         = 0;
    /**
     * Single-thread scheduler that drives the progress timer; shut down at the end of either
     * download path, on success or failure.
     */
    ScheduledThreadPoolExecutor exec          = new ScheduledThreadPoolExecutor(1);

    public DownloadThread(DownloadTask downloadTask,
            DownloadInfo downloadInfo, RandomAccessFile savefile,
            Handler mHandler) {
        super();
        this.downloadTask = downloadTask;
        this.downloadInfo = downloadInfo;
        this.saveFile = savefile;
        this.mHandler = mHandler;
    }

    public void run() {
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            // This connection only reads Content-Length, which is -1 when the server does not send
            // it and so selects the streaming branch. On an exception contentLength keeps its
            // earlier value.
            connection  = (HttpURLConnection) new URL(downloadInfo.url).openConnection();
            downloadInfo.contentLength = connection.getContentLength();
            connection.disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // A known positive length allows a resumable ranged download; an unknown length, or a URL
        // containing the listed host, takes the plain streaming branch.
        if (downloadInfo.contentLength > 0 && !downloadInfo.url.contains("topit.me")) {
            try {
                connection = (HttpURLConnection) new URL(downloadInfo.url).openConnection();
                originalStartPosition = downloadInfo.startPosition;
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                // Open-ended range from the saved offset; a startPosition of 5000 sends
                // bytes=5000- .
                connection.setRequestProperty("Range", "bytes=" + downloadInfo.startPosition + "-");
                // getResponseCode sends the request. A 200 rather than 206 means the server
                // ignored the range and is sending the whole file, so the offsets reset and
                // writing restarts at the file's first byte.
                if (downloadInfo.startPosition != 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    downloadInfo.startPosition = 0;
                    originalStartPosition = 0;
                    saveFile.seek(0);
                }

                is = connection.getInputStream();

                if (downloadTask.getIDownloadListener() != null) {
                    mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_START);
                    // RESUME follows START only when this run continues from a non-zero offset.
                    if (downloadInfo.startPosition != 0) {
                        mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_RESUME);
                    }
                }
                // report progress every second
                exec.scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        if (!stop && ! finish) {
                            Message message = mHandler.obtainMessage();
                            message.arg1 = downLength + originalStartPosition;
                            downloadTask.downloadSize = downLength + originalStartPosition;
                            message.arg2 = (int) ((float) (downLength + originalStartPosition)
                                    / (float)downloadInfo.contentLength * 100);
                            message.what = Constant.TASK_UPDATE_PROGRESS;
                            message.obj = getOneSecondDownloadSize();
                            mHandler.sendMessage(message);
                        }
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS);

                int len;
                // Length of this response, which for a 206 reply covers only the remaining range,
                // so the loop below counts just this run's bytes.
                int fileLen = connection.getContentLength();
                byte[] data;
                // The buffer is capped at 4096 bytes; a smaller body gets a buffer of exactly its
                // size, so the first read asks only for what exists.
                if (fileLen > 4096) {
                    data = new byte[4096];
                    len = 4096;
                } else {
                    data = new byte[fileLen];
                    len = fileLen;
                }

                // While stop is set the loop does no reads, holding its place until resumeThread
                // clears the flag or finish is set.
                while (downLength < fileLen && !finish) {
                    if (!stop) {
                        // readFixedLength either fills the whole request or returns -1 when the
                        // stream ends early, and that early end is raised as an IOException.
                        len = readFixedLength(is, data, 0, len);
                        if (len == -1) {
                            throw new IOException();
                        } else {
                            downLength += len;
                            addOneSecondDownloadSize(len);
                            saveFile.write(data, 0, len);
                            // Advancing startPosition with each write lets a later restart resume
                            // from the last byte written.
                            downloadInfo.startPosition += len;
                            // Shrinks the final read to what is left: fileLen 10000 after two
                            // 4096-byte chunks leaves 1808, so the next read asks for 1808.
                            int differ = fileLen - downLength;
                            if (differ < len) {
                                len = differ;
                            }
                        }
                    }
                }

                // Completion is measured against the probed total length by adding the resume
                // offset to this run's bytes.
                if (downLength + originalStartPosition >= downloadInfo.contentLength) {
                    downloadInfo.finishTime = System.currentTimeMillis();
                    downloadInfo.status = DOWNLOAD_STATUS_DB.STATUS_SUCCESS;
                    downloadTask.status = DOWNLOAD_STATUS_DB.STATUS_SUCCESS;
                    DownloadDataManager.getInstance().getDownloadDatabaseTools().updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_SUCCESS);
                    mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FINISH);
                    // The toast is posted to the handler so it is built on the handler's thread;
                    // any exception while building it is caught and printed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Toast.makeText(
                                        DownloadService.getDownloadService(),
                                        downloadInfo.fileName
                                                + DownloadService
                                                        .getDownloadService()
                                                        .getString(
                                                                R.string.download_finish),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        });
                    // Only a successful ranged download triggers a media scan of the saved file.
                    notifyFileSystemChanged(DownloadService.getDownloadService(), downloadInfo.fileName);
                }
                // The timer is shut down before the stream and file close, so no further periodic
                // ticks are scheduled.
                exec.shutdown();
                saveFile.close();
                is.close();
                connection.disconnect();
                finish = true;
                downloadTask.isFinish = true;
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
                exec.shutdown();
                closeResources(is, connection);
                // A downLength of -1 lets getDownLength callers see that this run failed.
                downLength = -1;
                finish = true;
                downloadTask.isFinish = false;
                if (downloadTask.getIDownloadListener() != null) {
                }
                mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FAILED);
                mHandler.post(new Runnable() {
                    public void run() {
                        try {
                        DownloadToast mDownloadToast = new DownloadToast(DownloadService.getDownloadService());
                        mDownloadToast.setImage(R.drawable.ic_browser_faileddownload);
                        mDownloadToast.setDuration(0);
                        mDownloadToast.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The failed status is stored after the failure message and toast have been
                // queued.
                DownloadDataManager.getInstance().getDownloadDatabaseTools().updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_FAILED);
            }
        } else {
            // Streaming path: no Range header is sent, so the body always arrives from its first
            // byte whatever startPosition holds. Identity encoding asks the server not to compress
            // the body.
            try {
                connection = (HttpURLConnection) new URL(downloadInfo.url).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/30.0.696.34 Safari/534.24");

                is = connection.getInputStream();

                int len;
                byte[] data = new byte[4096];
                if (downloadTask.getIDownloadListener() != null) {
                    mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_START);
                }
                // report progress every second
                exec.scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        if (!stop && ! finish) {
                            Message message = mHandler.obtainMessage();
                            message.arg1 = downLength;
                            // An arg2 of -1 marks the percentage as unknown, since no total length
                            // is known.
                            message.arg2 = -1;
                            message.what = Constant.TASK_UPDATE_PROGRESS;
                            message.obj = getOneSecondDownloadSize();
                            mHandler.sendMessage(message);
                        }
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS);

                // Unlike the ranged path, stop is tested before each read, so setting it ends this
                // loop.
                while (!stop && (len = is.read(data)) != -1 && !finish) {
                    if (!stop) {
                        downLength += len;
                        addOneSecondDownloadSize(len);
                        saveFile.write(data, 0, len);
                    }
                }

                // Success is recorded only when the loop ended without stop; the byte count
                // becomes the content length, and startPosition is set equal to it so the record
                // reads as complete.
                if (!stop) {
                    downloadInfo.finishTime = System.currentTimeMillis();
                    downloadInfo.status = DOWNLOAD_STATUS_DB.STATUS_SUCCESS;
                    downloadTask.status = DOWNLOAD_STATUS_DB.STATUS_SUCCESS;
                    mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FINISH);
                    downloadInfo.contentLength = downLength;
                    downloadInfo.startPosition = downloadInfo.contentLength;
                    DownloadDataManager.getInstance().getDownloadDatabaseTools().updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_SUCCESS);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DownloadService.getDownloadService(), downloadInfo.fileName + DownloadService.getDownloadService().getString(R.string.download_finish), Toast.LENGTH_SHORT).show();
                            }
                        });
                }
                exec.shutdown();
                saveFile.close();
                is.close();
                finish = true;
                downloadTask.isFinish = true;
                connection.disconnect();
                this.interrupt();
            } catch (Exception e) {
                exec.shutdown();
                closeResources(is, connection);
                mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_FAILED);
                DownloadDataManager.getInstance().getDownloadDatabaseTools().updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_FAILED);
                finish = true;
                downloadTask.isFinish = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * With a known length the stored status stays DOWNLOADING so a later run can resume, and PAUSE
     * is sent; with an unknown length the record is marked FAILED.
     */
    public void stopThread() {
        this.stop = true;
        if (downloadInfo.contentLength > 0){
            DownloadDataManager.getInstance().getDownloadDatabaseTools().updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING);
            if (downloadTask.getIDownloadListener() != null) {
                mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_PAUSE);
            }
        } else {
            DownloadDataManager.getInstance().getDownloadDatabaseTools().updateDownloadStatus(downloadInfo, DOWNLOAD_STATUS_DB.STATUS_FAILED);
        }
    }

    /**
     * Clears the pause flag so the ranged loop reads again; RESUME is sent only when the saved
     * offset is non-zero.
     */
    public void resumeThread() {
        this.stop = false;
        if (downloadInfo.startPosition != 0) {
            mHandler.sendEmptyMessage(Constant.TASK_DOWNLOAD_RESUME);
        }
    }

    public boolean isFinish(){
        return finish;
    }

    /**
     * Lets a caller end the download loop from outside, since the loop checks finish on each pass.
     */
    public void setIsFinish(boolean isFinish){
        finish = isFinish;
    }

    /**
     * Bytes received in the current run, or -1 after a failure in the ranged path.
     */
    public long getDownLength() {
        return downLength;
    }

    /**
     * InputStream.read may return fewer bytes than asked, so this repeats until len bytes arrive.
     * It returns len on success, or -1 if the stream ends first, in which case the partial count
     * is dropped.
     */
    private int readFixedLength (InputStream in, byte[] data, int off, int len) throws IOException {
            int size,length = 0;
            do {
                size = in.read(data, off + length , len - length);
                if (size == -1) {
                    break;
                } else {
                    length += size;
                }
            } while (length < len);
            return size == -1 ? -1 : length ;
    }

    /**
     * Synchronized with getOneSecondDownloadSize, so an increment from the download thread cannot
     * be lost while the timer reads and resets the counter.
     */
    private synchronized void addOneSecondDownloadSize(int len) {
        oneSecondDownloadSize += len;
    }

    /**
     * Each resource is closed in its own step, so a failure closing the stream still lets the file
     * close and the connection disconnect.
     */
    private void closeResources(InputStream in, HttpURLConnection conn) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            saveFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Return and reset happen in one synchronized step; the return value is taken before finally
     * runs, so three 4096-byte writes since the last tick return 12288 and the next count starts
     * at 0.
     */
    private synchronized int getOneSecondDownloadSize() {
        try {
            return oneSecondDownloadSize;
        } finally {
            oneSecondDownloadSize = 0;
        }
    }

    /**
     * Resolves the name under SAVE_PATH. A directory gets a MEDIA_MOUNTED broadcast addressed to
     * the media provider's scanner receiver; a file gets a single-file scan request. A null name
     * sends nothing.
     */
    public static void notifyFileSystemChanged(Context ctx, String fileUri) {

        if (fileUri != null) {
            File f = new File(Constant.SAVE_PATH + fileUri);
            Intent intent = null;

            if (f.isDirectory()) {  
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(f));
                intent.putExtra("system-send", true);
                Log.d("FileUtil", "notifyFileSystemChanged directory changed, send broadcast:" + intent.toString());
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(f));
                Log.d("FileUtil", "notifyFileSystemChanged file changed, send broadcast:" + intent.toString());
            }

            if (intent != null) {
                ctx.sendBroadcast(intent);
            }
        }
    }
}
