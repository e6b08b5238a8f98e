/*
 * A plain holder for one download's fields, matching one database record. DownLoadManager reads
 * and sets its fields directly, and status holds a DOWNLOAD_STATUS_DB value.
 */
package com.android.letv.browser.download.manager;

/**
 * 声明一次下载任务需要的所有的基本信息，此类对应于从数据库读取一条下载记录的所有信息
 * 
 */
public class DownloadInfo {

    public int startPosition; // 文件的开始位置，即断开时下载的文件的长度

    /**
     * As an int, this holds sizes only up to Integer.MAX_VALUE bytes.
     */
    public int contentLength; // 文件总大小

    public long startTime; // 下载开始时间

    public long finishTime; // 下载结束时间

    public String url;

    public String fileName; // (Content-Disposition)

    public String mimetype; // (Content-Type)

    public String folderName; // 下载文件存放到文件夹的名字/类别

    public String userAgent;
    
    public String contentDisposition; // (Content-Disposition)
    
    public int status; // 下载状态
}
