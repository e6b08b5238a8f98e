/*
 * Lazily created singleton that derives mouse pointer bounds and speed from the display and stored
 * preferences, and writes them into the shared DeviceConfigure. The constructor captures the
 * screen size once; initDeviceConfigure turns it into pointer bounds, and
 * initDeviceMouseSpeedConfigure sets the speed from display density alone. Two speed helpers
 * re-read the sensitivity level from SharedPreferences on each call, and all three write the
 * shared mouseSpeed field.
 */
package com.android.letv.browser.mouseController;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.letv.browser.Browser;

public class MouseControlDataDao {

	/**
	 * This starts at -2, outside the stored range, and each getMouseSpeedLevel call overwrites it
	 * from preferences.
	 */
	private int mouseSpeedLevel = -2;
	/**
	 * Shared result of the speed helpers; a level that no switch case matches returns whatever
	 * value this last held, which is 0 at first.
	 */
	private int mouseSpeed = 0;
	private int[] mPosition = new int[2];
	DeviceConfigure configure = DeviceConfigure.getInstance();
	
	private MouseControlDataDao(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) Browser.getBrowserApp().getSystemService(
                Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
	    
	    display.getMetrics(dm);
	    mPosition[0] = dm.widthPixels;
	    // 低密度屏幕按16:9由宽度推算高度
	    if(dm.densityDpi >= 320){
	    	mPosition[1] = dm.heightPixels;
	    }else{
	    	// Integer arithmetic: width 1280 gives 720, and 1366 gives 12294 / 16 = 768.
	    	mPosition[1] = mPosition[0] * 9 / 16;
	    }
	}
	private static  MouseControlDataDao dao;
	public static MouseControlDataDao getInstance(){
		if(dao==null){
			synchronized (MouseControlDataDao.class) {
				if(dao==null){
					dao  = new MouseControlDataDao();
				}
			}
		}
		return dao;
	} 
	
	/**
	 * The caller supplies an array of at least two elements, which receives width then height.
	 */
	public void getScreenWidthAndHeightPixels(int []position ){
		position[0] = mPosition[0];
		position[1] = mPosition[1];
	}
	/**
     * 获取通过DisplayMetrics获取屏幕高和宽
     * @return 返回屏幕信息
     */
	public String getDisplayMetricsSort(){
    	Resources resources = Browser.getBrowserApp().getResources();
    	DisplayMetrics dm = resources.getDisplayMetrics();
        // Either dimension at full-HD size is enough: 1920x1200 and 1280x1080 both count as hdpi,
        // and 1280x720 as mdpi. This reads the current resource metrics, not the size captured in
        // the constructor.
        if(dm.widthPixels >= 1920 || dm.heightPixels >= 1080){
            return  IMouseController.SCREEN_HDPI;
        }else{
            return  IMouseController.SCREEN_MDPI;
        }
    }

	/*** 返回屏幕密度**/
	public  float getDisplayDensity(){
		Resources resources = Browser.getBrowserApp().getResources();
		float density = resources.getDisplayMetrics().density;
		return density;
	}

	/**
     * 鼠标控制器初始化
     */
    public  DeviceConfigure initDeviceConfigure(){
    	int[] position = new int[2];
    	getScreenWidthAndHeightPixels(position );
        // The bounds sit two pixels inside the captured size: 1920x1080 is stored as 1918x1078.
        configure.setScreenX(position[0]-2);
        configure.setScreenY(position[1]-2);
        return configure;
    }

	/**
     * 鼠标灵敏度初始化
     */
    public void initDeviceMouseSpeedConfigure(){
    	// This uses the uniform speed, so the stored sensitivity level does not affect it.
    	configure.setMouseSpeed(getMouseSpeedUniform());
    }

    /**
     * 获取鼠标移动灵敏度
     */
    public int getMouseSpeedLevel() {
        // A missing key yields 0, the middle level.
        SharedPreferences settings = Browser.getBrowserApp().getSharedPreferences(IMouseController.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);

        mouseSpeedLevel = settings.getInt(IMouseController.MOUSE_SENSITIVITY, 0);
        return mouseSpeedLevel;
    }
    /**
     * This only sets the field; preferences are untouched, and the next getMouseSpeedLevel
     * replaces the value.
     */
    public void setMouseSpeedLevel(int mouseSpeedLevel){
     this.mouseSpeedLevel = mouseSpeedLevel;
    }

    private int getMouseSpeed(){
    	int sl = getMouseSpeedLevel();
        String dms = getDisplayMetricsSort();
    	// Example: level 1 on an hdpi screen gives 80, and level -1 on mdpi gives 15.
    	switch (sl) {
		case IMouseController.MOUSE_SENSITIVITY_FAST:
            if(IMouseController.SCREEN_HDPI.equals(dms)){
                mouseSpeed = IMouseController.MOVE_BASE_UNIT_FAST_HDPI;
            }else if(IMouseController.SCREEN_MDPI.equals(dms)){
                mouseSpeed = IMouseController.MOVE_BASE_UNIT_FAST_MDPI;
            }
			break;
		case IMouseController.MOUSE_SENSITIVITY_MIDDLE:
            if(IMouseController.SCREEN_HDPI.equals(dms)){
                mouseSpeed = IMouseController.MOVE_BASE_UNIT_MIDDLE_HDPI;
            }else if(IMouseController.SCREEN_MDPI.equals(dms)){
            	mouseSpeed = IMouseController.MOVE_BASE_UNIT_MIDDLE_MDPI;
            }
			break;
		case IMouseController.MOUSE_SENSITIVITY_SLOW:
            if(IMouseController.SCREEN_HDPI.equals(dms)){
            	mouseSpeed = IMouseController.MOVE_BASE_UNIT_SLOW_HDPI;
            }else if(IMouseController.SCREEN_MDPI.equals(dms)){
            	mouseSpeed = IMouseController.MOVE_BASE_UNIT_SLOW_MDPI;
            }
			break;
		default:
			break;
		}   	
        return mouseSpeed;
    }
    
    //按照屏幕密度获取鼠标灵敏度
    private int getMouseSpeedAccordingDensity(){
    	float destiny  = getDisplayDensity();
    	int sl = getMouseSpeedLevel();
    	switch (sl) {
    	case IMouseController.MOUSE_SENSITIVITY_FAST:
    		// The cast binds to density alone before the multiply, so density 1.5 at the fast
    		// level gives 1 * 45 = 45.
    		mouseSpeed = (int) destiny*IMouseController.MOVE_BASE_UNIT_FAST_BASE;
    		break;
    	case IMouseController.MOUSE_SENSITIVITY_MIDDLE:
    		mouseSpeed = (int) destiny*IMouseController.MOVE_BASE_UNIT_MIDDLE_BASE;
    		break;
    	case IMouseController.MOUSE_SENSITIVITY_SLOW:
    		mouseSpeed = (int) destiny*IMouseController.MOVE_BASE_UNIT_SLOW_BASE;
    		break;
    	default:
    		break;
    	}
    	return mouseSpeed;
    }
    
    //获取匀速鼠标移动；
    private int getMouseSpeedUniform(){
    	float destiny  = getDisplayDensity();
    	// The product of density and the base unit is truncated to an int.
    	mouseSpeed = (int) (destiny*IMouseController.MOVE_BASE_UNIT_UNIFORM);
    	return mouseSpeed;
    }
}
