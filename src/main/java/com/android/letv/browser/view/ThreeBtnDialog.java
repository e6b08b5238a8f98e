/*
 * Dialog with a title and three buttons, built from three_btn_dialog_layout, with a window size
 * read from integer resources in the constructor. The first two buttons get their text and click
 * handlers through setters. The third only dismisses the dialog and keeps its text from the
 * layout.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.letv.browser.R;

public class ThreeBtnDialog extends Dialog{

    private TextView mTitle;
    private TextView mFirstBtn;
    private TextView mSecondBtn;
    private TextView mThirdBtn;

    private Context mContext;
    
    public ThreeBtnDialog(Context context,int theme){
        super(context,theme);
        
        mContext = context;
        init();
    }

    
    private void init(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.three_btn_dialog_layout, null);
        
        mTitle = (TextView)view.findViewById(R.id.title);
        mFirstBtn = (TextView)view.findViewById(R.id.first_btn);
        mSecondBtn= (TextView)view.findViewById(R.id.second_btn);
        mThirdBtn = (TextView)view.findViewById(R.id.third_btn);
        
        // The third button closes the dialog; no setter replaces this handler.
        mThirdBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ThreeBtnDialog.this.dismiss();
            }
        });
        this.setContentView(view);
        
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        
        // The integer resources are used as raw pixel sizes for the window.
        lp.width   = mContext.getResources().getInteger(R.integer.three_btn_dialog_width);
        lp.height  = mContext.getResources().getInteger(R.integer.three_btn_dialog_height);
        this.getWindow().setAttributes(lp);

    }


    /**
     * Both overloads write the layout's title text view rather than the window title; the int
     * version overrides Dialog's method of the same signature.
     */
    public void setTitle(String title){
        mTitle.setText(title);
    }
    
    
    public void setTitle(int titleId){
        mTitle.setText(titleId);
    }
    
    
    /**
     * The dialog does not close on its own after this click; the listener must call dismiss if
     * that is wanted.
     */
    public void setFirstButton(int textId,View.OnClickListener l){
        mFirstBtn.setText(textId);
        mFirstBtn.setOnClickListener(l);
    }
    
    
    public void setSecondButton(int textId,View.OnClickListener l){
        mSecondBtn.setText(textId);
        mSecondBtn.setOnClickListener(l);
    }
    
    
    
}
