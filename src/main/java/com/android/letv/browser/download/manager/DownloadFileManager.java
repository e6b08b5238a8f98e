/*
 * Works with the files under Constant.SAVE_PATH. It lists them, works out a suffix and a category
 * for a download, creates the folder, chooses a name that does not clash with an existing file,
 * checks and deletes files, and formats byte counts for display. Most members are static; the two
 * instance methods only list the folder or look up one name. Lookups by name go through
 * resolveInSavePath, which returns null for a name whose canonical path lies outside the save
 * folder. containsFile, deleteFile and deleteFileMain therefore act only inside that folder.
 */
package com.android.letv.browser.download.manager;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件管理类，可以进行删除，查找等操作
 * 
 */
public class DownloadFileManager {

    /**
     * unit for kilo byte
     */
    public static final long kB = 8 * 1024;
    /**
     * unit for mega byte
     */
    public static final long mB = 8 * 1024 * 1024;

    /**
     * unit for giga byte
     */
    public static final long gB = mB * 1024;
    /**
     * unit for kilo bit
     */
    public static final long kb = 1024;
    /**
     * unit for mega bit
     */
    public static final long mb = 1024 * 1024;
    /**
     * unit for giga bit
     */
    public static final long gb = 1024 * 1024 * 1024;

    private DownloadFileManager() {

    }

    private static DownloadFileManager instance = null;

    /**
     * 获得唯一的 instance 对象
     * 
     * @return Instance 对象
     */
    public static DownloadFileManager getInstance() {
        if (instance == null) {
            // The lock is the DownLoadManager class object, the same one
            // DownLoadManager.getInstance locks on.
            synchronized (DownLoadManager.class) {
                if (instance == null) {
                    instance = new DownloadFileManager();
                }
            }
        }
        return instance;
    }

    public List<File> getDownloadListFiles() {
        File ifaceTVBrowserDownloadPathFile = new File(Constant.SAVE_PATH);
        File[] ifaceTVBrowserDownloadFiles = ifaceTVBrowserDownloadPathFile
                .listFiles();
        List<File> fileList = new ArrayList<File>();
        if (ifaceTVBrowserDownloadFiles != null
                && ifaceTVBrowserDownloadFiles.length > 0) {

            for (int i = 0; i < ifaceTVBrowserDownloadFiles.length; i++) {

                if (ifaceTVBrowserDownloadFiles[i].isFile()) {
                    fileList.add(ifaceTVBrowserDownloadFiles[i]);
                }

            }
        }
        return fileList;
    }

    public Vector<DownloadInfo> getDownloadInfoFiles() {
        File ifaceTVBrowserDownloadPathFile = new File(Constant.SAVE_PATH);
        File[] ifaceTVBrowserDownloadFiles = ifaceTVBrowserDownloadPathFile
                .listFiles();
        Vector<DownloadInfo> fileList = new Vector<DownloadInfo>();
        if (ifaceTVBrowserDownloadFiles != null
                && ifaceTVBrowserDownloadFiles.length > 0) {
            for (int i = 0; i < ifaceTVBrowserDownloadFiles.length; i++) {
                if (ifaceTVBrowserDownloadFiles[i].isFile()) {
                    // Only fileName is filled in. Every other field keeps its Java default, such
                    // as 0 or null.
                    DownloadInfo item = new DownloadInfo();
                    item.fileName = ifaceTVBrowserDownloadFiles[i].getName();
                    fileList.add(item);
                }
            }
        }
        return fileList;
    }

    /**
     * @param conn
     * @param url
     * @return suffix name taken from the url, or from the filename in the
     *         Content-Disposition header
     */
    public static String getFileSuffixName(HttpURLConnection conn, String url) {
        String suffixName = "";

        // The suffix keeps its dot. For example, a URL ending in /video/clip.mp4 gives .mp4.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        if (lastSegment != null && lastSegment.contains(Constant.SPLIT_D)) {
            suffixName = lastSegment.substring(lastSegment
                    .lastIndexOf(Constant.SPLIT_D));
        }

        if (suffixName == null || "".equals(suffixName.trim())) {
            for (int i = 0;; i++) {
                // Header indexes are read in order until getHeaderField returns null, which marks
                // the end of the headers.
                String mine = conn.getHeaderField(i);
                if (mine == null)
                    break;
                if ("content-disposition".equals(conn.getHeaderFieldKey(i)
                        .toLowerCase())) {
                    // The whole lower-cased text after filename= is returned as it stands. For
                    // example, attachment; filename="Report.PDF" gives "report.pdf", quotes
                    // included.
                    Matcher m = Pattern.compile(".*filename=(.*)").matcher(
                            mine.toLowerCase());
                    if (m.find()) {
                        suffixName = m.group(1);
                        return suffixName;
                    }
                }
            }

            // Used when neither the URL nor a Content-Disposition header gives a suffix.
            suffixName = ".tmp";
        }
        return suffixName;
    }

    public static String getFileSuffixName(String fileName) {
        // The suffix comes without its dot. For example, a.tar.gz gives gz. A name with no dot
        // gives the whole name, because lastIndexOf returns -1 and adding one gives 0.
        return fileName.substring(fileName.lastIndexOf(Constant.SPLIT_D) + 1);
    }

    public static int getFileSort(String fileSuffixName) {
        // Matching is exact and case-sensitive, so MP3 or Mp4 falls through to SORT_UNKNOWN.
        if (fileSuffixName.equals("m4a") || fileSuffixName.equals("mp3")
                || fileSuffixName.equals("mid") || fileSuffixName.equals("xmf")
                || fileSuffixName.equals("ogg") || fileSuffixName.equals("wav")) {
            return Constant.SORT_MUSIC;
        } else if (fileSuffixName.equals("3gp") || fileSuffixName.equals("mp4")) {
            return Constant.SORT_VIDEO;
        } else if (fileSuffixName.equals("jpg") || fileSuffixName.equals("gif")
                || fileSuffixName.equals("png")
                || fileSuffixName.equals("jpeg") || fileSuffixName.equals("bmp")) {
            return Constant.SORT_PICTURE;
        } else if (fileSuffixName.equals("apk")) {
            return Constant.SORT_APK;
        } else if (fileSuffixName.equals("ppt") || fileSuffixName.equals("xls")
                || fileSuffixName.equals("doc") || fileSuffixName.equals("pdf")
                || fileSuffixName.equals("chm") || fileSuffixName.equals("txt")) {
            return Constant.SORT_FILE;
        }
        return Constant.SORT_UNKNOWN;
    }

    /**
     * 创建文件存放路径
     * @return 文件路径
     */
    public static File createFile() {
        String path;
        File file = null;
        // Returns null when external storage is not mounted. mkdir creates only the last folder
        // level and its result is not checked.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 如果SD卡存在
            path = Constant.SAVE_PATH;
            file = new File(path);
            if (!file.exists()) {
                // 如果不存在则新建
                file.mkdir();
            }
        }

        return file;
    }

    /**
     * @param commingFileName
     * @param path
     * @return
     * used to change file name when file name already exist
     */
    public static String getFileName(String commingFileName, String path) {
        // 只保留文件名本身，去掉其中的目录部分
        commingFileName = new File(commingFileName).getName();

        // 返回的新文件名
        String newFileName = "";

        // 文件的后缀 ，有些文件没有后缀
        String suffixName = "";

        // 利用途径拼接传过来的文件
        File originalFile = new File(path + commingFileName);

        // 删除了文件后缀后的文件名
        String commingFileNameNoSuffix = "";

        // The suffix is taken from the last dot and keeps the dot, so a.b.txt gives .txt and the
        // stem a.b.
        if (commingFileName.contains(Constant.SPLIT_D)) {
            suffixName = commingFileName.substring(commingFileName
                    .lastIndexOf(Constant.SPLIT_D));
        }

        commingFileNameNoSuffix = commingFileName.substring(0,
                commingFileName.length() - suffixName.length());

        // 如果文件存在的情况下
        if (originalFile.exists()) {

            // 判断文件有后缀名的情况
            if (!"".equals(suffixName)) {

                // 判断文件名不重复的标志
                boolean isRightFileName = true;

                // 文件名后加上的数字符号
                int tailNumber = 1;
                // Numbers are tried from 1 upward until a free name is found. For example, if
                // a.txt and a-1.txt exist, the result is a-2.txt. The path must end with a
                // separator, as SAVE_PATH does, because it is joined to the name by plain
                // concatenation.
                while (isRightFileName) {
                    File avoidRepeatFile = new File(path
                            + commingFileNameNoSuffix + Constant.SPLIT_N
                            + String.valueOf(tailNumber) + suffixName);
                    if (!avoidRepeatFile.exists()) {

                        // 该文件不存在的时候就跳出循环
                        isRightFileName = false;
                        newFileName = commingFileNameNoSuffix + Constant.SPLIT_N
                                + String.valueOf(tailNumber) + suffixName;

                    } else {
                        ++tailNumber;
                    }
                }

            } else {
                // 判断文件名不重复的标志
                boolean isRightFileName = true;

                // 文件名后加上的数字符号
                int tailNumber = 1;
                // The same numbering is used for names without a suffix, so readme becomes
                // readme-1. Only the new name is returned, not the full path.
                while (isRightFileName) {
                    File avoidRepeatFile = new File(path
                            + commingFileNameNoSuffix + Constant.SPLIT_N
                            + String.valueOf(tailNumber));
                    if (!avoidRepeatFile.exists()) {
                        // 该文件不存在的时候就跳出循环
                        isRightFileName = false;
                        newFileName = commingFileNameNoSuffix + Constant.SPLIT_N
                                + String.valueOf(tailNumber);
                    } else {
                        ++tailNumber;
                    }
                }
            }
        } else {
            newFileName = commingFileName;
        }

        return newFileName;
    }

    private static File resolveInSavePath(String fileName) {
        File base = new File(Constant.SAVE_PATH);
        File file = new File(base, fileName);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            // Both paths are canonical, so .. segments and links are resolved before the
            // comparison. The trailing separator stops a sibling folder whose name merely starts
            // with the save folder's name from matching.
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            // 无法解析的路径视为不存在
        }
        return null;
    }

    public boolean containsFile(String fileName) {
        boolean isFileExist = false;
        File currentFile = resolveInSavePath(fileName);
        if (currentFile != null && currentFile.exists()) {
            isFileExist = true;
        }

        return isFileExist;

    }

    /**
     * 在后台线程中删除文件
     */
    public static boolean deleteFile(final String fileName) {
        // The delete runs on a new thread, and the method returns true at once, before the file is
        // touched and whatever the outcome.
        new Thread(new Runnable() {
            public void run() {
                File currentFile = resolveInSavePath(fileName);
                if (currentFile != null && currentFile.exists()) {
                    currentFile.delete();
                }
            }
        }).start();

        return true;
    }

    /**
     * Deletes on the calling thread. Returns true when the file existed before the delete call.
     */
    public static boolean deleteFileMain(final String fileName) {
        boolean isFileExist = false;
        File currentFile = resolveInSavePath(fileName);
        if (currentFile != null && currentFile.exists()) {
            currentFile.delete();
            isFileExist = true;
        }

        return isFileExist;
    }

    /**
     * divide byte size into megabyte,kilobyte,byte gigabyte.
     * 
     * @param size
     *            in bytes
     * @return formatted size
     */
    public static String getSizeString(long size) {

        // size is in bytes. Values over 100 lose the decimal: 2048 gives "2.0 KB" and 204800
        // gives "200 KB". Below 1024 the bytes are shown as they are, so 800 gives "800 B".
        String formatString;
        if (size >= gb) {
            // String.format uses the default locale, so some locales show a comma as the decimal
            // mark. For example, 1610612736 bytes gives 1.5 GB.
            formatString = String.format("%.1f GB", (float) size
                    / (float) (gb));
        } else if (size >= mb) {
            float f = (float) size / (float) (mb);
            formatString = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / (float) (kb);
            formatString = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            formatString = String.format("%d B", size);
        return formatString;
    }

}
