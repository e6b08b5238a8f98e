/*
 * Keeps the Baidu player's native libraries in step with the device CPU type. checkCPU asks
 * VersionManager for the CPU type, and the answer arrives in mCpuTypeCallBack. That callback
 * compares the type with the one saved in the "cpu_sf" preferences. On a mismatch it requests a
 * download URL, and mDownloadCallBack then fetches cpu.zip on a worker thread, checks its MD5,
 * extracts it into the app files directory and saves the new type. The callbacks and the worker
 * share mCurrentCpuType and the static flags isLatestCpuSo and lastUnzipOk, so a CPU-type callback
 * must happen before any download.
 */
package com.android.letv.browser.liveTV;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.Browser;
import com.android.letv.browser.videoplayer.util.Md5Util;
import com.baidu.cyberplayer.utils.VersionManager;
import com.baidu.cyberplayer.utils.VersionManager.CPU_TYPE;
import com.baidu.cyberplayer.utils.VersionManager.RequestCpuTypeAndFeatureCallback;
import com.baidu.cyberplayer.utils.VersionManager.RequestDownloadUrlForCurrentVersionCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BaiduCpuSoChecker {
    /**
     * Created lazily by getInstance and returned on every later call.
     */
    private static BaiduCpuSoChecker baiduCpuSoChecker;
    private static final String CPUSharedPreferencesName = "cpu_sf";
    private static final String CURRENT_CPU_NAME = "s";
    /**
     * Read through isLatestCpuSo(). It is written from the CPU-type callback and from the download
     * thread, and is true only after a matching saved type or a finished download and extraction.
     */
    static boolean isLatestCpuSo = false;
    /**
     * unzipFile sets this to false at its start and to true only once every entry has been
     * extracted; the download thread reads it right after the call.
     */
    private static boolean lastUnzipOk = false;
    /**
     * Set by the CPU-type callback; downloadCPUSO and the save after extraction both read it.
     */
    CPU_TYPE mCurrentCpuType;
    private RequestCpuTypeAndFeatureCallback mCpuTypeCallBack = new RequestCpuTypeAndFeatureCallback() {
        @Override
        public void onComplete(CPU_TYPE cpu_type, int status) {
            BaiduCpuSoChecker.this.mCurrentCpuType = cpu_type;
            // Until some type has been saved, the comparison is against the default
            // CURRENT_CPU_NAME.
            if (getCurrentCpuTye().equals(cpu_type.name())) {
                BaiduCpuSoChecker.isLatestCpuSo = true;
            } else {
                BaiduCpuSoChecker.isLatestCpuSo = false;
                // isLatestCpuSo stays false until the download thread finishes successfully.
                BaiduCpuSoChecker.this.downloadCPUSO();
            }
        }
    };
    private RequestDownloadUrlForCurrentVersionCallback mDownloadCallBack = new RequestDownloadUrlForCurrentVersionCallback() {
        @Override
        public void onComplete(final String url, int status) {
            // Download and extraction block, so they run on their own thread and report only
            // through isLatestCpuSo.
            new Thread() {
                @Override
                public void run() {
                    if (downloadFile("cpu.zip", url)) {
                        // The archive is extracted into the same files directory it was saved to;
                        // unzipFile deletes it only when extraction succeeds.
                        unzipFile(Browser.getBrowserApp().getFilesDir().getAbsolutePath(), new File(Browser.getBrowserApp().getFilesDir().getAbsolutePath() + "/cpu.zip"));
                        if (BaiduCpuSoChecker.lastUnzipOk) {
                            // The type is saved only after a good extraction, so a failed attempt
                            // leaves the old type and the next checkCPU tries again.
                            saveCurrentCpuType(BaiduCpuSoChecker.this.mCurrentCpuType.name());
                            BaiduCpuSoChecker.isLatestCpuSo = true;
                            return;
                        }
                    }
                    // Reached when the download fails, the MD5 differs, or extraction fails.
                    BaiduCpuSoChecker.isLatestCpuSo = false;
                }
            }.start();
        }
    };

    public static BaiduCpuSoChecker getInstance() {
        if (baiduCpuSoChecker == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (BaiduCpuSoChecker.class) {
                if (baiduCpuSoChecker == null) {
                    baiduCpuSoChecker = new BaiduCpuSoChecker();
                }
            }
        }
        return baiduCpuSoChecker;
    }

    public void checkCPU() {
        // 5000 is the request timeout handed to VersionManager; the result comes back through
        // mCpuTypeCallBack.
        VersionManager.getInstance().getCurrentSystemCpuTypeAndFeature(5000, BaiduPlayerConfigure.AK, BaiduPlayerConfigure.SK, this.mCpuTypeCallBack);
    }

    final void downloadCPUSO() {
        // Uses the type stored by the CPU-type callback, so checkCPU's callback must have run
        // first.
        VersionManager.getInstance().getDownloadUrlForCurrentVersion(5000, this.mCurrentCpuType, BaiduPlayerConfigure.AK, BaiduPlayerConfigure.SK, this.mDownloadCallBack);
    }

    final String getCurrentCpuTye() {
        return Browser.getBrowserApp().getSharedPreferences(CPUSharedPreferencesName, Context.MODE_PRIVATE).getString("cpu_type", CURRENT_CPU_NAME);
    }

    final void saveCurrentCpuType(String cpuType) {
        SharedPreferences.Editor editor = Browser.getBrowserApp().getSharedPreferences(CPUSharedPreferencesName, Context.MODE_PRIVATE).edit();
        editor.putString("cpu_type", cpuType);
        // commit writes synchronously; it is called from the download thread.
        editor.commit();
    }

    public boolean isLatestCpuSo() {
        return isLatestCpuSo;
    }

    /**
     * Returns true only for an HTTP 200 response whose body was fully written to the files
     * directory and whose MD5 equals the Content-MD5 header. Null arguments or any exception give
     * false.
     */
    public boolean downloadFile(String fileName, String url) {
        boolean result = false;
        if (!(fileName == null || url == null)) {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Only the connect timeout is set (3 s); reads use the connection default.
                conn.setConnectTimeout(3000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == 200) {
                    // If the header is missing, md5 is null, the later equals throws, and the
                    // catch leaves result false.
                    String md5 = conn.getHeaderField("Content-MD5");
                    String parentPath = Browser.getBrowserApp().getFilesDir().getAbsolutePath();
                    is = conn.getInputStream();
                    File parentFile = new File(parentPath);
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    File file = new File(parentPath + "/" + fileName);
                    // Either way the download is written to a freshly created empty file.
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    } else {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    while (true) {
                        int numread = is.read(buf, 0, buf.length);
                        if (numread == -1) {
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }
                    // Streams are closed before hashing so the whole file is on disk; closing them
                    // again in finally does no harm.
                    is.close();
                    fos.close();
                    // The download only counts if it matches the MD5 sent by the server
                    if (md5.equals(Md5Util.computeMd5(file))) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(is);
                closeQuietly(fos);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Writes each entry under outPathString and reports success through lastUnzipOk instead of a
     * return value.
     */
    public static void unzipFile(String outPathString, File zipFile) {
        // Reset first so a true left by an earlier call is never read as this call's result.
        lastUnzipOk = false;
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = inZip.getNextEntry();
            File unzipFile = new File(outPathString);
            while (zipEntry != null) {
                String szName = zipEntry.getName();
                File file = new File(unzipFile, szName);
                // An entry whose canonical path falls outside the output directory aborts the
                // whole extraction with an IOException, leaving lastUnzipOk false.
                if (!file.getCanonicalPath().startsWith(unzipFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry: " + szName);
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[10240];
                while (true) {
                    int len = inZip.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
                zipEntry = inZip.getNextEntry();
            }
            inZip.close();
            // The archive is deleted only after every entry was written; on failure it stays on
            // disk.
            zipFile.delete();
            lastUnzipOk = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            closeQuietly(inZip);
        }
    }

    /**
     * Close failures are ignored so cleanup in finally cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Unlike unzipFile, this throws IOException to the caller and handles directory entries by
     * creating them.
     */
    public static void unzip(String zipFileString, String outPathString) throws IOException {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        int count = 0;
        while (true) {
            ZipEntry zipEntry = inZip.getNextEntry();
            if (zipEntry == null) {
                break;
            }
            File file;
            String szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory entry names end in a separator, which is stripped before mkdirs.
                file = new File(outPathString + File.separator + szName.substring(0, szName.length() - 1));
                file.mkdirs();
                if (count == 0) {
                    file.toString();
                }
                count++;
            } else {
                file = new File(outPathString + File.separator + szName);
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = inZip.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }
}
