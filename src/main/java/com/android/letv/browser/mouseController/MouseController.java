/*
 * Moves an on-screen cursor view in response to D-pad key events and turns enter/center presses
 * into touch events injected at the cursor's position. handlekeyEvent routes each key: while the
 * click animation plays, only enter/center presses are counted or clicked; otherwise arrow keys go
 * to move, which shifts the view by num/8 steps and enlarges num on each press-down until the key
 * is released. After most moves a hover-move event is injected from a background thread so the
 * page under the cursor reacts. init must run before keys arrive, because it loads configure and
 * anim; startTimer then polls every 2.5 s and hides the cursor after 10 s without input.
 */
package com.android.letv.browser.mouseController;

import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;

import java.util.Timer;
import java.util.TimerTask;

public class MouseController {
	private  View controllerView;
	private  ViewGroup parentView;
	private boolean isShowingAnimation = false;
	/**
	 * Distance budget for one key-down: move runs num/8 steps,
	 * addAccelerationNumAccordingUniformTEST20140429 grows it while the key auto-repeats, and
	 * interrupt resets it to the base speed on release.
	 */
	private int num ;
	private int mouseSpeed ;
	/**
	 * Written on the key path and read by checkLastMoveTime on the Timer thread to decide when the
	 * cursor has been idle.
	 */
	private long lastMoveTime;
	private int lastDirection ;
	private DeviceConfigure configure;
	private boolean isTitleBarShow = true;
	private boolean isMenuShown = false;
	
	private boolean isVirtualMouseMode;

	private TimerTask task;
	private Timer timer;
	private View lightView; 

	public MouseController(View controllerView) {
		this.controllerView = controllerView;
	}
	
	public MouseController(ViewGroup parentView,View controllerView,View lightView) {
		this.controllerView = controllerView;
		this.lightView = lightView;
		this.parentView=parentView;
	}
	
	public void setController(View controllerView){
		this.controllerView=controllerView; 
	}
	public void setIsMenuShown(boolean isShown){
		isMenuShown = isShown;
	}
	/**
	 * Must be called before handlekeyEvent or startAnimation, since configure and anim stay null
	 * until here.
	 */
	public void init(){
		MouseControlDataDao.getInstance().initDeviceMouseSpeedConfigure();
		mouseSpeed=DeviceConfigure.getInstance().getMouseSpeed();
		num=mouseSpeed;
		configure=MouseControlDataDao.getInstance().initDeviceConfigure();
		lastMoveTime=System.currentTimeMillis();
		anim=MouseAnimationUtils.getMouseScaleAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Removes the temporary click image and restores the real cursor (kept hidden if a
			// menu is open), then clears isShowingAnimation so handlekeyEvent processes all keys
			// again.
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mAnimationImageView!=null){
					parentView.removeView(mAnimationImageView);
				}
				if(isMenuShown){
					controllerView.setVisibility(View.INVISIBLE);
				}else{
					controllerView.setVisibility(View.VISIBLE);	
				}
				isShowingAnimation = false;
			}
		});
	}
	/**
	 * Cancels both the timer and its task and nulls them, so the next startTimer creates a fresh
	 * Timer.
	 */
	public void pauseTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(task!=null){
			task.cancel();
			task=null;
		}
	}
	public void startTimer(){
		if (timer == null) {
			timer = new Timer();
		}
		task = new TimerTask() {
			public void run() {
				checkLastMoveTime();
			}
		};
		
		if (task != null && timer != null) {
			timer.schedule(task, 0, 2500);
		}
	}

	private IChangePosition listener;

	public static interface IChangePosition {
		public void setCurrentPosition(float x, float y);
		public void gotoLeftPage();
		public void gotoRightPage();
	}

	public void setListener(IChangePosition listener) {
		this.listener = listener;
	}
	/**
	 * Counts ACTION_DOWN events, including auto-repeats, since the last click; dealClick reads and
	 * clears it under the same lock handlekeyEvent holds.
	 */
	private int m_donwtime=0;
	private void dealClickDown() {
		m_donwtime++;
	}
	
	Animation anim;
	
	Handler handler = new Handler();
	
	public synchronized void handlekeyEvent(KeyEvent event){
		if(controllerView==null)
			throw new NullPointerException("you havn't set the controllerView");
		// During the click animation, enter/center still count and click, but no new animation
		// starts; all other keys are dropped.
		if(isShowingAnimation){
			if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER||event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER){
				if(event.getAction()==KeyEvent.ACTION_UP){
					dealClick();
				}else if(event.getAction()==KeyEvent.ACTION_DOWN){
					dealClickDown();
				}
			}
			return;
		}
		// Any handled key counts as activity for the idle-hide check.
		setLastMoveTime(System.currentTimeMillis());
		int keyCode=event.getKeyCode();
		// A non-enter key on a hidden cursor only reveals it; the cursor does not move on that
		// press.
		if(controllerView.getVisibility()==View.INVISIBLE&&(keyCode!=KeyEvent.KEYCODE_ENTER&&keyCode!=KeyEvent.KEYCODE_DPAD_CENTER)){
			controllerView.setVisibility(View.VISIBLE);
		}else{
			if(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
				if(event.getAction()==KeyEvent.ACTION_UP){
					// Releasing enter while the cursor is hidden only shows it, without clicking.
					if(controllerView.getVisibility()==View.INVISIBLE){
						controllerView.setVisibility(View.VISIBLE);
					}else{
						dealClick();
						if(!isShowingAnimation){
							startAnimation();
						}
					}
				}else if(event.getAction()==KeyEvent.ACTION_DOWN){
					dealClickDown();
				}
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN ||
					keyCode==KeyEvent.KEYCODE_DPAD_UP||
					keyCode==KeyEvent.KEYCODE_DPAD_LEFT||
					keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
				move(event);
			}
		}
	}

	

	private boolean mIsMove;

	/**
	 * Each direction acts on ACTION_DOWN and resets num on ACTION_UP. Example: num 16 gives 2
	 * steps, so up ends 16 px higher, then num may grow to 24 for the next repeat.
	 */
	public synchronized void move(KeyEvent event) {
		int keyCode = event.getKeyCode();
		
		if (controllerView == null)
			return;
		
		mIsMove = true;
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {//up
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				float mPreY = controllerView.getY();
				int speed = DeviceConfigure.getInstance().getMouseSpeed();
				// Each step sets Y from the starting mPreY, not the current Y, so the net shift is
				// 8*(num/8); once canMove rejects the current Y minus speed, the cursor snaps to
				// the top edge at 0.
				for (int i = 0; i < num / 8; i++) {
					int screenPostition = 0;
					if (canMove(controllerView.getY() - speed, false))
						controllerView.setY(mPreY - 8 * (i + 1));
					else {
						controllerView.setY(screenPostition);
					}
				}
				addAccelerationNumAccordingUniformTEST20140429();
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				interrupt();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				float mPreY = controllerView.getY();
				for (int i = 0; i < num / 8; i++) {
						if (canMove(controllerView.getY() + DeviceConfigure.getInstance().getMouseSpeed(), false)){
							float mapY = mPreY + 8 * (i + 1);
							controllerView.setY(mapY);
						}
						else{
							// Snaps to the bottom edge from configure when the next step would
							// leave the screen.
							controllerView.setY(configure.getScreenY());
						}
				}
				addAccelerationNumAccordingUniformTEST20140429();
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				interrupt();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				float mPreX = controllerView.getX();
				float mMoveSpeed = DeviceConfigure.getInstance().getHorizentalMouseSpeed();
				
				// Horizontal steps are 12 px, so a press moves 12*(num/8) pixels; blocked moves
				// snap to the left edge 0.
				for (int i = 0; i < num / 8; i++) {
					if (canMove(controllerView.getX() - mMoveSpeed, true)) {
						float mapX= (float) (mPreX - 12 * (i + 1));
						controllerView.setX(mapX);
					}else {
						
						if(listener!=null){
						}
						controllerView.setX(0);
					}
				}
				addAccelerationNumAccordingUniformTEST20140429();
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				interrupt();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				float mPreX = controllerView.getX();
				for (int i = 0; i < num / 8; i++) {
					if (canMove(
							controllerView.getX()
									+ DeviceConfigure.getInstance().getHorizentalMouseSpeed(), true)) {
						
						controllerView.setX((float) (mPreX + 12 * (i + 1)));
					}else{
						if(listener!=null){
						}
						// Snaps to the right edge from configure when the next step would leave
						// the screen.
						controllerView.setX(configure.getScreenX());
					}
				}

				addAccelerationNumAccordingUniformTEST20140429();
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				interrupt();
			}
		}
		// The light view is shown centered on the cursor only when it sits exactly on the right or
		// bottom edge value; otherwise it is hidden.
		if (controllerView.getX() == configure.getScreenX() ||controllerView.getY() == configure.getScreenY()){
			setLightViewPosition(controllerView);
		}else if (lightView != null){
			lightView.setVisibility(View.INVISIBLE);
		}
		float titleBarTopMargin =Browser.getBrowserApp().getResources().getDimension(R.dimen.title_top_margin);
		// No hover event is sent for left/right on the bottom edge, or for left/right/down at or
		// above the title bar margin; the listener hears the position only for vertical moves.
		if ((controllerView.getY() == configure.getScreenY() && ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))
				|| (controllerView.getY() <= (int) (titleBarTopMargin) && ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT 
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT||keyCode==KeyEvent.KEYCODE_DPAD_DOWN))) {
		} else {
			if (listener != null&&(keyCode == KeyEvent.KEYCODE_DPAD_DOWN|| keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
				listener.setCurrentPosition(controllerView.getX(), controllerView.getY());
			}
			sendPositionMotionEvent(controllerView.getX(), controllerView.getY());
		}
	}

	public void SetIsMoving(boolean move){
		if (mIsMove != move) {
			mIsMove = move;
		}
	}
	
	public boolean isMoving() {
		return mIsMove;
	}

	public boolean isVisibility(){
		return controllerView.getVisibility()==View.VISIBLE;
	}
	
	private ImageView mAnimationImageView;
	/**
	 * Hides the real cursor and adds a temporary ImageView at its X/Y as RelativeLayout margins to
	 * play the click animation; needs parentView, which only the three-argument constructor sets.
	 */
	public void startAnimation(){
		isShowingAnimation = true;
		controllerView.setVisibility(View.INVISIBLE);
		mAnimationImageView=new ImageView(parentView.getContext());
		mAnimationImageView.setBackgroundDrawable(parentView.getContext().getResources().getDrawable(R.drawable.mouse));
		RelativeLayout.LayoutParams pa=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pa.leftMargin=(int) controllerView.getX();
		pa.topMargin=(int) controllerView.getY();
		parentView.addView(mAnimationImageView, pa);
		mAnimationImageView.startAnimation(anim);
	}
	
	/**
	 * The down count is snapshotted and cleared under the lock, then injection runs on a new
	 * thread because Instrumentation.sendPointerSync cannot be called from the main thread. More
	 * than 3 downs (a held key) sends only ACTION_DOWN with eventTime offset by the count;
	 * otherwise a DOWN/UP tap is sent. Example: 5 repeats send DOWN alone.
	 */
	public void dealClick() {
		final int downCount;
		synchronized (this) {
			downCount = m_donwtime;
			m_donwtime = 0;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					long downTime = SystemClock.uptimeMillis();
	                long eventTime = downTime;
	                if(downCount>3){
	                	new Instrumentation().sendPointerSync(MotionEvent.obtain(
	                            downTime, eventTime+downCount, 
	                            MotionEvent.ACTION_DOWN, controllerView.getX(), controllerView.getY(), 0 ));
	                }else{
	                	new Instrumentation().sendPointerSync(MotionEvent.obtain(
		                            downTime, eventTime, 
		                            MotionEvent.ACTION_DOWN, controllerView.getX(), controllerView.getY(), 0 ));
		                new Instrumentation().sendPointerSync(MotionEvent.obtain(
		                        downTime, eventTime, 
		                        MotionEvent.ACTION_UP, controllerView.getX(), controllerView.getY(), 0 ));
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			}
		}).start();
	}

	

	/**
	 * Injects an ACTION_HOVER_MOVE at the given point on a background thread, for the same
	 * main-thread restriction; failures are only printed.
	 */
	public void sendPositionMotionEvent(final float x, final float y) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, x,y, 0);
				try {
					new Instrumentation().sendPointerSync(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	/**
	 * Returns true only when commingPosition lies strictly between 0 and the screen size and
	 * commingPosition plus mouseSpeed stays inside it. Example: width 1920, speed 16, X 1910 gives
	 * 1926, so false.
	 */
	private boolean canMove(float commingPosition,boolean isX) {
		int[] position = new int[2]; 
		MouseControlDataDao.getInstance().getScreenWidthAndHeightPixels(position);
		if(isX){
			if(DeviceConfigure.getInstance().getMouseSpeed()+commingPosition>position[0]||
					DeviceConfigure.getInstance().getMouseSpeed()+commingPosition<0)
				return false;
			else{
				if(commingPosition>0&&commingPosition<position[0]){
					return true;
				}else{
					return false;
				}
			}
		}else{
			if(DeviceConfigure.getInstance().getMouseSpeed()+commingPosition>position[1]||
					DeviceConfigure.getInstance().getMouseSpeed()+commingPosition<=0)
				return false;
			else{
				if(commingPosition>0&&commingPosition<position[1]){
					return true;
				}else{
					return false;
				}
			}
		}
	}

	/**
	 * Returns the title bar margin in pixels only when the "all_nevershow" preference is true,
	 * otherwise 0.
	 */
	public static int getWebViewTopPosition() {
		int webviewTopPosition=0;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(Browser.getBrowserApp());
		boolean neverShow = sp.getBoolean("all_nevershow", false);
		if (neverShow) {
			float titleBarTopMargin =Browser.getBrowserApp().getResources().getDimension(R.dimen.title_top_margin);
			webviewTopPosition=(int) (titleBarTopMargin);
		}
		return webviewTopPosition;
	}

	/**
	 * Raises num by mouseSpeed while it is below mouseSpeed*2*density.
	 */
	private void addAccelerationNum(){
		if(num<DeviceConfigure.getInstance().getMouseSpeed()*2*MouseControlDataDao.getInstance().getDisplayDensity()){
			num=num+DeviceConfigure.getInstance().getMouseSpeed();
			}
	}
	/**
	 * Level -1/0/1 selects a cap of 16/24/36; num grows by 16 while below cap*2*density, other
	 * levels keep 24.
	 */
	private void addAccelerationNumAccordingUniform(){
		int maxDistance=24;
		int level = MouseControlDataDao.getInstance().getMouseSpeedLevel();
		switch (level) {
		case -1:
			maxDistance=16;
			break;
		case 0:
			maxDistance=24;
			break;
		case 1:
			maxDistance=36;
			break;
		}
		if(num<maxDistance*2*MouseControlDataDao.getInstance().getDisplayDensity()){
				num=num+16;
			}
	}
	/**
	 * The growth rule move uses: level -1/0/1 maps to 8/16/32 (other levels 24), and num grows by
	 * 8 while below cap*density. Example: level 0, density 2, num 16 goes to 24, then 32, then
	 * stops.
	 */
	private void addAccelerationNumAccordingUniformTEST20140429(){
		int maxDistance=24;
		int level = MouseControlDataDao.getInstance().getMouseSpeedLevel();
		switch (level) {
		case -1:
			maxDistance=8;
			break;
		case 0:
			maxDistance=16;
			break;
		case 1:
			maxDistance=32;
			break;
		}
		if(num<maxDistance*MouseControlDataDao.getInstance().getDisplayDensity()){
				num=num+8;
			}
	}

	/**
	 * Called on key release so the next press starts again at the base speed.
	 */
	private void interrupt() {
		num=DeviceConfigure.getInstance().getMouseSpeed();
	}
	

	/**
	 * Hiding also hides the light view, so no highlight stays without a cursor.
	 */
	public void setVisibility(int visibility){
		 if(this.controllerView!=null)
			 controllerView.setVisibility(visibility);
		 if(visibility==View.INVISIBLE){
			 if(lightView!=null&&lightView.getVisibility()==View.VISIBLE)
				 lightView.setVisibility(View.INVISIBLE);
		 }
	}

	/**
	 * Formats the float coordinates as "x,y".
	 */
	public String getCursorPos() {
		return controllerView.getX()+","+controllerView.getY();
	}
	
	public void setMouseMode(boolean mVirtualMouseEnable){
		isVirtualMouseMode = mVirtualMouseEnable;
	}
	
	
	public void setLastMoveTime(long time) {
		this.lastMoveTime = time;
	}

	/**
	 * Runs on the Timer thread; the hide is posted to handler, which belongs to the thread that
	 * constructed this controller, so the view is changed on that thread.
	 */
	public void checkLastMoveTime() {
		if ((System.currentTimeMillis() - lastMoveTime) > 10 * 1000
				&& controllerView != null
				&& controllerView.getVisibility() == View.VISIBLE) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Centers the light view over the cursor using integer halves. Example: light 60 wide, cursor
	 * 20 wide gives offset 20, so light X = cursor X - 20.
	 */
	public void setLightViewPosition(View controllerView){
		if(lightView!=null){
			
			float distanceX=(lightView.getWidth()-controllerView.getWidth())/2;
			float distanceY =(lightView.getHeight()-controllerView.getHeight())/2;
			lightView.setX(controllerView.getX()-distanceX);
			lightView.setY(controllerView.getY()-distanceY);	
			lightView.setVisibility(View.VISIBLE);
		}
	}

    public boolean isTitleBarShow() {
        return isTitleBarShow;
    }

    public void setTitleBarShow(boolean isTitleBarShow) {
        this.isTitleBarShow = isTitleBarShow;
        
	}

}
