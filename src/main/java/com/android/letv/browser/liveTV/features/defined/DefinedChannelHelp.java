/*
 * A help dialog for custom channels: it inflates its layout, sizes its window from two dimension
 * resources and puts focus on the close button. The dialog attaches no click handling of its own;
 * the caller supplies the close action through setClickListener.
 */
package com.android.letv.browser.liveTV.features.defined;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;

public class DefinedChannelHelp extends Dialog {
    private RelativeLayout mLayout;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCloseBtn;

    public DefinedChannelHelp(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own root size is not used; the window size is
        // set below.
        mLayout = (RelativeLayout) inflater.inflate(R.layout.livetv_defined_channel_help_dialog, null);
        this.setContentView(mLayout);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The size comes from two dimension resources, already in pixels, and it is applied
        // after setContentView.
        layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.defined_channel_help_dialog_700px);
        layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.defined_channel_help_dialog_650px);
        this.getWindow().setAttributes(layoutParams);

        mCloseBtn = (TextView) mLayout.findViewById(R.id.close);
        // The close button takes focus at once, so a remote's confirm key acts on it.
        mCloseBtn.requestFocus();
    }

    /**
     * Replaces any listener set before; until this is called, clicking the close button does
     * nothing here.
     */
    public void setClickListener(View.OnClickListener listener) {
        mCloseBtn.setOnClickListener(listener);
    }
}
