/*
 * Option picker that shows one string at a time in a ViewFlipper and steps through the list,
 * wrapping from the last item to the first. Items come from a string array resource, read in
 * onFinishInflate or setContentArrayId when auto-fill is on, or are passed to setChilds. A
 * selection change updates selectPosition and notifies listeners: the general and AWSW listeners,
 * or the mouse-speed or text-size listener chosen by key. setSelectedPositionNotValidate notifies
 * no one. Focus recolours every item, and dependent views are enabled or disabled together.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.letv.browser.R;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends LinearLayout {
    private ViewFlipper viewFlipper;
    private int selectPosition = 0;
    private OnSelectListener mListener;
    private IMouseSpeedChangedListener mouseSpeedListener;
    private ITextSizeChangedListener textSizeListener;
    private AWSWListener aWSWListener;
    private int arrayId;
    private String[] contentArray;
    private boolean selectViewAuto = true;
    private Context mContext;
    private static int sHighLightColor;
    private static int sNormalColor;
    private static final String TAG = "SelectView";

    public SelectView(Context context, AttributeSet atts) {
        super(context, atts);
        mContext = context;

        // Index 2 is the string array resource (-1 when unset), 1 the starting position, 3 whether
        // items are filled from that array automatically.
        TypedArray mTypedArray = context.obtainStyledAttributes(atts,R.styleable.selectView);
        arrayId = mTypedArray.getResourceId(2, -1);
        selectPosition = mTypedArray.getInt(1, 0);
        selectViewAuto = mTypedArray.getBoolean(3, true);
        mTypedArray.recycle();

        // This layout holds the ViewFlipper, which is looked up only in onFinishInflate, so
        // methods using viewFlipper fail before inflation finishes.
        View contentV=LayoutInflater.from(context).inflate(R.layout.ext_selectview, null);

        contentV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentV);
        // The colours are static, so every instance shares the values written by the last one
        // built.
        sHighLightColor = mContext.getResources().getColor(R.color.white);
        sNormalColor = mContext.getResources().getColor(R.color.suggest_color);
    }


    /**
     * Advances to the next item with a right-to-left slide, wrapping around: with 3 items,
     * position 2 goes to 0.
     */
    public void setViewchange(){

        viewFlipper.setInAnimation(mContext, R.anim.in_right_to_left);
        viewFlipper.setOutAnimation(mContext, R.anim.out_right_to_left);
        int index = getSelectPosition();
        int count = viewFlipper.getChildCount();
        index ++;
        if(index >= count) index = 0;
        this.setSelectedPosition(index);
    }
    /**
     * Same step as setViewchange, but notifies through the key-based listeners instead of the
     * general ones.
     */
    public void setThreeViewChange(String key){
        viewFlipper.setInAnimation(mContext, R.anim.in_right_to_left);
        viewFlipper.setOutAnimation(mContext, R.anim.out_right_to_left);
        int index = getSelectPosition();
        int count = viewFlipper.getChildCount();
        index ++;
        if(index >= count) index = 0;
        this.setThreeSelectedPosition(index,key);
    }

    public SelectView setChilds(String[] contents, int selectedPosition){
        // Replaces all items; each starts in the normal colour whatever the current focus.
        viewFlipper.removeAllViews();
        contentArray = contents;
        int count = contents.length;
        for (int i = 0; i < count; i++) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.ext_selectview_item, null);
            TextView textView = (TextView) v.findViewById(R.id.tv);

            textView.setText(contents[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.select_view_20px));
            textView.setTextColor(mContext.getResources().getColor(R.color.suggest_color));

            viewFlipper.addView(v);
        }
        // A position outside the new list is ignored by setSelectedPosition, so selectPosition
        // keeps its old value and no listener fires; an empty array leaves nothing shown.
        this.setSelectedPosition(selectedPosition);
        return this;
    }
    public void setContentArrayId(int arrayId){
        this.arrayId = arrayId;
        // Items are rebuilt only when auto-fill is on; otherwise the id is just stored.
        if(this.arrayId != -1 && selectViewAuto){
            String[] contentArray =  mContext.getResources().getStringArray(arrayId);
            this.setChilds(contentArray, selectPosition);
        }
    }


    public SelectView setSelectedPosition(int position){
        int count = viewFlipper.getChildCount();
        // Out-of-range positions are silently ignored, including every position when there are no
        // items.
        if (position >= 0 && position < count) {
            selectPosition = position;
            viewFlipper.setDisplayedChild(position);
            if(mListener!=null){
                mListener.viewChange(this, selectPosition);
            }
            if(aWSWListener != null){
                aWSWListener.aWSWChange(selectPosition);
            }
        }
        return this;
    }

    public SelectView setThreeSelectedPosition(int position,String key){
        int count = viewFlipper.getChildCount();
        if (position >= 0 && position < count) {
            selectPosition = position;
            viewFlipper.setDisplayedChild(position);
            // Only "mouse_sensitivity" and "text_size" notify; any other key changes the display
            // with no callback.
            if("mouse_sensitivity".equals(key)){
                if(mouseSpeedListener!=null){
                    mouseSpeedListener.speedChange(this, selectPosition);
                }
            }
            if("text_size".equals(key)){
                if(textSizeListener != null){
                	textSizeListener.textSizeChange(this, selectPosition);
                }
            }
        }
        return this;
    }


    /**
     * Changes the displayed item without calling any listener.
     */
    public SelectView setSelectedPositionNotValidate(int position){
        int count = viewFlipper.getChildCount();
        if (position >= 0 && position < count) {
            selectPosition = position;
            viewFlipper.setDisplayedChild(position);
        }
        return this;
    }


    public int getSelectPosition(){
        return selectPosition;
    }

    public String[] getContentList() {
        return contentArray;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Auto-fill runs here rather than in the constructor because viewFlipper exists only once
        // the children are inflated.
        viewFlipper = (ViewFlipper)findViewById(R.id.myview);

        if(this.arrayId != -1 && selectViewAuto){
            String[] contentArray =  mContext.getResources().getStringArray(arrayId);
            this.setChilds(contentArray, selectPosition);
        }
    }

    public void setOnSelectListener(OnSelectListener listener){
        this.mListener = listener;
    }
    public OnSelectListener getOnSelectListener(){
        return mListener;
    }


    public void setIMouseSpeedChangedListener(IMouseSpeedChangedListener listener){
        this.mouseSpeedListener = listener;
    }

    public ITextSizeChangedListener getTextSizeListener() {
		return textSizeListener;
	}

	public void setTextSizeListener(ITextSizeChangedListener textSizeListener) {
		this.textSizeListener = textSizeListener;
	}

    public void setAWSWListener(AWSWListener aWSWListener) {
		this.aWSWListener = aWSWListener;
	}

	public interface  OnSelectListener{
        void viewChange(SelectView view,int index);
    }

    public interface IMouseSpeedChangedListener{
        void speedChange(SelectView view,int index);
    }

	
	public interface ITextSizeChangedListener{
	    void textSizeChange(SelectView view,int index);
	}

	public interface AWSWListener {
		void aWSWChange(int index);
	}
	
	/**
	 * Recolours every item, not only the one shown, so the next item already has the right colour
	 * when a step reveals it.
	 */
	public void focusChanged(boolean gainFocus) {
		Log.d(TAG, "onFocusChanged " + gainFocus);

		if (gainFocus) {
			for (int i = 0; i < viewFlipper.getChildCount(); i++) {
				View v = viewFlipper.getChildAt(i);
				if (v != null) {
					TextView tvName = (TextView) v.findViewById(R.id.tv);
					tvName.setTextColor(sHighLightColor);
				}
			}
		} else {
			for (int i = 0; i < viewFlipper.getChildCount(); i++) {
				View v = viewFlipper.getChildAt(i);
				if (v != null) {
					TextView tvName = (TextView) v.findViewById(R.id.tv);
					tvName.setTextColor(sNormalColor);
				}
			}
		}
	}
	
	private String mKey;
	
	public void setKey(String key){
		this.mKey = key;
	}
	
	public String getKey(){
		return this.mKey;
	}
	
	/**
	 * Views switched together by enableDependencyViews; a view added twice stays in the list
	 * twice.
	 */
	private List<TwoPartSelectView> mDependencyViews = new ArrayList<TwoPartSelectView>();
	
	public void addDependencyView(TwoPartSelectView view){
		mDependencyViews.add(view);
	}
	
	public void enableDependencyViews(boolean flag){
		for(TwoPartSelectView view : mDependencyViews){
			// Focusability follows the enabled state, so disabled views are skipped by key
			// navigation.
			view.setEnabled(flag);
			view.setFocusable(flag);
		}
	}
}
