/*
 * Fragment base marked Swappable that returns itself via getFragment and offers empty
 * onCardIn/onCardOut hooks.
 */
package com.android.letv.browser.uikit.activity;

import android.support.v4.app.Fragment;

public abstract class SwapCard extends Fragment implements Swappable {
    protected boolean isFixed;

    public Fragment getFragment() {
        return this;
    }

    public void onCardIn() {
    }

    public void onCardOut() {
    }
}
