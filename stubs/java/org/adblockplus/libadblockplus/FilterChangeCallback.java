/*
 * Stand-in for libadblockplus's FilterChangeCallback (the native filter engine's notice of a
 * change to its filters or subscriptions), for the Java engine in org.adblockplus.android.ABPEngine.
 */
package org.adblockplus.libadblockplus;

public abstract class FilterChangeCallback {

    /** action: e.g. "subscription.downloadStatus"; subscription: the subscription's properties. */
    public abstract void filterChangeCallback(String action, JsValue subscription);
}
