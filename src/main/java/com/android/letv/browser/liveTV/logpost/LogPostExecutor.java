/*
 * Runs two periodic reporting loops and an upload queue for log records. startHeart and
 * startPlayVideoHeart each create a background loop thread at most once per instance; while the
 * loop's volatile flag is set, it builds a report carrying the seconds since its last successful
 * post. Every report goes through addToRequestQueue, and each addition triggers sendRequest, which
 * posts the head of the queue on a fresh thread. The result returns to dealResponse on the
 * Handler's thread: a 200 chains the next send and resets the matching timestamp, while other
 * codes requeue the record after 30 seconds.
 */
package com.android.letv.browser.liveTV.logpost;

import android.os.Handler;

import java.util.LinkedList;
import java.util.Queue;

public class LogPostExecutor {
	private static LogPostExecutor instance;

	/**
	 * Sent as the duration of the first report of each loop in place of an elapsed time.
	 */
	public static final int FIRST_HEARTBEAT = 10;
	/**
	 * Seconds; the loop multiplies it by 1000 for its sleep.
	 */
	public static final int HEART_INTERVAL = 3 * 60; // 3 minutes
	/**
	 * Last computed heartbeat duration, written by both the loop thread and stopHeart.
	 */
	private int dur = HEART_INTERVAL;

	public static final int VIDEO_HEART_INTERVAL = 20; // 20 sec
	private int durPlayVideo = VIDEO_HEART_INTERVAL;

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the singleton, so
	 * dealResponse and the delayed retries run on that thread.
	 */
	private Handler handler = new Handler();

	// ================== android start up heart beat ===============
	private Thread heartThread;
	/**
	 * Gates only the sending of heartbeats; while it is false the loop thread keeps waking every
	 * interval and skips the report.
	 */
	private volatile boolean isUsing;
	/**
	 * Set after the first heartbeat and again in dealResponse on each 200 heartbeat response, so
	 * durations count from the last successful post.
	 */
	private volatile long lastPostTime;
	private Thread heartPlayVideoThread = null;

	/**
	 * Never reset for the app heartbeat, so only its first report ever carries FIRST_HEARTBEAT;
	 * the video flag is reset by stopPlayVideoHeart.
	 */
	private volatile boolean isFirstUploadHeart = true;
	private volatile boolean isFirstUploadPlayVideoHeart = true;
	// ================== play video heart beat ===============
	private volatile long lastPostPlayVideoTime;
	private volatile boolean isPlayingVideo;
	/**
	 * Session id attached to every video report of one playback, replaced on each
	 * startPlayVideoHeart.
	 */
	private String mPlayVideoUuid = "";

	private String mTitle;
	private String mUrl;

	/**
	 * LinkedList has no locking of its own; the synchronized addToRequestQueue and
	 * pollRecordInformationFromQueue guard it.
	 */
	private Queue<RecordInformation> mSendRequestQueue = new LinkedList<RecordInformation>();

	private LogPostExecutor() {
	}

	/**
	 * The first caller's thread also decides which Looper the Handler field uses.
	 */
	public static LogPostExecutor getInstance() {
		if (instance == null) {
			synchronized (LogPostExecutor.class) {
				if (instance == null) {
					instance = new LogPostExecutor();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the first call creates the thread; later calls just set isUsing. After the first report
	 * the loop sends elapsed seconds, e.g. last success at T and wake-up at T+180 s gives 180; if
	 * posts keep failing, the value keeps growing because lastPostTime is not moved.
	 */
	public void startHeart() {
		isUsing = true;
		if (null == heartThread) {
			heartThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (isUsing) {
							if (isFirstUploadHeart) {
								heartbeatInformation(FIRST_HEARTBEAT);
								isFirstUploadHeart = false;
								lastPostTime = System.currentTimeMillis();
							} else {
								// The millisecond difference is cast to int and then divided, e.g.
								// 180500 ms gives 180.
								dur = (int) (System.currentTimeMillis() - lastPostTime) / 1000;
								heartbeatInformation(dur);
							}
						}
						// An interrupt is only printed and the loop continues; the thread has no
						// exit condition.
						try {
							Thread.sleep(HEART_INTERVAL * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			heartThread.start();
		}
	}

	public void pauseHeart() {
		isUsing = false;
	}

	public void resumeHeart() {
		isUsing = true;
	}

	/**
	 * Sends a final report with the seconds since the last successful post, then clears isUsing;
	 * the thread keeps running, so resumeHeart restarts reports.
	 */
	public void stopHeart() {
		dur = (int) ((System.currentTimeMillis() - lastPostTime) / 1000);
		heartbeatInformation(dur);
		isUsing = false;
	}

	/**
	 * Each call starts a new session id, but the loop thread is created only once and picks up the
	 * new title, url and id through these shared fields.
	 */
	public void startPlayVideoHeart(String title, String url) {
		isPlayingVideo = true;
		mTitle = title;
		mUrl = url;
		mPlayVideoUuid = LogPostJsonAbility.getInstance().createNewUuid();
		initThread();
	}

	public void pausePlayVideoHeart() {
		isPlayingVideo = false;
	}

	public void resumePlayVideoHeart() {
		isPlayingVideo = true;
	}

	/**
	 * The final report uses the passed title and url with the current session id; resetting the
	 * first-upload flag makes the next session open with a FIRST_HEARTBEAT report.
	 */
	public void stopPlayVideoHeart(String title, String url) {
		durPlayVideo = (int) ((System.currentTimeMillis() - lastPostPlayVideoTime) / 1000);
		playVideoRecordInformation(title, url, mPlayVideoUuid, durPlayVideo);
		isPlayingVideo = false;
		isFirstUploadPlayVideoHeart = true;
	}

	private void initThread() {
		if (null == heartPlayVideoThread) {
			heartPlayVideoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (isPlayingVideo) {
							if (isFirstUploadPlayVideoHeart) {
								playVideoRecordInformation(mTitle, mUrl,
										mPlayVideoUuid, FIRST_HEARTBEAT);
								isFirstUploadPlayVideoHeart = false;
								lastPostPlayVideoTime = System
										.currentTimeMillis();
							} else {
								durPlayVideo = (int) (System
										.currentTimeMillis() - lastPostPlayVideoTime) / 1000;
								playVideoRecordInformation(mTitle, mUrl,
										mPlayVideoUuid, durPlayVideo);
							}
						}
						try {
							Thread.sleep(VIDEO_HEART_INTERVAL * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			heartPlayVideoThread.start();
		}
	}

	/**
	 * Returns false in every case. Each call sends whatever is at the head of the queue, which is
	 * not necessarily the record just added.
	 */
	public synchronized boolean addToRequestQueue(RecordInformation re) {
		boolean result = false;
		if (mSendRequestQueue != null) {
			mSendRequestQueue.offer(re);
		}
		if (mSendRequestQueue != null && mSendRequestQueue.size() > 0) {
			sendRequest();
		}
		return result;
	}

	/**
	 * The attempt count is raised before posting, so it includes this attempt. If reqForPost
	 * throws, dealResponse is never called and the record is not requeued.
	 */
	public void sendRequest() {
		final RecordInformation ri = pollRecordInformationFromQueue();
		if (ri != null) {
			ri.setPostLogTimes(ri.getPostLogTimes() + 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final RecordInformation responceRi = LogPost
								.reqForPost(ri);
						handler.post(new Runnable() {
							@Override
							public void run() {
								dealResponse(responceRi);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public synchronized RecordInformation pollRecordInformationFromQueue() {
		RecordInformation re = null;
		if (mSendRequestQueue != null && mSendRequestQueue.size() > 0) {
			try {
				re = mSendRequestQueue.poll();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * mIdentifyUrl tells heartbeat and video responses apart, so only those two types move a
	 * timestamp on success.
	 */
	private void dealResponse(final RecordInformation ri) {
		if (ri != null) {
			if (ri.getResponseCode() == 200) {
				sendRequest();
				if (URLConstant.HEARTBEAT_TRUE.equals(ri.getmIdentifyUrl())) {
					lastPostTime = System.currentTimeMillis();
				}
				if (URLConstant.PLAY_VIDEO_TRUE.equals(ri.getmIdentifyUrl())) {
					lastPostPlayVideoTime = System.currentTimeMillis();
				}
			} else {
				// retry failed posts after a delay, up to 5 attempts
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The count was raised in sendRequest, e.g. a record that failed its
						// fourth attempt has 4 and is queued once more, while one at 5 is dropped.
						if (ri.getPostLogTimes() < 5) {
							addToRequestQueue(ri);
						}
					}
				}, 30 * 1000);
			}
		}
	}

	/**
	 * The URLConstant address set here is what dealResponse compares to recognise a heartbeat
	 * response.
	 */
	private void heartbeatInformation(int durtion) {
		RecordInformation recordInformation = new RecordInformation();
		recordInformation.setmIdentifyUrl(URLConstant.HEARTBEAT_TRUE);
		String heartbeatReport = LogPostJsonAbility.getInstance()
				.buildBeatReport(durtion);
		recordInformation.setJsonString(heartbeatReport);
		LogPostExecutor.getInstance().addToRequestQueue(recordInformation);
	}

	/**
	 * This and the following builders follow one pattern: tag a record with a URLConstant address,
	 * attach JSON from LogPostJsonAbility, and enqueue it.
	 */
	public void baiduSearchRecordInformation() {
		RecordInformation recordInformation = new RecordInformation();
		recordInformation.setmIdentifyUrl(URLConstant.BAIDU_SEARCH_TRUE);
		String json = LogPostJsonAbility.getInstance()
				.buildBaiduSearchUrlReport();
		recordInformation.setJsonString(json);
		LogPostExecutor.getInstance().addToRequestQueue(recordInformation);
	}

	public void startUpRecordInformation() {
		RecordInformation re = new RecordInformation();
		re.setmIdentifyUrl(URLConstant.START_UP_TRUE);
		re.setJsonString(LogPostJsonAbility.getInstance().buildStartReport());
		LogPostExecutor.getInstance().addToRequestQueue(re);
	}

	public void linkRecordInformation(String url) {
		RecordInformation recordInformation = new RecordInformation();
		recordInformation.setmIdentifyUrl(URLConstant.LINK_TRUE);
		String json = LogPostJsonAbility.getInstance().buildUrlReport(url);
		recordInformation.setJsonString(json);
		LogPostExecutor.getInstance().addToRequestQueue(recordInformation);
	}

	public void navRecordInformation(String url) {
		RecordInformation recordInformation = new RecordInformation();
		recordInformation.setmIdentifyUrl(URLConstant.NAV_TRUE);
		String json = LogPostJsonAbility.getInstance().buildNavigateReport(url);
		recordInformation.setJsonString(json);
		LogPostExecutor.getInstance().addToRequestQueue(recordInformation);
	}

	public void baiduVideoRecordInformation() {
		RecordInformation recordInformation = new RecordInformation();
		recordInformation.setmIdentifyUrl(URLConstant.BAIDU_VIDEO_TRUE);
		String json = LogPostJsonAbility.getInstance()
				.buildBaiduVideoUrlReport();
		recordInformation.setJsonString(json);
		LogPostExecutor.getInstance().addToRequestQueue(recordInformation);
	}

	public void playVideoRecordInformation(String title, String url,
			String uuid, int durtion) {
		RecordInformation recordInformation = new RecordInformation();
		recordInformation.setmIdentifyUrl(URLConstant.PLAY_VIDEO_TRUE);
		String playVideoJson = LogPostJsonAbility.getInstance()
				.buildPlayVideoReport(title, url, uuid, durtion);
		recordInformation.setJsonString(playVideoJson);
		LogPostExecutor.getInstance().addToRequestQueue(recordInformation);
	}
}
