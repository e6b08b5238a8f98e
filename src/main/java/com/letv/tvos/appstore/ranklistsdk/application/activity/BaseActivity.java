/*
 * Base for the SDK's screens. Each instance adds itself to the static activities list in onCreate
 * and removes itself in onDestroy, which lets LetvStoreSDK.quit finish them all; it also tracks
 * one loading dialog, dismissed in onStop, and forwards clicks to onClickEvent.
 */
package com.letv.tvos.appstore.ranklistsdk.application.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{

	// SDK当前已打开的Activity，供quit()统一关闭
	public static List<Activity> activities = new ArrayList<Activity>();
    private DialogFragment dialogFragment;

    public final DialogFragment showLoading() {
        // Any previous dialog is dismissed first so at most one is tracked.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        dialogFragment = b.a();
        // Show failures are only logged; the dialog is still stored and returned.
        try{
            dialogFragment.show(getFragmentManager(), "");
        }catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return dialogFragment;
    }

    public final void dismissLoading() {
        if (dialogFragment != null) {
            try {
                // Allows state loss because this also runs from onStop, after the state may
                // already be saved.
                dialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialogFragment = null;
        }
    }

	 /**
     * @param v
     *            设置按钮的点击监听事件
     */
    @Override
    public void onClick(View v) {
         onClickEvent(v); 
    }
    
    /**
     * @param v
     *            设置按钮的点击事件
     */
    public abstract void onClickEvent(View v);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets quit reach this instance.
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }

    @Override
    protected void onStop() {
        dismissLoading();
        super.onStop();
    }
    



}
