/*
 * Shows and hides the soft keyboard through InputMethodManager, either for one view or for a whole
 * context.
 */
package com.android.letv.browser.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.letv.browser.common.modules.asynchandler.UIHandler;

public class KeyboardUtils {
	
	public static void openKeyboard(final Context context, final View view){
		// Showing is handed to UIHandler.postDelayed with a delay of 300, so this method returns
		// at once and the null checks run only when the task fires.
		UIHandler.postDelayed(new Runnable(){
			public void run() {
				if(context == null || view == null){
					return;
				}
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
                // Flag 1 equals InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(view, 1); 
			}
		}, 300);
	}

	public static void openKeyboard(final Context context){
		InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This is a toggle rather than a plain show: if the keyboard is already visible, the call
		// hides it.
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public static boolean closeKeyboard(final Context context, final View view){
		boolean isKeyOpend = false;
		if(view != null){
			InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Returns the result of hideSoftInputFromWindow. A null view skips the call and
			// returns false.
			isKeyOpend = inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return isKeyOpend;
	}

	public static void closeKeyboard(final Context context){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
        // For an Activity the keyboard is hidden through its window; other contexts fall back to a toggle,
        // whose result depends on the keyboard's current state.
        if(context instanceof Activity && ((Activity) context).getWindow() != null){
            imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
            return;
        }
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);        
	}
	
}
