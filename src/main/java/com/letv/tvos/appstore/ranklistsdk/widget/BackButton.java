/*
 * Shows a title in a TextView found lazily inside this layout and paints that text with a vertical
 * gradient. The TextView is looked up on the first onMeasure, so a title set before then is only
 * stored and init applies it. The gradient is added after that first measure pass, once the text's
 * measured height is known.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;

public class BackButton extends LinearLayout {
    private TextView backbutton_title;
    private String title;

    public BackButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void init() {
        this.backbutton_title = (TextView) findViewById(R.id.backbutton_title);
        setTitle(this.title);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isInit = false;
        if (this.backbutton_title == null) {
            init();
            isInit = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The shader is built once, so its gradient keeps spanning the first measured height even
        // if the title's height changes later.
        if (isInit) {
            this.backbutton_title.getPaint().setShader(new LinearGradient(0.0f, 0.0f, 0.0f, (float) this.backbutton_title.getMeasuredHeight(), -1, -7168332, Shader.TileMode.CLAMP));
        }
    }

    public void setTitle(int title) {
        setTitle(getContext().getString(title));
    }

    public void setTitle(String title) {
        if (this.backbutton_title != null) {
            this.backbutton_title.setText(title);
        }
        // Stored even while the TextView is still unfound, so init can apply it later, and
        // requestLayout remeasures the view for the new text.
        this.title = title;
        requestLayout();
    }
}
