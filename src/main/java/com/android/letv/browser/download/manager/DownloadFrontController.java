/*
 * Ties a layout of the front screen to the download manager. On construction it registers itself
 * as the manager's only IDownloadManager listener, replacing any earlier one. It then collects the
 * tasks already downloading, shows the layout when unfinished tasks exist, and starts a
 * three-second timer whose job only logs. Each task the manager starts afterwards is added to its
 * list, and the task's file name is written into the download_file_name text view.
 */
package com.android.letv.browser.download.manager;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;

import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadFrontController implements DownLoadManager.IDownloadManager {
    private DownLoadManager downLoadManager;
    private RelativeLayout frontLayout;
    private Vector<DownloadTask> downloadingTasks;

    /**
     * A scheduler separate from the manager's own one-second timer.
     */
    ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);

    public DownloadFrontController(RelativeLayout frontLayout) {
        this.frontLayout = frontLayout;
        this.downLoadManager = DownLoadManager.getInstance();
        downLoadManager.setListener(this);
        initData();
    }

    private void initData() {    	
    	Log.e("AndroidRuntime" ,"initData");
        // getAllTasks also drops finished tasks from the manager's list as a side effect.
        Vector<DownloadTask> tasks = downLoadManager.getAllTasks();
        this.downloadingTasks = new Vector<DownloadTask>();
        if (tasks != null && tasks.size() > 0) {
            frontLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).status == DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING) {
                    downloadingTasks.add(tasks.get(i));
                }
            }
        }
        startChangeShow();
    }

    @Override
    public void downloadTaskAdded(DownloadTask task) {
        // The null check guards against a callback arriving before initData has created the list.
        if (downloadingTasks != null) {
            Log.e("AndroidRuntime" ,"downloadTaskAdded"  + task.downloadInfo.fileName);
            downloadingTasks.add(task);
            ((TextView) frontLayout
                    .findViewById(R.id.download_file_name))
                    .setText(task.downloadInfo.fileName);
        }
    }
    

    public void startChangeShow() {
    	 Log.e("AndroidRuntime" ,"startChangeShow()");
    	 exec.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							Log.e("AndroidRuntime" ,"run()");
						}
					},
					3000, 3000, TimeUnit.MILLISECONDS);		
	    	
    }
}
