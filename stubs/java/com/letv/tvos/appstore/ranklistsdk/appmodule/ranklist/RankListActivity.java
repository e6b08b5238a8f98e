/*
 * Stand-in for the app store's rank-list screen (RankListActivity), which the app-store SDK starts
 * and which lives in the vendor's app store, not in this tree, and no registry serves. An app store
 * is not rebuilt: the screen only says the list is not available here, and offers nothing to buy.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.application.activity.BaseActivity;

public class RankListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("App store not available");
        setContentView(text);
    }

    @Override
    public void onClickEvent(View v) {
    }
}
