/*
 * Shows five category labels (movie, TV, variety, cartoon, children) beside a grid of item views,
 * and fills the grid from dataMap with the list for whichever label gains focus. Clicking a grid
 * item loads that item's URL in the controller's current tab. It also stores the static
 * currentLabel and the item's child index in static Controller fields. The getFocusFromMainView
 * flag lets focus go back from the grid to a label once without reloading the grid. Only the
 * five-argument constructor builds the content.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.util.ImageDownloadManager2;

import java.util.List;
import java.util.Map;

public class CategorySuggestView extends FrameLayout implements View.OnFocusChangeListener ,View.OnClickListener{
    
    /**
     * Values serve both as tags on the label views and as keys of dataMap.
     */
    public enum CATEGORY_LABEL {MOVIE, TV, VARIETY, CARTOON,CHILDREN};
    
    View mFilm,mTv,mVariety,mCartoon,mChildren;
    
    RelativeLayout detailRl;
    
    Context mContext;
    
    Controller mController;
    
    OnCategoryItemClick onCategoryItemClick;
    
    OnCategorySuggestBack onCategorySuggestBack;
    
    private Map<CATEGORY_LABEL, List<FilmTvBean>> dataMap;
    /**
     * Static, so it is shared by every instance; init and label focus changes write it, and item
     * clicks copy it into Controller.
     */
    public static CATEGORY_LABEL currentLabel;
    
    CategorySuggestItemView row00,row01;
    
    /**
     * Item click listener; the item's tag is the FilmTvBean stored by updateMainView, so an item
     * is clickable only after the grid has been filled for some label.
     */
    private OnClickListener itemClick = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            FilmTvBean bean = (FilmTvBean) v.getTag();
            mController.loadUrl(mController.getCurrentTab(), bean.url);

            Controller.needBackToVideoCategory = true;
            Controller.videoCategoryLabel = currentLabel;
            // The index is the item's position in detailRl, the same value given to setIndex in
            // init.
            Controller.videoCategoryChildFocusedIndex = detailRl.indexOfChild(v);
            
            if(onCategoryItemClick!=null){
                onCategoryItemClick.onItemClick();
            }
        }
    };

    /**
     * The XML constructors do not call init, so mController, dataMap and every child view stay
     * null.
     */
    public CategorySuggestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public CategorySuggestView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * init_item_index of -1 focuses the label for init_label; any other value focuses that grid
     * child after filling the grid.
     */
    public CategorySuggestView(Context context,Controller contorller,Map<CATEGORY_LABEL, List<FilmTvBean>> dataMap,CATEGORY_LABEL init_label,int init_item_index) {
        super(context);
        mController = contorller;
        this.dataMap = dataMap;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        addView(init(context,init_label,init_item_index),params);
    }
    
    private View init(Context context,CATEGORY_LABEL init_label,int init_item_index){
        mContext = context;
        // Inflated without a parent; the constructor adds it with FILL_PARENT params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_suggest, null);
        View back = view.findViewById(R.id.back);
        mFilm = view.findViewById(R.id.movie_text);
        mTv = view.findViewById(R.id.tv_text);
        mVariety = view.findViewById(R.id.variety_text);
        mCartoon = view.findViewById(R.id.cartoon_text);
        mChildren = view.findViewById(R.id.children_text);
        
        // The tags let onFocusChange map the focused view back to its category.
        mFilm.setTag(CATEGORY_LABEL.MOVIE);
        mTv.setTag(CATEGORY_LABEL.TV);
        mVariety.setTag(CATEGORY_LABEL.VARIETY);
        mCartoon.setTag(CATEGORY_LABEL.CARTOON);
        mChildren.setTag(CATEGORY_LABEL.CHILDREN);
        
        mFilm.setOnFocusChangeListener(this);
        mTv.setOnFocusChangeListener(this);
        mVariety.setOnFocusChangeListener(this);
        mCartoon.setOnFocusChangeListener(this);
        mChildren.setOnFocusChangeListener(this);
        
        mFilm.setOnClickListener(this);
        mTv.setOnClickListener(this);
        mVariety.setOnClickListener(this);
        mCartoon.setOnClickListener(this);
        mChildren.setOnClickListener(this);
        
        detailRl = (RelativeLayout) view.findViewById(R.id.main_view);
        // Every child of main_view is cast to CategorySuggestItemView, and setIndex(i) matches
        // detailRl.indexOfChild for that child.
        for(int i = 0;i<detailRl.getChildCount();i++){
            ((CategorySuggestItemView)detailRl.getChildAt(i)).setLabelGroup(this);
            ((CategorySuggestItemView)detailRl.getChildAt(i)).setIndex(i);
            detailRl.getChildAt(i).setOnClickListener(itemClick);
        }
        
        back.setOnClickListener(this);
        // Consumes DPAD_RIGHT on the back view, both down and up, so focus cannot leave it to the
        // right; other keys fall through.
        back.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return true;
                }
                return false;
            }
        });
        // Set before handleFocus, because handleFocusDetail fills the grid for currentLabel and
        // enableLabelFocused switches on it.
        currentLabel = init_label;
        handleFocus(init_label,init_item_index);
        return view;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        CATEGORY_LABEL label = (CATEGORY_LABEL) v.getTag();
        // Any label gaining focus resets all five backgrounds, which clears the #19000000
        // highlight set by handleFocusDetail.
        if(hasFocus){
            mFilm.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.catogery_text_style));
            mTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.catogery_text_style));
            mVariety.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.catogery_text_style));
            mCartoon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.catogery_text_style));
            mChildren.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.catogery_text_style));
        }
        // When the flag is set by enableLabelFocused(true), the grid keeps its items; the flag is
        // cleared on the next label focus event, gain or loss, so it suppresses one reload only.
        if(hasFocus && !getFocusFromMainView){
            currentLabel = label;
            updateMainView(label);
        }
        if(getFocusFromMainView){
            getFocusFromMainView = !getFocusFromMainView;
        }
    }
    
    private void updateMainView(CATEGORY_LABEL label){
        // If dataMap has no list for the label, beans is null, and the exception from beans.size()
        // is caught below, leaving the grid as it was.
        List<FilmTvBean> beans = dataMap.get(label);
        try {
            for (int i = 0; i < detailRl.getChildCount(); i++) {
                CategorySuggestItemView item = ((CategorySuggestItemView) detailRl.getChildAt(i));
                // Extra children are hidden but keep their layout space; for example, with 3 beans
                // and 8 children, children 0-2 show and 3-7 are invisible.
                if (i >= beans.size()) {
                    item.setVisibility(INVISIBLE);
                } else {
                    item.setVisibility(VISIBLE);
                    // The bottom line is drawn only when there are fewer than four beans, and then
                    // on each of them: size 3 gives lines on items 0-2, size 6 gives none.
                    if (i < 4 && beans.size() < 4) {
                        item.setmBottomLine(true);
                    } else {
                        item.setmBottomLine(false);
                    }
                    // The placeholder goes in first, so the previous category's image is not shown
                    // while the new one loads.
                    item.setImage(R.drawable.category_item_default);
                    FilmTvBean bean = beans.get(i);
                    if (bean != null) {
                        item.setNameAndScore(bean.title, bean.score);
                        item.getImageView().setTag(bean.imageUrl);
                        ImageDownloadManager2.get(item.getImageView(), bean.imageUrl,
                                R.drawable.category_item_default);
                        // A null bean leaves the item's tag from an earlier fill.
                        item.setTag(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * True means the next label focus change came from the grid through enableLabelFocused(true).
     */
    private boolean getFocusFromMainView = false;
    public void handleFocus(CATEGORY_LABEL label,int index){
        switch (label) {
        case MOVIE:
            handleFocusDetail(mFilm,index);
            break;
        case TV:
            handleFocusDetail(mTv,index);
            break;
        case VARIETY:
            handleFocusDetail(mVariety,index);
            break;
        case CARTOON:
            handleFocusDetail(mCartoon,index);
            break;
        case CHILDREN:
            handleFocusDetail(mChildren,index);
            break;
        default:
            break;
        }
    }
    
    private void handleFocusDetail(View label,int index){
        // With -1 the label gets focus with the flag false, so onFocusChange reloads the grid for
        // currentLabel; otherwise index must be a valid child of detailRl.
        if(index == -1){
            enableLabelFocused(false);
        }else{
            updateMainView(currentLabel);
            // The translucent background marks the selected category while focus sits on a grid
            // item.
            label.setBackgroundColor(Color.parseColor("#19000000"));
            detailRl.getChildAt(index).requestFocus();
        }
    }
    
    /**
     * Passing true keeps the grid's current items when the label takes focus.
     */
    public void enableLabelFocused(boolean obtainFocusFromMainView){
        getFocusFromMainView = obtainFocusFromMainView;
        switch (currentLabel) {
        case MOVIE:
            onLabelFocused(mFilm);
            break;
        case TV:
            onLabelFocused(mTv);
            break;
        case VARIETY:
            onLabelFocused(mVariety);
            break;
        case CARTOON:
            onLabelFocused(mCartoon);
            break;
        case CHILDREN:
            onLabelFocused(mChildren);
            break;
        default:
            break;
        }
    }
    
    private void onLabelFocused(View v){
        v.requestFocus();
        // The background is set after requestFocus, replacing the highlight even when
        // onFocusChange did not reset it.
        v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.catogery_text_style));
    }

    @Override
    public void onClick(View v) {
        // Only the back view acts on click; label clicks do nothing here.
        if(R.id.back == v.getId() && onCategorySuggestBack!=null){
            onCategorySuggestBack.onBack();
        }
    }
    
    public View getLabelTextView(CATEGORY_LABEL label){
        View result = null;
        switch (label) {
        case MOVIE:
            result = mFilm;
            break;
        case TV:
            result = mTv;
            break;
        case VARIETY:
            result = mVariety;
            break;
        case CARTOON:
            result = mCartoon;
            break;
        case CHILDREN:
            result = mChildren;
            break;
        default:
            break;
        }
        return result;
    }
    
    public void setOnCategoryItemClick(OnCategoryItemClick onCategoryItemClick) {
        this.onCategoryItemClick = onCategoryItemClick;
    }

    public void setOnCategorySuggestBack(OnCategorySuggestBack onCategorySuggestBack) {
        this.onCategorySuggestBack = onCategorySuggestBack;
    }

    /**
     * Callback to the owner when back is clicked.
     */
    interface OnCategorySuggestBack{
        public void onBack();
    }
    
    /**
     * Callback to the owner after an item's URL has been loaded and its position recorded.
     */
    interface OnCategoryItemClick{
        public void onItemClick();
    }
    
}
