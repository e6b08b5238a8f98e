package com.android.letv.browser;

import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * The device's input system, for events the app injects into its own windows
 * (Instrumentation.sendPointerSync, as the virtual mouse's clicks and hover moves do): the event
 * is delivered on the main thread to the topmost window under its point, as a touch or, for
 * hover moves, as a generic motion event. Robolectric alone drops injected events.
 */
@Implements(className = "android.hardware.input.InputManagerGlobal", isInAndroidSdk = false)
public class ShadowInputInjection extends ShadowInputManagerGlobal {

    /** How many injected events have been delivered so far. */
    public static final java.util.concurrent.atomic.AtomicInteger DELIVERED =
            new java.util.concurrent.atomic.AtomicInteger();

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
        if (!(event instanceof MotionEvent)) {
            return false;
        }
        final MotionEvent copy = MotionEvent.obtain((MotionEvent) event);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShadowUiAutomation.injectInputEvent(copy);
                DELIVERED.incrementAndGet();
            }
        });
        return true;
    }
}
