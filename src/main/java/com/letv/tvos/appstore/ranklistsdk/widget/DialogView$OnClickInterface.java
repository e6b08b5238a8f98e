package com.letv.tvos.appstore.ranklistsdk.widget;

/**
 * Left is DialogView's positive button and right is its negative button.
 */
public interface DialogView$OnClickInterface {
    void onLeftClickListenEvent();

    void onRightClickListenEvent();
}
