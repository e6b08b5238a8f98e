package com.telledex.sample;

import java.lang.ref.WeakReference;

import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Holds the surface, surface holder and listener references given through the setters below.
 */
public class Sample {
	private final static String TAG = "Sample";

	public Sample() 
	{
		// A WeakReference is passed rather than this, so holding it does not by itself keep this
		// Sample reachable for garbage collection.
		native_setup(new WeakReference<Sample>(this));
	}
	
	/**
	 * Runs at most once, whenever the garbage collector chooses, so native_finalize is not tied to
	 * any point in the caller's code.
	 */
	@Override
	public void finalize() 
	{
		native_finalize();
	}
	
	public final void tvos_sample_func(int nVideoID) 
	{
		return;
	}

	private void updateSurfaceScreenOn() {		
	}

	private class EventHandler {
		private Sample mMSrv;

		public EventHandler(Sample mp, Looper looper) {
			mMSrv = mp;
		}

		
		public void handleMessage(Message msg) {

		}
	}

	@SuppressWarnings("unused")
	private static void postEventFromNative(Object o, int what, int arg1, int arg2, Object obj) {
	}

	private static final void native_init() 
	{

	}
	
	private final void native_setup(Object mSelf) 
	{

	}
	
	private final void native_finalize() 
	{

	}
	
	private int mNativeContext;
	private int mPlayerContext;
	private int mNativeSurfaceTexture;
	private EventHandler mEventHandler;
	private Surface mSurface;
	private SurfaceHolder mSurfaceHolder;
	
	private static final int MSRV_EVENT_INFO = 0;
	private static final int MSRV_EVENT_ERROR = 1;

	/**
	 * Each setter replaces the previous reference, and passing null clears it.
	 */
	void _setVideoSurface(Surface surface) {
		mSurface = surface;
	}

	public void setDisplay(SurfaceHolder sh) {
		mSurfaceHolder = sh;
	}

	public interface OnErrorListener {
	}

	public interface OnInfoListener {
	}

	private OnErrorListener mOnErrorListener;

    /**
     * Register a callback to be invoked when an error has happened.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

	private OnInfoListener mOnInfoListener;
    /**
     * Register a callback to be invoked when an info event is reported.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }
    
}
