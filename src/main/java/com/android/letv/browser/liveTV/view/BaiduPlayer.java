/*
 * Wraps a Baidu BVideoView for live TV playback and reports its events to one registered
 * BaiduPlayerListener. play() sets the video path and starts the view on a new worker thread, then
 * posts ON_PLAY to mHandler. The view's prepared, seek-complete and completion callbacks also post
 * messages to mHandler, which calls the matching listener method. Errors go straight to the
 * listener instead. changeDisplayMode reads a stored preference and picks a scaling mode and
 * padding through IChangeDisplayMode. play() expects a listener and a display-mode changer to be
 * set first, since both are called without null checks.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.letv.browser.Browser;
import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.baidu.cyberplayer.core.BVideoView.OnSeekCompleteListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BaiduPlayer {
    private Context mContext;
    BVideoView bVideoView;
    private List<BaiduPlayerListener> baiduPlayerListeners;
    private int mCurrentDuration;
    private static final int ON_PREPARED = 0x01;
    private static final int ON_SEEKCOMPLETE = 0x02;
    private static final int ON_COMPLETION = 0x03;
    private static final int ON_PLAY = 0x04;
    private VideoPlayer.Parameters.PlayArgs mPlayArgs;
    private IChangeDisplayMode displayModeChanger;
    /**
     * Set true by onPrepared and cleared by onCompletion; isCompletion moves the opposite way.
     */
    boolean isPrepared = false;
	boolean isCompletion = false;
    /**
     * bVideoView stays null here, so isCreated() returns false and methods that call bVideoView
     * need the two-argument constructor.
     */
    public BaiduPlayer(Context context){
        mContext = context;
        baiduPlayerListeners = new ArrayList<BaiduPlayerListener>();
        initBVideoView();
    }
    
    public BaiduPlayer(Context context,BVideoView bVideoView){
    	mContext = context;
        this.bVideoView = bVideoView;
        baiduPlayerListeners = new ArrayList<BaiduPlayerListener>();
        // The view's event callbacks are hooked up only in this constructor, so the Handler only
        // receives events when it is used.
        initBVideoView();
        bVideoView.setDecodeMode(1);
        bVideoView.showCacheInfo(false);
        bVideoView.setOnPreparedListener(onPreparedListener);
        bVideoView.setOnErrorListener(onErrorListener);
        bVideoView.setOnPlayingBufferCacheListener(onPlayingBufferCacheListener);
        bVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
        bVideoView.setOnCompletionListener(onCompletionListener);
    }
    
    /**
     * Sets static BVideoView settings, which are shared by every BVideoView in the process; native
     * libraries are looked up in the app's private files directory.
     */
    private void initBVideoView(){
        // 初始化SO库文件路径
        BVideoView.setNativeLibsDirectory(mContext.getFilesDir().getAbsolutePath());
        //设置AK SK
        BVideoView.setAKSK("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
    }
    
    BaiduPlayerListener mListener;
	/**
	 * Stores only one listener, so a later call replaces the earlier one.
	 */
	public void addBaiduPlayerListener(BaiduPlayerListener listener) {
		mListener = listener;
	}
	
	public void removeBaiduPlayerListener(BaiduPlayerListener listener){
		
	}
	
	public void setIChangeDisplayMode(IChangeDisplayMode changedisplay){
		displayModeChanger = changedisplay;
	}
	
	/**
	 * Stops playback and forgets the last play arguments.
	 */
	public void stop() {
        release();
        mPlayArgs = null;
    }
	
	/**
	 * Does nothing when there is no view.
	 */
	public void release() {
		if(bVideoView != null)bVideoView.stopPlayback();
    }
	
	public boolean isCreated() {
	     return bVideoView != null;
	 }
	
	public boolean isPlaying(){
		return bVideoView.isPlaying();
	}
	
	public void seekTo(int timeMillis) {
	    bVideoView.seekTo(timeMillis);
	}
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this object; the listener therefore gets these callbacks on that thread.
	 */
	Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case ON_PREPARED:
                mListener.onPrepared();
                break;
            case ON_SEEKCOMPLETE:
                mListener.onSeekComplete();
                break;
            case ON_COMPLETION:
                mListener.onCompletion();
                break;
            case ON_PLAY:
                mListener.onBaiduPlay();
                break;
            default:
                break;
            }
        };  
    };
    
    /**
     * Stores the arguments, then sets the path and starts the view off the calling thread.
     */
    public void play(final VideoPlayer.Parameters.PlayArgs playArgs) {
		mPlayArgs = playArgs;
        new Thread() {
            @Override
            public void run() {
                try {
                	Uri uri = playArgs.uri;
                	String scheme = uri != null ? uri.getScheme() : null;
                	String path = null;
                	if (uri != null) {
                		if (scheme != null) {
                			path = uri.toString();
                		} else {
                			path = uri.getPath();
                		}
                	}
                	bVideoView.setVideoPath(path);
                	bVideoView.start();
                	mHandler.sendEmptyMessage(ON_PLAY);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // These error callbacks run on the worker thread, not through mHandler.
                    mListener.onError();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    mListener.onError();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mListener.onError();
                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.onError();
                }
            }
        }.start();
        // Runs at once on the caller's thread, often before the video size is known; in that case
        // mode "0" takes the zero-size branch.
        changeDisplayMode();
    }
	
	  /**
	   * Mode "2" and "1" clear the padding and pick scaling mode 1 or 2. Mode "0" letterboxes. Any
	   * other value changes nothing.
	   */
	  public void changeDisplayMode() {
	      SharedPreferences sharedPrefs = Browser.getBrowserApp().getApplicationContext().getSharedPreferences("channel", Context.MODE_PRIVATE);
	      String value = sharedPrefs.getString("pref_key_display_mode", "0");
	      
	      DisplayMetrics dm = new DisplayMetrics();   
	      WindowManager wm = (WindowManager) Browser.getBrowserApp().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);   
	      wm.getDefaultDisplay().getMetrics(dm);   
	      
	      int screenWidth = dm.widthPixels;   
	      int screenHeight = dm.heightPixels;
	      
	      int videoWidth=bVideoView.getVideoWidth();
	      int videoHeight=bVideoView.getVideoHeight();
	      
	      float screenRatio = (float)screenHeight/(float)screenWidth;
	      float videoRatio = 0f;
	      if(videoWidth!=0){
	    	  videoRatio = (float)videoHeight/(float)videoWidth;
	      }
	      
	      if(value.equals("2")){
	    	  displayModeChanger.changeDisplay(0, 0, 0, 0);
	    	  bVideoView.setVideoScalingMode(1);
	      }else if(value.equals("1")){
	    	  displayModeChanger.changeDisplay(0, 0, 0, 0);
	    	  bVideoView.setVideoScalingMode(2);
	      }else if(value.equals("0")){
	    	  // An unknown video size sets the scaling mode but does not call changeDisplay, so
	    	  // earlier padding stays.
	    	  if(videoWidth==0 || videoHeight == 0){
	    		  bVideoView.setVideoScalingMode(1);
	    		  return;
	    	  }
	    	  // The padding is (screenHeight minus videoHeight*screenWidth/videoWidth) divided by
	    	  // 2, in integer math. With a 1920x1080 screen and 1440x720 video: 720*1920/1440 =
	    	  // 960, so (1080-960)/2 = 60 px top and bottom. Video taller than the screen ratio
	    	  // gets no padding.
	    	  if(videoRatio <= screenRatio){
	    		  // letterbox: pad top and bottom equally
	    		  displayModeChanger.changeDisplay(0, (screenHeight-((videoWidth!=0) ? videoHeight * screenWidth/videoWidth : videoHeight))/2, 0, (screenHeight-((videoWidth!=0) ? videoHeight * screenWidth/videoWidth : videoHeight))/2);
				  bVideoView.setVideoScalingMode(1);
	    	  }else{
	    		  displayModeChanger.changeDisplay(0, 0, 0, 0);
	    		  bVideoView.setVideoScalingMode(1);
	    	  }
	      } 
	  }
	  
	  OnCompletionListener onCompletionListener = new OnCompletionListener() {
			
			@Override
			public void onCompletion() {
				isCompletion = true;
				isPrepared = false;
				mHandler.sendEmptyMessage(ON_COMPLETION);
			}
		};
		
		OnSeekCompleteListener onSeekCompleteListener = new OnSeekCompleteListener() {

			@Override
			public void onSeekComplete() {
				// Playback is resumed after each seek before the listener is told.
				bVideoView.resume();
                mHandler.sendEmptyMessage(ON_SEEKCOMPLETE);
			}  
			
		};
	    
	    OnInfoListener onInfoListener = new OnInfoListener() {

			@Override
			public boolean onInfo(int what, int extra) {
				return true;
			}
		};
		
		OnPlayingBufferCacheListener onPlayingBufferCacheListener = new OnPlayingBufferCacheListener() {
			
			@Override
			public void onPlayingBufferCache(int percent) {
			}
		};
		
		OnErrorListener onErrorListener = new OnErrorListener() {
			
			@Override
			public boolean onError(int what, int extra) {
				// Calls the listener directly on the view's callback thread and returns false.
				mListener.onError();
				return false;
			}
		};
		
		OnPreparedListener onPreparedListener = new OnPreparedListener() {
			
			@Override
			public void onPrepared() {
				isCompletion = false; 
				isPrepared = true; 
				mHandler.sendEmptyMessage(ON_PREPARED);
			}
		};
		
		public boolean isPrepared(){
	        return isPrepared;
	    }
		
		private String convertVideoURI(String src){
			StringBuilder sb = new StringBuilder();
			sb.append(src);
			sb.append("&pay=0&ostype=android&hwtype=").append(android.os.Build.MODEL).append("&termid=4");
            sb.append("&platid=10&splatid=1016");
            sb.append(".m3u8");
            String convert = sb.toString();
            try {
                convert = URLEncoder.encode(sb.toString(),"UTF-8");
            } catch (Exception e) {
                convert = sb.toString().replaceAll(" ", "%20");
            }
            return Uri.parse(convert).toString();			
		}

		/**
		 * In this class only onPrepared, onError, onCompletion, onSeekComplete and onBaiduPlay are
		 * called.
		 */
		public interface BaiduPlayerListener {
			void onPrepared();

			void onError();

			void onCompletion();

			void onBufferStart();

			void onBufferEnd();

			void onBuffering(int current);
			
			void onPlaying(int current);

			void onSeekComplete();
			
			void onBaiduPlay();
		}

		public interface IChangeDisplayMode {
			/**
			 * Padding in pixels around the video area. All zeros means the full area.
			 */
			void changeDisplay(int left,int top,int right,int bottom);
		}
}
