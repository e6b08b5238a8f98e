package com.letv.tvos.appstore.ranklistsdk.widget;

/**
 * Also receives back presses, which are reported before the dialog's default back handling.
 */
public interface DialogView$OnReloadingClickListener extends DialogView$OnClickInterface {
    void onBackPress();
}
