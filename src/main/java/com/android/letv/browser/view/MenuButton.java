/*
 * Compound menu entry: a RelativeLayout that inflates menu_button_layout into itself and holds an
 * icon button, a title and an optional tab counter configured from the menuButton styleable.
 * Attributes are read in the constructor but applied in onFinishInflate, where the child views are
 * looked up, so setters touching mTitle or mBtn work only after inflation. Focus on the layout
 * turns the title white, otherwise the menu text colour, and a click listener is attached to both
 * the icon and the layout.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class MenuButton extends RelativeLayout{

    private String mTitleString;

    private int mIconSrc;
    private TextView mTitle;
    private TextView mTabCount;

    private ImageButton mBtn;

    private boolean isTabView;

    private Context mContext;

    public MenuButton(Context context,AttributeSet atts){
        super(context,atts);

        // Index 0 is the title, 2 the icon resource (-1 when unset), 4 whether the tab counter
        // shows.
        TypedArray  mTypedArray = context.obtainStyledAttributes(atts,R.styleable.menuButton);
        this.mTitleString = mTypedArray.getString(0);
        this.mIconSrc = mTypedArray.getResourceId(2,-1);
        this.isTabView = mTypedArray.getBoolean(4, false);
        mTypedArray.recycle();

        mContext = context;
        init();

    }

    public void setImageResource(int resid){
        this.mIconSrc = resid;
        // An exception from an invalid resource id is printed and swallowed, leaving the previous
        // background.
        try{
            mBtn.setBackgroundResource(mIconSrc);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getString(){
        return this.mTitle.getText().toString();
    }

    public ImageButton getImageButton(){
        return mBtn;
    }

    public TextView getTitleView()
    {
        return mTitle;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
       // The same listener goes on the inner button and on the layout, so a click on either
       // reaches it.
       mBtn.setOnClickListener(l);
       super.setOnClickListener(l);
    }

    public void setText(int resid){
        mTitle.setText(resid);
    }

    /**
     * No-op when the layout has no tabcount view.
     */
    public void setTabsCount(int count){
        if(mTabCount!=null){
            mTabCount.setText(String.valueOf(count));
        }

    }

    /**
     * Keeps the title colour in step with focus.
     */
    protected void onFocusChanged(boolean gainFocus, int direction,Rect previouslyFocusedRect){
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setTitleFocus(gainFocus);
    }

    public void setTitleFocus(boolean isFocus){
        if(isFocus){
            mTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            mTitle.setTextColor(mContext.getResources().getColor(R.color.menu_text_color));
        }

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView)findViewById(R.id.dec);
        mBtn = (ImageButton)findViewById(R.id.icon);
        mTitle.setText(mTitleString);

        mTabCount = (TextView)findViewById(R.id.tabcount);

        try{
            if(isTabView)
                mTabCount.setVisibility(View.VISIBLE);
            mBtn.setBackgroundResource(mIconSrc);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        // Inflated with no parent, so the root's layout params from XML are dropped and defaults
        // apply when it is added.
        View view = LayoutInflater.from(mContext).inflate(R.layout.menu_button_layout, null);
        this.addView(view);
    }



}
