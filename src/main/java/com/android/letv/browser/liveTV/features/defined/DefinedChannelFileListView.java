/*
 * A ListView that moves its selection one row per up or down key and keeps a shared FocusView
 * frame over the selected row. It finds the frame through the root view when it is attached to a
 * window, and both dispatchKeyEvent and onFocusChanged use the frame. While the frame reports that
 * it cannot move, all key events are swallowed.
 */
package com.android.letv.browser.liveTV.features.defined;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.widget.FocusView;

public class DefinedChannelFileListView extends ListView implements AdapterView.OnItemSelectedListener {
    private FocusView mFocusView;

    public DefinedChannelFileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Overscroll is turned off, and the list registers itself as its own selection listener;
        // both callbacks below are empty.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setOnItemSelectedListener(this);
    }

    public DefinedChannelFileListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefinedChannelFileListView(Context context) {
        this(context, null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The frame is looked up by id from the root view, so it can live anywhere in the same
        // window's hierarchy. The transparent selector leaves the FocusView as the only visible
        // marker of the row.
        mFocusView = (FocusView) getRootView().findViewById(R.id.collection_focus_view);
        setSelector(android.R.color.transparent);
    }

    /**
     * Does nothing when no row is selected, for example when the list is empty.
     */
    private void updateFocus() {
        View view = getSelectedView();
        if (view != null) {
            mFocusView.showCollectionFocus();
            mFocusView.setAnthorView(view);
            mFocusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Up and down move the selection here; a key that moved it is consumed, otherwise it is passed
     * on to ListView's own handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example with three rows: DOWN at position 2 tests 2 < 2, which is false, so the key
        // falls through to ListView's own handling. UP at position 0 falls through in the same
        // way.
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.e("AndroidRuntime", "up getSelectedItemPosition()=" + getSelectedItemPosition());
                if(getSelectedItemPosition()>0){
                    setSelection(getSelectedItemPosition()-1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.e("AndroidRuntime", "down getSelectedItemPosition()=" + getSelectedItemPosition());
                if(getSelectedItemPosition()<getCount()-1){
                    setSelection(getSelectedItemPosition()+1);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e("AndroidRuntime","dispatchKeyEvent");
        // While the frame is busy, every key is consumed here, so none reaches onKeyDown or the
        // superclass.
        if(!mFocusView.canMove()){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.e("AndroidRuntime","onFocusChanged");
        // When focus is gained, the frame is placed on the selected row before the superclass
        // handles the focus change.
        if(gainFocus){
            updateFocus();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
