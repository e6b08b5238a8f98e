/*
 * Process-wide singleton that holds the pointer bounds and base mouse speed that
 * MouseControlDataDao fills in. All values stay 0 until they are set, and the horizontal speed is
 * derived from the base speed.
 */
package com.android.letv.browser.mouseController;

/**单例模式**/
public class DeviceConfigure {
	//屏幕尺寸
	private int screenX;
	private int screenY;
	
	//实际的鼠标灵敏度数值
	private int mouseSpeed;
	//私有化构造方法
	private DeviceConfigure(){
		
	};
	private static DeviceConfigure instance;
	
	public static DeviceConfigure getInstance(){
		if(instance==null){
			synchronized (DeviceConfigure.class) {
				if(instance==null){
					instance  = new DeviceConfigure();
				}
			}
		}
		return instance;
	}
	
	/**返回总的屏幕宽度**/
	public int getScreenX() {
		return screenX;
	}

	public void setScreenX(int screenX) {
		this.screenX = screenX;
	}
	
	/***返回总的屏幕高度**/
	public int getScreenY() {
		return screenY;
	}

	public void setScreenY(int screenY) {
		this.screenY = screenY;
	}
	

	/**返回实际鼠标灵敏度**/
	public int getMouseSpeed() {
		return mouseSpeed;
	}
	
	public void setMouseSpeed(int mouseSpeed) {
		this.mouseSpeed = mouseSpeed;
	}
	//横向鼠标灵敏度返回
	public int getHorizentalMouseSpeed(){
		// Horizontal speed is 1.5 times the base, truncated: 16 gives 24, and 25 gives 37.
		return (int) (mouseSpeed*1.5);
	}
	
	//纵向鼠标灵敏度返回
	public int getVerticalMouseSpeed(){
		return mouseSpeed;
	}
}
