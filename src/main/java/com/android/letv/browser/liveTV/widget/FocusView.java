/*
 * Draws a highlight frame over whichever view is the current target, sized to that view plus
 * padding on each side and placed in window or screen coordinates. Each screen first picks its
 * padding and background through a show* call, which copies one of the resource-loaded offset
 * arrays into offsetX, offsetY, offsetWidth and offsetHeight. The set* methods then place the
 * frame at once by rewriting its MarginLayoutParams and clearing translation, while the move*
 * methods slide it with the single ObjectAnimator held in mObjectAnimator. moveFocus,
 * moveAppDatailFocus and moveRankingFocus queue targets that arrive while mMoveing is true and
 * replay them one by one from an end callback; the other movers cancel the running slide instead.
 * Several movers animate the custom xcoor, ycoor, width and height properties, whose setters act
 * only after a set* method that stores mLayoutParams has run, and the frame refuses to become
 * visible in touch mode unless setVisibilityInTouchMode is used.
 */
package com.android.letv.browser.liveTV.widget;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AnimationSet;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.util.ProductUtil;
import com.android.letv.browser.liveTV.view.BasedPagedViewIcon;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Focus View 焦点控件
 * 
 */
public class FocusView extends View implements AnimatorListener {
    /**
     * Duration in milliseconds of the moveVodFocus and moveDetailOther slides; the other movers
     * use 200 ms or a caller-supplied value.
     */
    public static final int VOD_ANIMATION_DURATION = 150;
    /**
     * Tag searched for inside an anchor; when the anchor itself or one of its descendants carries
     * it, that view's bounds are outlined instead of the whole anchor's.
     */
    private final String focusTag = "focus";// 焦点位置的标记tag
    /**
     * Left and top padding subtracted from the target's position by the generic placers; these
     * four start at 33/33/66/66 and are overwritten by the show* methods, so the last show* call
     * decides the padding used by setAnthorView, moveFocus and the other generic placers.
     */
    private int offsetX = 33;
    private int offsetY = 33;
    /**
     * Total extra width and height added to the target: with the defaults, 33 on the left plus 33
     * on the right gives 66, which keeps the target centred inside the frame.
     */
    private int offsetWidth = 66;
    private int offsetHeight = 66;
    /**
     * Single animator shared by every move* method; each new move cancels it and each immediate
     * placement ends it, so at most one slide runs at a time.
     */
    private ObjectAnimator mObjectAnimator;
    private AnimationSet animationset;
    /**
     * Targets that arrived while a queued-style move was running; the end callbacks poll one at a
     * time, so rapid key presses are replayed in order instead of being dropped.
     */
    private Queue<View> mQueue = new LinkedList<View>();
    /**
     * True from the start of a queued-style move until its animation ends or is cancelled; while
     * it is set, moveFocus, moveAppDatailFocus and moveRankingFocus only queue their target.
     */
    private boolean mMoveing = false;
    /**
     * Last view the frame was placed on; read by the ranking listener for the new width and by
     * moveAppFocus's end callback to decide whether the frame is shown.
     */
    private View mAnthorView;
    /**
     * Layout params captured by the set* methods that allow animated resizing; setXcoor, setYcoor,
     * setWidth and setHeight do nothing until this has been assigned.
     */
    private MarginLayoutParams mLayoutParams;
    /**
     * When true, setVodAnthorView and setAppAnthorView place the frame without making it visible.
     */
    private boolean mIsAnimating = false;

    /**
     * The offset arrays are filled from dimension resources in the constructor; entries 0 to 3
     * hold the x, y, width and height padding, and the six-entry arrays carry two extra values
     * described where they are read.
     */
    private int[] mBreathLightOffset = new int[4];
    private int[] mGlobalMenuOffset = new int[4];
    private int[] mPosterOffset = new int[4];
    private int[] mSearchResultOffset = new int[4];
    /**
     * Only two entries: horizontal and vertical padding applied on each side, so width and height
     * grow by twice these values.
     */
    private int[] mVodOffset = new int[2];
    private int[] mAppDesktopOffset = new int[4];
    private int[] mChannelListItemOffset = new int[6];
    private int[] mMenuoffset = new int[6];
    private int[] mAppDetailOffset = new int[4];
    private int[] mProgramGalleryImageOffset = new int[4];
    private int[] mRankingListOffset = new int[4];
    private int[] mUpgradeButtonOffset = new int[4];
    private int[] mDetailOtherOffset = new int[6];
    private int[] mChannelCollectionOffset = new int[4];
    private int[] mChannelCategoryFocusOffset = new int[4];
    private int[] settingOffset = new int[4];
    private int[] desktopSetting = new int[4];
    /**
     * Read by setAppAnthorView to choose between the highlight drawable and no background; changed
     * only by enableFocusVisible.
     */
    private boolean isFocusVisible = true;
    private boolean mHighlightAngle;
    /**
     * 0 by default; setAppDetailAnthorView sets it to 1, after which onAnimationEnd replays queued
     * targets through moveAppDatailFocus with mTitleHeight instead of through moveFocus.
     */
    private int mWhichFocus;
    /**
     * Title height last passed to setAppDetailAnthorView, subtracted again from y whenever a
     * queued app-detail move is replayed.
     */
    private int mTitleHeight;

    /**
     * Reads every offset from resources once; which set is active for a given screen is chosen
     * later by the show* methods.
     */
    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame must not accept focus itself, otherwise it could take focus away from the
        // views it outlines.
        this.setFocusable(false);
        // getDimension returns pixels as a float already scaled for the display density; the int
        // cast truncates, so 33.8 px becomes 33.
        mBreathLightOffset[0] = (int) getResources().getDimension(R.dimen.livetv_breathlight_offset_x);
        mBreathLightOffset[1] = (int) getResources().getDimension(R.dimen.livetv_breathlight_offset_y);
        mBreathLightOffset[2] = (int) getResources().getDimension(R.dimen.livetv_breathlight_offset_width);
        mBreathLightOffset[3] = (int) getResources().getDimension(R.dimen.livetv_breathlight_offset_height);

        mGlobalMenuOffset[0] = (int) getResources().getDimension(R.dimen.livetv_globalmenu_offset_x);
        mGlobalMenuOffset[1] = (int) getResources().getDimension(R.dimen.livetv_globalmenu_offset_y);
        mGlobalMenuOffset[2] = (int) getResources().getDimension(R.dimen.livetv_globalmenu_offset_width);
        mGlobalMenuOffset[3] = (int) getResources().getDimension(R.dimen.livetv_globalmenu_offset_height);

        mPosterOffset[0] = (int) getResources().getDimension(R.dimen.livetv_poster_offset_x);
        mPosterOffset[1] = (int) getResources().getDimension(R.dimen.livetv_poster_offset_y);
        mPosterOffset[2] = (int) getResources().getDimension(R.dimen.livetv_poster_offset_width);
        mPosterOffset[3] = (int) getResources().getDimension(R.dimen.livetv_poster_offset_height);

        mSearchResultOffset[0] = (int) getResources().getDimension(R.dimen.livetv_search_result_offset_x);
        mSearchResultOffset[1] = (int) getResources().getDimension(R.dimen.livetv_search_result_offset_y);
        mSearchResultOffset[2] = (int) getResources().getDimension(R.dimen.livetv_search_result_offset_width);
        mSearchResultOffset[3] = (int) getResources().getDimension(R.dimen.livetv_search_result_offset_height);

        // The VOD padding is the focus offset minus the item's own spacing delta; for example a 40
        // px focus offset and a 12 px delta leave 28 px of padding on each side.
        mVodOffset[0] = (int) (getResources().getDimension(R.dimen.livetv_vod_focus_offset_x) - getResources().getDimension(R.dimen.livetv_vod_item_delta_horizontal));
        mVodOffset[1] = (int) (getResources().getDimension(R.dimen.livetv_vod_focus_offset_y) - getResources().getDimension(R.dimen.livetv_vod_item_delta_vertical));

        // Desktop padding is built the same way: the shared desktop focus offset minus the icon's
        // horizontal or vertical padding gives the per-side amount used by setAppAnthorView and
        // moveAppFocus.
        int appFocusOffset = (int) getResources().getDimension(R.dimen.livetv_desktop_focus_offset);
        int paddingH = (int) getResources().getDimension(R.dimen.livetv_pagedview_icon_padding_horizontal);
        int paddingV = (int) getResources().getDimension(R.dimen.livetv_pagedview_icon_padding_vertical);
        mAppDesktopOffset[0] = appFocusOffset - paddingH;
        mAppDesktopOffset[1] = appFocusOffset - paddingV;

        setDrawingCacheEnabled(false);

        mHighlightAngle = ProductUtil.highlightAngle(context);

        // With 0 here, queued targets are replayed through moveFocus until an app-detail placement
        // changes it.
        mWhichFocus = 0;

        mTitleHeight = 0;

        mChannelListItemOffset[0] = (int) getResources().getDimension(R.dimen.livetv_channel_list_offset_x);
        mChannelListItemOffset[1] = (int) getResources().getDimension(R.dimen.livetv_channel_list_offset_y);
        mChannelListItemOffset[2] = (int) getResources().getDimension(R.dimen.livetv_channel_list_offset_width);
        mChannelListItemOffset[3] = (int) getResources().getDimension(R.dimen.livetv_channel_list_offset_height);
        // Entries 4 and 5 are fallback left and top margins, used by setChannelListAnthorView when
        // subtracting the offset would push the frame past the window's left or top edge.
        mChannelListItemOffset[4] = (int) getResources().getDimension(R.dimen.channe_list_offset_collection_x);
        mChannelListItemOffset[5] = (int) getResources().getDimension(R.dimen.channe_list_offset_collection_y);

        mMenuoffset[0] = (int) getResources().getDimension(R.dimen.livetv_menu_item_offset_x);
        mMenuoffset[1] = (int) getResources().getDimension(R.dimen.livetv_menu_item_offset_y);
        mMenuoffset[2] = (int) getResources().getDimension(R.dimen.livetv_menu_item_offset_width);
        mMenuoffset[3] = (int) getResources().getDimension(R.dimen.livetv_menu_item_offset_height);
        // Entries 4 and 5 are the height padding and y offset applied by
        // showSettingMenuProgramFocus, which leaves the x and width padding from the previous call
        // in place.
        mMenuoffset[4] = (int) getResources().getDimension(R.dimen.menu_program_item_offset_height);
        mMenuoffset[5] = (int) getResources().getDimension(R.dimen.menu_program_item_offset_y);
        
        mAppDetailOffset[0] = (int) getResources().getDimension(R.dimen.livetv_detail_offset_x);
        mAppDetailOffset[1] = (int) getResources().getDimension(R.dimen.livetv_detail_offset_y);
        mAppDetailOffset[2] = (int) getResources().getDimension(R.dimen.livetv_detail_offset_width);
        mAppDetailOffset[3] = (int) getResources().getDimension(R.dimen.livetv_detail_offset_height);
        mProgramGalleryImageOffset[0] = (int) getResources().getDimension(R.dimen.livetv_program_gallery_offset_x);
        mProgramGalleryImageOffset[1] = (int) getResources().getDimension(R.dimen.livetv_program_gallery_offset_y);
        mProgramGalleryImageOffset[2] = (int) getResources().getDimension(R.dimen.livetv_program_gallery_offset_width);
        mProgramGalleryImageOffset[3] = (int) getResources().getDimension(R.dimen.livetv_program_gallery_offset_height);
        
        mRankingListOffset[0] = (int) getResources().getDimension(R.dimen.livetv_search_ranking_foucus_offset_x);
        mRankingListOffset[1] = (int) getResources().getDimension(R.dimen.livetv_search_ranking_foucus_offset_y);
        mRankingListOffset[2] = (int) getResources().getDimension(R.dimen.livetv_search_ranking_foucus_offset_width);
        mRankingListOffset[3] = (int) getResources().getDimension(R.dimen.livetv_search_ranking_foucus_offset_height);
        
        mUpgradeButtonOffset[0] = (int) getResources().getDimension(R.dimen.livetv_upgrade_focus_offset_x);
        mUpgradeButtonOffset[1] = (int) getResources().getDimension(R.dimen.livetv_upgrade_focus_offset_y);
        mUpgradeButtonOffset[2] = (int) getResources().getDimension(R.dimen.livetv_upgrade_focus_offset_w);
        mUpgradeButtonOffset[3] = (int) getResources().getDimension(R.dimen.livetv_upgrade_focus_offset_h);
        
        mDetailOtherOffset[0] = (int) getResources().getDimension(R.dimen.livetv_detail_other_offset_x);
        mDetailOtherOffset[1] = (int) getResources().getDimension(R.dimen.livetv_detail_other_offset_y);
        mDetailOtherOffset[2] = (int) getResources().getDimension(R.dimen.livetv_detail_other_offset_w);
        mDetailOtherOffset[3] = (int) getResources().getDimension(R.dimen.livetv_detail_other_offset_h);
        // Entries 4 and 5 are alternative y offsets: setDetailOtherAnthorView uses entry 4 and
        // setDetailOtherExpandAnthorView uses entry 5, while moveDetailOther slides to entry 1.
        mDetailOtherOffset[4] = (int) getResources().getDimension(R.dimen.livetv_detail_other_offset_init_y);
        mDetailOtherOffset[5] = (int) getResources().getDimension(R.dimen.livetv_detail_other_offset_expand_y);
        
        mChannelCollectionOffset[0] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_x);
        mChannelCollectionOffset[1] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_y);
        mChannelCollectionOffset[2] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_width);
        mChannelCollectionOffset[3] = (int) getResources().getDimension(R.dimen.channel_collection_focus_offset_height);
        
        mChannelCategoryFocusOffset[0] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_x);
        mChannelCategoryFocusOffset[1] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_y);
        mChannelCategoryFocusOffset[2] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_width);
        mChannelCategoryFocusOffset[3] = (int) getResources().getDimension(R.dimen.channel_category_title_offset_height);
        
        settingOffset[0] = (int) getResources().getDimension(R.dimen.setting_focus_offset_x);
        settingOffset[1] = (int) getResources().getDimension(R.dimen.setting_focus_offset_y);
        settingOffset[2] = (int) getResources().getDimension(R.dimen.setting_focus_offset_w);
        settingOffset[3] = (int) getResources().getDimension(R.dimen.setting_focus_offset_h);
        
        desktopSetting[0] = (int) getResources().getDimension(R.dimen.desktop_setting_x);
        desktopSetting[1] = (int) getResources().getDimension(R.dimen.desktop_setting_y);
        desktopSetting[2] = (int) getResources().getDimension(R.dimen.desktop_setting_w);
        desktopSetting[3] = (int) getResources().getDimension(R.dimen.desktop_setting_h);
    }

    /**
     * 获取焦点位置
     */
    public View getAnthorView() {
        // Returns null until a placement stores an anchor, and again after clearAnthorView,
        // enableFocusVisible(false) or tempHideFocus.
        return mAnthorView;
    }

    /**
     * Places the frame at once, with no animation, around the anchor or its tagged descendant,
     * using the current generic offsets and window coordinates; a null anchor is ignored and
     * leaves everything unchanged.
     */
    public synchronized void setAnthorView(View anthorview) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                // Ending the running slide first makes it jump to its final values now, so no
                // later animation frame can overwrite the placement computed below.
                mObjectAnimator.end();
            }
            // Hidden while size and position change; in touch mode the VISIBLE request at the end
            // is dropped by the setVisibility override, so there the frame stays gone.
            setVisibility(GONE);
            mAnthorView = anthorview;
            View view = anthorview;
            // findViewWithTag also matches the anchor itself, so an anchor tagged "focus" is used
            // directly; otherwise the tagged descendant defines the outlined bounds.
            if (anthorview.findViewWithTag(focusTag) != null) {
                view = anthorview.findViewWithTag(focusTag);
            }
            // The cast throws ClassCastException if the parent supplies layout params that are not
            // MarginLayoutParams.
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // With the default offsets, a 200x100 target at window (400, 300) gives a 266x166
            // frame with margins (367, 267), leaving 33 px of frame on every side.
            layoutParams.width = width + offsetWidth;
            layoutParams.height = height + offsetHeight;
            layoutParams.leftMargin = location[0] - offsetX;
            layoutParams.topMargin = location[1] - offsetY;
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            // Translation is reset to zero so that, after layout, the margins alone decide where
            // the frame sits; this also discards any offset left behind by an earlier "x"/"y"
            // slide.
            setTranslationX(0);
            setTranslationY(0);
            // Reapplying the params requests a new layout so the new size and margins take effect.
            super.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Same as setAnthorView, but keeps the frame from running past the window's top-left corner.
     */
    public synchronized void setChannelListAnthorView(View anthorview) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            setVisibility(GONE);
            mAnthorView = anthorview;
            View view = anthorview;
            if (anthorview.findViewWithTag(focusTag) != null) {
                view = anthorview.findViewWithTag(focusTag);
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            layoutParams.width = width + offsetWidth;
            layoutParams.height = height + offsetHeight;
            // Clamp: a target closer to the left edge than offsetX would give a negative margin;
            // for a target at x = 10 with offsetX 33 the margin would be -23, so the resource
            // value in entry 4 is used instead, and the top edge is handled the same way with
            // entry 5.
            if (location[0] < offsetX) {
                layoutParams.leftMargin = mChannelListItemOffset[4];
            } else {
                layoutParams.leftMargin = location[0] - offsetX;
            }
            
            if (location[1] < offsetY) {
                layoutParams.topMargin = mChannelListItemOffset[5];
            } else {
                layoutParams.topMargin = location[1] - offsetY;
            }
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Like setAnthorView, but measures in screen coordinates, which differ from window coordinates
     * when the window does not start at the screen's origin.
     */
    public synchronized void setRankingAnthorView(View anthorview) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            setVisibility(GONE);
            mAnthorView = anthorview;
            View view = anthorview;
            if (anthorview.findViewWithTag(focusTag) != null) {
                view = anthorview.findViewWithTag(focusTag);
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            layoutParams.width = width + offsetWidth;
            layoutParams.height = height + offsetHeight;
            layoutParams.leftMargin = location[0] - offsetX;
            layoutParams.topMargin = location[1] - offsetY;
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Places the frame for detail-page items using mDetailOtherOffset instead of the generic
     * offsets; it does not look for the focus tag and does not update mAnthorView.
     */
    public synchronized void setDetailOtherAnthorView(View anthorview) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            setVisibility(GONE);
            View view = anthorview;
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            layoutParams.width = width + mDetailOtherOffset[2];
            layoutParams.height = height + mDetailOtherOffset[3];
            layoutParams.leftMargin = location[0] - mDetailOtherOffset[0];
            // The top uses entry 4, while the expanded variant below uses entry 5; x, width and
            // height are the same in both.
            layoutParams.topMargin = location[1] - mDetailOtherOffset[4];
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Same placement as setDetailOtherAnthorView, except that the top margin is reduced by entry 5
     * instead of entry 4.
     */
    public synchronized void setDetailOtherExpandAnthorView(View anthorview) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            setVisibility(GONE);
            View view = anthorview;
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            layoutParams.width = width + mDetailOtherOffset[2];
            layoutParams.height = height + mDetailOtherOffset[3];
            layoutParams.leftMargin = location[0] - mDetailOtherOffset[0];
            layoutParams.topMargin = location[1] - mDetailOtherOffset[5];
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Places the frame in screen coordinates, lifted by titleHeight, and switches queued replays
     * to the app-detail mover, remembering titleHeight for them.
     */
    public synchronized void setAppDetailAnthorView(View anthorview, int titleHeight) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            setVisibility(GONE);
            mAnthorView = anthorview;
            mWhichFocus = 1;
            mTitleHeight = titleHeight;
            View view = anthorview;
            if (anthorview.findViewWithTag(focusTag) != null) {
                view = anthorview.findViewWithTag(focusTag);
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            layoutParams.width = width + offsetWidth;
            layoutParams.height = height + offsetHeight;
            layoutParams.leftMargin = location[0] - offsetX;
            // Example: a target at screen y 300 with offsetY 33 and titleHeight 50 gives a top
            // margin of 217.
            layoutParams.topMargin = location[1] - offsetY - titleHeight;
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Slides the frame horizontally only, over 200 ms and in screen coordinates; y stays where the
     * last placement put it, and targets arriving mid-slide are queued and replayed by this
     * method's own listener.
     */
    public synchronized void moveRankingFocus(final View anthorview) {
        if (null != anthorview) {
            // While a slide is running the anchor is only queued, and canMove reports false as
            // soon as anything is waiting.
            if (mMoveing) {
                mQueue.offer(anthorview);
            } else {
                mMoveing = true;
                if (null != mObjectAnimator) {
                    mObjectAnimator.cancel();
                }
                mAnthorView = anthorview;
                View view = mAnthorView;
                if (anthorview.findViewWithTag(focusTag) != null) {
                    view = anthorview.findViewWithTag(focusTag);
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                PropertyValuesHolder pvhx =
                    PropertyValuesHolder.ofFloat("x", location[0] - FocusView.this.offsetX);
                mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhx);
                mObjectAnimator.setDuration(200);
                mObjectAnimator.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The width changes at once when the slide starts instead of being
                        // animated, and it uses mAnthorView's own width rather than that of the
                        // tagged descendant whose position x is measured from.
                        MarginLayoutParams layoutParams =
                            (MarginLayoutParams) getLayoutParams();
                        int width = mAnthorView.getWidth();
                        layoutParams.width = width + offsetWidth;
                        setLayoutParams(layoutParams);
                        mMoveing = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the flag before polling lets the next queued target start
                        // immediately, so a burst of moves plays back one after another.
                        mMoveing = false;
                        if (!mQueue.isEmpty()) {
                            View next = mQueue.poll();
                            moveRankingFocus(next);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Only the flag is cleared here; Animator.cancel also delivers
                        // onAnimationEnd, which is where the queue is drained.
                        mMoveing = false;
                    }
                });
                mObjectAnimator.start();
            }
        }
    }
    
    /**
     * Slides x and y together over 200 ms in window coordinates, lifting y by titleHeight; this
     * class is the listener, so the shared onAnimationEnd drains the queue.
     */
    public synchronized void moveAppDatailFocus(final View anthorview, final int titleHeight) {
        if (null != anthorview) {
            if (mMoveing) {
                mQueue.offer(anthorview);
            } else {
                mMoveing = true;
                if (null != mObjectAnimator) {
                    mObjectAnimator.cancel();
                }
                mAnthorView = anthorview;
                View view = anthorview;
                if (anthorview.findViewWithTag(focusTag) != null) {
                    view = anthorview.findViewWithTag(focusTag);
                }
                // Shown before the slide starts (ignored in touch mode), so a frame hidden by an
                // earlier placement becomes visible as it moves.
                setVisibility(VISIBLE);
                int[] location = new int[2];
                view.getLocationInWindow(location);
                PropertyValuesHolder pvhx =
                    PropertyValuesHolder.ofFloat("x", location[0] - FocusView.this.offsetX);
                PropertyValuesHolder pvhy =
                    PropertyValuesHolder.ofFloat("y", location[1] - FocusView.this.offsetY - titleHeight);
                mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhx, pvhy);
                mObjectAnimator.setDuration(200);
                // Registering this class routes start, end and cancel through the shared
                // callbacks, which set and clear mMoveing and replay queued targets.
                mObjectAnimator.addListener(this);
                mObjectAnimator.start();
            }
        }
    }

    /**
     * Generic slide: moves x and y over 200 ms to the anchor or its tagged descendant minus the
     * current offsets; width and height stay as the last placement left them.
     */
    public synchronized void moveFocus(final View anthorview) {
        if (null != anthorview) {
            if (mMoveing) {
                mQueue.offer(anthorview);
            } else {
                mMoveing = true;
                if (null != mObjectAnimator) {
                    mObjectAnimator.cancel();
                }
                mAnthorView = anthorview;
                View view = anthorview;
                if (anthorview.findViewWithTag(focusTag) != null) {
                    view = anthorview.findViewWithTag(focusTag);
                }
                setVisibility(VISIBLE);
                int[] location = new int[2];
                // Example: a target at window (400, 300) with the default offsets ends with the
                // frame's x at 367 and y at 267.
                view.getLocationInWindow(location);
                PropertyValuesHolder pvhx =
                    PropertyValuesHolder.ofFloat("x", location[0] - FocusView.this.offsetX);
                PropertyValuesHolder pvhy =
                    PropertyValuesHolder.ofFloat("y", location[1] - FocusView.this.offsetY);
                mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhx, pvhy);
                mObjectAnimator.setDuration(200);
                mObjectAnimator.addListener(this);
                mObjectAnimator.start();
            }
        }
    }

    /**
     * Repositions the frame at once over the given view with the current offsets; unlike the other
     * placements it keeps the present size, skips the tag lookup, and leaves mAnthorView and any
     * running slide alone.
     */
    public synchronized void locationTitleFocus(View anthorview) {
        if (null != anthorview) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            int[] location = new int[2];
            anthorview.getLocationInWindow(location);
            layoutParams.leftMargin = location[0] - offsetX;
            layoutParams.topMargin = location[1] - offsetY;
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            setLayoutParams(layoutParams);
            setVisibility(VISIBLE);
        }
    }

    /**
     * Switches the generic offsets to the global-menu values without touching the background; like
     * every show* method, the new values take effect only on the next placement or move.
     */
    public void showGlobalMenuFocus() {
        offsetX = mGlobalMenuOffset[0];
        offsetY = mGlobalMenuOffset[1];
        offsetWidth = mGlobalMenuOffset[2];
        offsetHeight = mGlobalMenuOffset[3];
    }
    
    /**
     * Switches the generic offsets and background to the channel-list style;
     * setChannelListAnthorView also reads the fallback margins from the same array.
     */
    public void showChannelListFocus() {
        offsetX = mChannelListItemOffset[0];
        offsetY = mChannelListItemOffset[1];
        offsetWidth = mChannelListItemOffset[2];
        offsetHeight = mChannelListItemOffset[3];
        setBackgroundResource(R.drawable.livetv_play_program_list_focus);
    }
    
    public void showSettingMenuFocus() {
        offsetX = mMenuoffset[0];
        offsetY = mMenuoffset[1];
        offsetWidth = mMenuoffset[2];
        offsetHeight = mMenuoffset[3];
        setBackgroundResource(R.drawable.livetv_focus_highlight);
    }
    
    /**
     * Changes only the vertical padding and y offset; the horizontal values stay whatever the
     * previous show* call set, so the result depends on which show* call ran before it.
     */
    public void showSettingMenuProgramFocus() {
        offsetY = mMenuoffset[5];
        offsetHeight = mMenuoffset[4];
        setBackgroundResource(R.drawable.livetv_focus_highlight);
    }
    
    public void showProgramGalleryFocus() {
        offsetX = mProgramGalleryImageOffset[0];
        offsetY = mProgramGalleryImageOffset[1];
        offsetWidth = mProgramGalleryImageOffset[2];
        offsetHeight = mProgramGalleryImageOffset[3];
        setBackgroundResource(R.drawable.focus_highlight_icon);
    }
    
    /**
     * Ranking values pair with setRankingAnthorView and moveRankingFocus, which measure in screen
     * coordinates.
     */
    public void showRankinglistFocus() {
        offsetX = mRankingListOffset[0];
        offsetY = mRankingListOffset[1];
        offsetWidth = mRankingListOffset[2];
        offsetHeight = mRankingListOffset[3];
        setBackgroundResource(R.drawable.livetv_ic_search_focus_bg);
    }
    
    public void showCollectionFocus() {
        offsetX = mChannelCollectionOffset[0];
        offsetY = mChannelCollectionOffset[1];
        offsetWidth = mChannelCollectionOffset[2];
        offsetHeight = mChannelCollectionOffset[3];
        setBackgroundResource(R.drawable.livetv_focus_highlight);
    }
    
    public void showChannelCategoryFocus() {
        offsetX = mChannelCategoryFocusOffset[0];
        offsetY = mChannelCategoryFocusOffset[1];
        offsetWidth = mChannelCategoryFocusOffset[2];
        offsetHeight = mChannelCategoryFocusOffset[3];
        setBackgroundResource(R.drawable.livetv_play_program_list_focus);
    }

    /**
     * True only when no target is waiting; a move that is running with an empty queue still
     * reports true.
     */
    public boolean canMove() {
        return mQueue.size() < 1;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Runs for every animation that uses this class as listener, including moveVodFocus,
        // moveUpgradeFocus and the settings movers, so a queued-style move requested meanwhile is
        // queued.
        mMoveing = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the flag before polling lets the replayed move start immediately instead of
        // being queued again.
        mMoveing = false;
        if (!mQueue.isEmpty()) {
            View target = mQueue.poll();
            // mWhichFocus picks the mover that replays the target; queued ranking targets never
            // come here, because moveRankingFocus uses its own listener.
            if (mWhichFocus == 1) {
                moveAppDatailFocus(target, mTitleHeight);
            } else {
                moveFocus(target);
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only the flag is cleared; a cancel is followed by onAnimationEnd, which drains the
        // queue.
        mMoveing = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void setVisibility(int visibility) {
        // In touch mode any request to show the frame is silently dropped, while requests to hide
        // it still pass through.
        if (visibility == View.VISIBLE && isInTouchMode()) {
            return;
        }
        super.setVisibility(visibility);
    }

    public void setVisibilityInTouchMode(int visibility) {
        // Bypasses the touch-mode check, so callers can show the frame even in touch mode.
        super.setVisibility(visibility);
    }

    /**
     * Places the VOD frame with symmetric padding and stores the params so moveVodFocus can later
     * resize through setXcoor, setYcoor, setWidth and setHeight; unlike most placements it does
     * not hide the frame first or store the anchor.
     */
    public synchronized void setVodAnthorView(View anthorview) {
        if (null != anthorview) {

            setBackgroundResource(R.drawable.focus_highlight_icon);

            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            View view = anthorview;
            mLayoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Padding goes on both sides: a 300x180 poster with VOD offsets of 28 and 20 becomes a
            // 356x220 frame sitting 28 px left of and 20 px above the poster.
            mLayoutParams.width = width + mVodOffset[0] * 2;
            mLayoutParams.height = height + mVodOffset[1] * 2;
            mLayoutParams.leftMargin = location[0] - mVodOffset[0];
            mLayoutParams.topMargin = location[1] - mVodOffset[1];
            setX(mLayoutParams.leftMargin);
            setY(mLayoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(mLayoutParams);

            if (!mIsAnimating) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Places the desktop-app frame; isSpecial trims it by fixed pixel amounts, and isFocusVisible
     * picks between the highlight drawable and no background, so a hidden focus stays invisible
     * after it is placed again.
     */
    public synchronized void setAppAnthorView(View anthorview, boolean isSpecial) {
        if (null != anthorview) {

            if (isFocusVisible) {
                setBackgroundResource(R.drawable.focus_highlight_icon);
            } else {
                setBackgroundResource(0);
            }

            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }

            int specialOffsetY = 0;
            int specialOffsetX = 0;

            // Special anchors shrink the frame by 16 px on the left, right and bottom and by 34 px
            // on the top.
            if (isSpecial) {
                specialOffsetY = 34;
                specialOffsetX = 16;
            }

            View view = anthorview;
            mAnthorView = anthorview;
            mLayoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Example: a 200x200 icon with desktop offsets 30 and 20 normally gets a 260x240 frame
            // at (x-30, y-20); when special it gets 228x190 at (x-14, y+14).
            mLayoutParams.width = width + mAppDesktopOffset[0] * 2 - specialOffsetX * 2;
            mLayoutParams.height = height + mAppDesktopOffset[1] * 2 - specialOffsetY - specialOffsetX;
            mLayoutParams.leftMargin = location[0] - mAppDesktopOffset[0] + specialOffsetX;
            mLayoutParams.topMargin = location[1] - mAppDesktopOffset[1] + specialOffsetY;
            setX(mLayoutParams.leftMargin);
            setY(mLayoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(mLayoutParams);

            if (!mIsAnimating) {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Focus View移动至锚点View的动画
     */
    public synchronized void moveVodFocus(final View anthorview) {
        // There is no queue here: a new target always cancels the current slide and restarts from
        // wherever the frame is now.
        if (null != anthorview) {
            mMoveing = true;
            if (null != mObjectAnimator) {
                // Cancelling a running slide calls this class's cancel and end callbacks, which
                // clear mMoveing; onAnimationStart of the new slide sets it again.
                mObjectAnimator.cancel();
            }

            View view = anthorview;
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);

            PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat("xcoor", getX(), location[0] - mVodOffset[0]);
            PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat("ycoor", getY(), location[1] - mVodOffset[1]);
            PropertyValuesHolder pvhW =
                PropertyValuesHolder.ofFloat("width", getWidth(), width + mVodOffset[0] * 2);
            PropertyValuesHolder pvhH =
                PropertyValuesHolder.ofFloat("height", getHeight(), height + mVodOffset[1] * 2);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhW, pvhH, pvhX, pvhY);
            mObjectAnimator.setDuration(VOD_ANIMATION_DURATION);

            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }
    
    /**
     * Slides and resizes over 150 ms to the detail offsets; x and y move the view through its
     * position properties, while width and height go through setWidth and setHeight, which need
     * mLayoutParams stored earlier by one of the set* methods that keep it.
     */
    public synchronized void moveDetailOther(final View anthorview) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.cancel();
            }
            View view = anthorview;
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);

            PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat("x", location[0] - mDetailOtherOffset[0]);
            PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat("y", location[1] - mDetailOtherOffset[1]);
            PropertyValuesHolder pvhW =
                PropertyValuesHolder.ofFloat("width", getWidth(), width + mDetailOtherOffset[2]);
            PropertyValuesHolder pvhH =
                PropertyValuesHolder.ofFloat("height", getHeight(), height + mDetailOtherOffset[3]);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhW, pvhH, pvhX, pvhY);
            mObjectAnimator.setDuration(VOD_ANIMATION_DURATION);

            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }

    /**
     * Slides the desktop-app frame over the given duration with the same symmetric padding as
     * setAppAnthorView but without the isSpecial trim; its own listener leaves mMoveing and the
     * queue untouched.
     */
    public synchronized void moveAppFocus(final View anthorview, final View backgroundView, final int duration) {
        if (null != anthorview) {
            if (null != mObjectAnimator) {
                mObjectAnimator.cancel();
            }

            View view = anthorview;
            mAnthorView = anthorview;
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);

            PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat("xcoor", getX(), location[0] - mAppDesktopOffset[0]);
            PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat("ycoor", getY(), location[1] - mAppDesktopOffset[1]);
            PropertyValuesHolder pvhW =
                PropertyValuesHolder.ofFloat("width", getWidth(), width + mAppDesktopOffset[0] * 2);
            PropertyValuesHolder pvhH =
                PropertyValuesHolder.ofFloat("height", getHeight(), height + mAppDesktopOffset[1] * 2);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhW, pvhH, pvhX, pvhY);
            // The caller's duration is used as given; zero makes the frame jump to the target in
            // one step.
            mObjectAnimator.setDuration(duration);

            mObjectAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // mAnthorView is read when the slide ends, so the frame appears only if the
                    // current anchor is a BasedPagedViewIcon that still holds focus; with a
                    // backgroundView, that view is shown and the frame turns INVISIBLE instead.
                    if (null == backgroundView) {
                        if (mAnthorView instanceof BasedPagedViewIcon && mAnthorView.isFocused()) {
                            setVisibility(VISIBLE);
                        }

                    } else {
                        if (mAnthorView instanceof BasedPagedViewIcon && mAnthorView.isFocused()) {
                            backgroundView.setVisibility(VISIBLE);
                            setVisibility(INVISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mObjectAnimator.start();
        }
    }

    /**
     * Animator setter for "xcoor": writes the left margin and requests layout, and is ignored
     * until mLayoutParams has been stored; the float is truncated, so 120.7 becomes 120.
     */
    public void setXcoor(float x) {
        if (null != mLayoutParams) {
            mLayoutParams.leftMargin = (int) x;
            super.setLayoutParams(mLayoutParams);
        }
    }

    public void setYcoor(float y) {
        if (null != mLayoutParams) {
            mLayoutParams.topMargin = (int) y;
            super.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Animator setter for "width"; all four setters write the same stored params object, so one
     * slide updates size and margins together.
     */
    public void setWidth(float w) {
        if (null != mLayoutParams) {
            mLayoutParams.width = (int) w;
            super.setLayoutParams(mLayoutParams);
        }
    }

    public void setHeight(float h) {
        if (null != mLayoutParams) {
            mLayoutParams.height = (int) h;
            super.setLayoutParams(mLayoutParams);
        }
    }
    
    /**
     * Changes the background only; offsets and position stay as they are.
     */
    public void showUpgradeFocusView() {
        setBackgroundResource(R.drawable.focus_highlight_icon);
    }
    
    /**
     * Places the upgrade-button frame with its own padding and the livetv_focus_highlight
     * background, storing mLayoutParams for moveUpgradeFocus.
     */
    public void setUpgradeFocusAnthorView(View anthorview) {
        if (null != anthorview) {
            setBackgroundResource(R.drawable.livetv_focus_highlight);

            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            View view = anthorview;
            mAnthorView = anthorview;
            mLayoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Width and height grow by entries 2 and 3 as totals, while the frame shifts left and
            // up by entries 0 and 1, so the padding on each side need not be equal.
            mLayoutParams.width = width + mUpgradeButtonOffset[2];
            mLayoutParams.height = height + mUpgradeButtonOffset[3];
            mLayoutParams.leftMargin = location[0] - mUpgradeButtonOffset[0];
            mLayoutParams.topMargin = location[1] - mUpgradeButtonOffset[1];
            setX(mLayoutParams.leftMargin);
            setY(mLayoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(mLayoutParams);
            
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Slides and resizes to the upgrade padding over 200 ms through the margin-based xcoor and
     * ycoor setters.
     */
    public synchronized void moveUpgradeFocus(final View anthorview) {
        if (null != anthorview) {
            mMoveing = true;
            if (null != mObjectAnimator) {
                mObjectAnimator.cancel();
            }

            View view = anthorview;
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);

            PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat("xcoor", getX(), location[0] - mUpgradeButtonOffset[0]);
            PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat("ycoor", getY(), location[1] - mUpgradeButtonOffset[1]);
            PropertyValuesHolder pvhW =
                PropertyValuesHolder.ofFloat("width", getWidth(), width + mUpgradeButtonOffset[2]);
            PropertyValuesHolder pvhH =
                PropertyValuesHolder.ofFloat("height", getHeight(), height + mUpgradeButtonOffset[3]);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhW, pvhH, pvhX, pvhY);
            mObjectAnimator.setDuration(200);

            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }
    
    /**
     * Clears the anchor only; position, size and visibility stay unchanged.
     */
    public void clearAnthorView() {
        mAnthorView = null;
    }
    
    /**
     * Slides to settingOffset over 200 ms, moving the position through the view's x and y
     * properties and the size through setWidth and setHeight; setDesktopSettingFocusAnthorView
     * places with the same array.
     */
    public synchronized void moveDesktopSettingFocus(final View anthorview) {
        if (null != anthorview) {
            mMoveing = true;
            if (null != mObjectAnimator) {
                mObjectAnimator.cancel();
            }

            View view = anthorview;
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);

            PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat("x", location[0] - settingOffset[0]);
            PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat("y", location[1] - settingOffset[1]);
            PropertyValuesHolder pvhW =
                PropertyValuesHolder.ofFloat("width", getWidth(), width + settingOffset[2]);
            PropertyValuesHolder pvhH =
                PropertyValuesHolder.ofFloat("height", getHeight(), height + settingOffset[3]);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhW, pvhH, pvhX, pvhY);
            mObjectAnimator.setDuration(200);

            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }
    
    /**
     * Places the frame with settingOffset and the livetv_focus_highlight background, storing
     * mLayoutParams for later resizing slides.
     */
    public void setDesktopSettingFocusAnthorView(View anthorview) {
        if (null != anthorview) {
            setBackgroundResource(R.drawable.livetv_focus_highlight);

            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            View view = anthorview;
            mAnthorView = anthorview;
            mLayoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            mLayoutParams.width = width + settingOffset[2];
            mLayoutParams.height = height + settingOffset[3];
            mLayoutParams.leftMargin = location[0] - settingOffset[0];
            mLayoutParams.topMargin = location[1] - settingOffset[1];
            setX(mLayoutParams.leftMargin);
            setY(mLayoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(mLayoutParams);
            
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Places the frame with the desktopSetting padding and the focus_highlight_icon background;
     * moveSettingButton slides with the same array.
     */
    public void setSettingButton(View anthorview) {
        if (null != anthorview) {
            setBackgroundResource(R.drawable.focus_highlight_icon);

            if (null != mObjectAnimator) {
                mObjectAnimator.end();
            }
            View view = anthorview;
            mAnthorView = anthorview;
            mLayoutParams = (MarginLayoutParams) getLayoutParams();
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            mLayoutParams.width = width + desktopSetting[2];
            mLayoutParams.height = height + desktopSetting[3];
            mLayoutParams.leftMargin = location[0] - desktopSetting[0];
            mLayoutParams.topMargin = location[1] - desktopSetting[1];
            setX(mLayoutParams.leftMargin);
            setY(mLayoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(mLayoutParams);
            
            setVisibility(VISIBLE);
        }
    }
    
    /**
     * Same steps as moveDesktopSettingFocus, but with the desktopSetting padding.
     */
    public synchronized void moveSettingButton(final View anthorview) {
        if (null != anthorview) {
            mMoveing = true;
            if (null != mObjectAnimator) {
                mObjectAnimator.cancel();
            }

            View view = anthorview;
            int width = view.getWidth();
            int height = view.getHeight();
            int[] location = new int[2];
            view.getLocationInWindow(location);

            PropertyValuesHolder pvhX =
                PropertyValuesHolder.ofFloat("x", location[0] - desktopSetting[0]);
            PropertyValuesHolder pvhY =
                PropertyValuesHolder.ofFloat("y", location[1] - desktopSetting[1]);
            PropertyValuesHolder pvhW =
                PropertyValuesHolder.ofFloat("width", getWidth(), width + desktopSetting[2]);
            PropertyValuesHolder pvhH =
                PropertyValuesHolder.ofFloat("height", getHeight(), height + desktopSetting[3]);
            mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(FocusView.this, pvhW, pvhH, pvhX, pvhY);
            mObjectAnimator.setDuration(200);

            mObjectAnimator.addListener(this);
            mObjectAnimator.start();
        }
    }
    
    /**
     * Turning the focus off forgets the anchor and drops the background; setAppAnthorView keeps
     * honouring the flag, so later placements stay invisible until this is called with true.
     */
    public void enableFocusVisible(boolean visible) {
        isFocusVisible = visible;
        if (visible) {
            setBackgroundResource(R.drawable.focus_highlight_icon);
        } else {
            mAnthorView = null;
            setBackgroundResource(0);
        }
    }
    
    /**
     * Hides the highlight with a transparent background without changing isFocusVisible, so the
     * next setAppAnthorView brings the drawable back.
     */
    public void tempHideFocus() {
        mAnthorView = null;
        setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Zero offsets make later generic placements match the target's bounds exactly, shown with the
     * folder-name background.
     */
    public void showFolderNameFocus() {
        offsetX = 0;
        offsetY = 0;
        offsetWidth = 0;
        offsetHeight = 0;
        setBackgroundResource(R.drawable.livetv_home_edit_focus_bg);
    }
}
