/*
 * A focusable text row whose mAdd flag decides whether CENTER or ENTER adds the current channel to
 * the collection or removes it. The flag follows the row's text, set either by setCollection or by
 * the text given to setValue. On focus gain the row marks itself selected and moves the shared
 * FocusView highlight onto itself.
 */
package com.android.letv.browser.liveTV.features.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

/**
 * The settings panel's collection row. setCollection(true) offers to add the current channel to
 * the collection, false to remove it; CENTER / ENTER does it. ChannelManager's collection event
 * then sets the row's next text through setValue.
 */
public class CollectionSwitcher extends TextView {

    /**
     * The row offers "add" until setCollection or setValue says otherwise.
     */
    private boolean mAdd = true;
    private FocusView mFocusView;

    public CollectionSwitcher(Context context) {
        this(context, null);
    }

    public CollectionSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setSelected(hasFocus);
                // When the highlight is already showing it moves to this row; otherwise the row is
                // handed to it through setAnthorView.
                if (hasFocus && mFocusView != null) {
                    if (mFocusView.isShown()) {
                        mFocusView.moveFocus(v);
                    } else {
                        mFocusView.setAnthorView(v);
                    }
                }
            }
        });
    }

    public void setFocusView(FocusView focusView) {
        mFocusView = focusView;
    }

    public void setCollection(boolean add) {
        mAdd = add;
        setText(add ? R.string.add_collection_menu : R.string.remove_collection_menu);
    }

    public void setValue(String value) {
        // Only text equal to the add-collection string makes the row add. Any other value, the
        // remove string included, makes the next press remove.
        mAdd = getResources().getString(R.string.add_collection_menu).equals(value);
        setText(value);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            ChannelManager cm = ChannelManager.getInstance(getContext());
            ChannelInfo channel = cm.getCurrentChannel();
            // With no current channel or no id, the key is still consumed, so nothing else acts on
            // the press.
            if (channel != null && channel.channelId != null) {
                if (mAdd) {
                    cm.addCollectionChannel(channel.channelId);
                } else {
                    cm.removeCollectionChannel(channel.channelId);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
