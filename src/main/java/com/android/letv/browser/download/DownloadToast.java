/*
 * Shows a Toast built from the download_toast layout, whose image view is kept so that setImage
 * can later set its background resource; setImage does nothing if the view lookup found no image.
 */
package com.android.letv.browser.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.letv.browser.R;

public class DownloadToast extends Toast {
    private Context mContext;
    private ImageView mImage;

    public DownloadToast(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.download_toast, null);
        mImage = (ImageView) view.findViewById(R.id.image);
        setView(view);
    }

    public void setImage(int imageID) {
        if (mImage != null)
            mImage.setBackgroundResource(imageID);
    }
}
