/*
 * Empty marker interface; SwapCard implements it without adding methods.
 */
package com.android.letv.browser.uikit.activity;

public interface Swappable {
}
