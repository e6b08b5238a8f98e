/*
 * Offers an app update in a dialog that cannot be cancelled, downloads the package on a background
 * thread into a "download" directory from FileUtils, and then starts the system installer on it.
 * When updateFlag is 1 the update is forced: declining or quitting finishes the hosting Activity,
 * so context must then be an Activity. The worker thread makes every progress-dialog change by
 * posting to handler, which is built on the constructing thread, so the constructor has to run on
 * the UI thread. Call updateApp to ask the user, or call downloadApk directly to skip the prompt.
 */
package com.android.letv.browser.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	
	/**
	 * Byte count at the last progress update, written by the download thread and read by posted
	 * runnables when they run, so a runnable may show a later count than the one that triggered
	 * it.
	 */
	private int noticeCount = 0;
	/**
	 * 1 means a forced update; any other value allows the user to decline.
	 */
	private int updateFlag = 0;
	
	private Context context;
	private Handler handler;
	private File apkFile;
	/**
	 * Content length from the server, used both as the bar's maximum and for the tenth-step
	 * threshold; HttpURLConnection reports -1 when the length is unknown.
	 */
	private int apkLength;
	private File loadFile;
	private String downloadUrl;
	private ProgressDialog progressDialog;

	public UpdateManager(Context context, String downloadUrl, int updateFlag) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		// A Handler with no Looper argument binds to the current thread, so posted dialog work
		// runs on the thread that built this object.
		handler = new Handler();
		this.updateFlag = updateFlag;
	}
	
	/**
	 * 宣告更新 
	 */
	public void updateApp(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(updateFlag == 1){
			builder.setTitle("重要更新").setMessage("检测到松果新版本，若不更新您将无法使用。是否更新？");
		}else{
			builder.setTitle("软件更新").setMessage("检测到松果新版本，是否更新？");
		}
		builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});		
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(updateFlag == 1){
					((Activity) context).finish();
				}
			}
		});
		AlertDialog updateDialog = builder.create();
		// Not cancellable, so the back key cannot close the prompt without one of the two choices.
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * 下载更新apk
	 */
	public void downloadApk() {
		new Thread(new Runnable(){			
			public void run() {				
				// When external storage is not mounted, nothing is downloaded and no dialog is
				// shown.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					loadFile = FileUtils.getSdcardDir(context, "download");
					// Fixed file name, truncated on each download because the stream is opened
					// with append set to false.
					apkFile = new File(loadFile, "songguo.apk");
					HttpURLConnection conn = null;
					InputStream is = null;
					OutputStream os = null;
					try{
						URL url = new URL(downloadUrl);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						apkLength = conn.getContentLength();
						
						// The handler runs posts in order, so the dialog is created and assigned
						// before any later progress post touches progressDialog.
						handler.post(new Runnable(){
							public void run() {
								showProgressDialog(apkLength);							
							}
						});
						
						is = conn.getInputStream();
						byte[] buf = new byte[1024];
						os = new FileOutputStream(apkFile, false);
						int count = 0;
						int readNum = 0;						
						while(readNum != -1){
							readNum = is.read(buf);
							if(readNum == -1){
								// End of stream: the bar is filled and the Quit button is replaced
								// by an Install and Quit pair; the break then leaves the loop.
								handler.post(new Runnable(){
									public void run() {
										progressDialog.setProgress(apkLength);
										progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "安装", new DialogInterface.OnClickListener() {											
											public void onClick(DialogInterface arg0, int arg1) {
												openApk();
												((Activity) context).finish();
											}
										});
										progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {											
											public void onClick(DialogInterface arg0, int arg1) {
												if(updateFlag == 1){
													((Activity) context).finish();
												}else{
													progressDialog.dismiss();
												}
											}
										});
									}
								});
								break;								
							}
							count = count + readNum;
							os.write(buf, 0, readNum);
							// 每下载约十分之一更新一次进度
							if((count - noticeCount) >= (apkLength/10)){
								noticeCount = count;
								handler.post(new Runnable(){
									public void run() {
										progressDialog.setProgress(noticeCount);											
									}
								});
							}
						}
						is.close();
						os.close();
						conn.disconnect();
						// Reached only after a complete read; loadResultHandler then opens the
						// installer straight away, apart from the Install button.
						Message msg = loadResultHandler.obtainMessage();
						loadResultHandler.sendMessage(msg);
					}catch (IOException e){
						e.printStackTrace();
					}finally{
						if(is != null){
							try{ is.close(); }catch (IOException e){}
						}
						if(os != null){
							try{ os.close(); }catch (IOException e){}
						}
						if(conn != null){
							conn.disconnect();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 下载成功，打开apk
	 */
	Handler loadResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			openApk();
		}
	};
	
	/**
	 * 打开Apk文件
	 */
	private void openApk(){
		// apkFile stays null until a download has started.
		if(apkFile != null && apkFile.exists()){
			Intent intent = new Intent();  
	        // NEW_TASK lets startActivity work even when context is not an Activity.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);          
	        intent.setAction(android.content.Intent.ACTION_VIEW);  
	        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");  
	        context.startActivity(intent);
		}
	}
	
	/**
	 * 显示下载进度框
	 */
	private void showProgressDialog(int intMax){
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("下载松果客户端");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(intMax);
		// Quit button shown during the download; it is replaced when the stream ends.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {											
			public void onClick(DialogInterface arg0, int arg1) {
				if(updateFlag == 1){
					((Activity) context).finish();
				}else{
					progressDialog.dismiss();
				}
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
