// Stand-in for KeyboardVisibilityEvent of the keyboard-visibility library
// (net.yslibrary.android:keyboardvisibilityevent), which no registry serves. As the library does,
// it watches the layout of the activity's root view and takes the soft keyboard as open while the
// window's visible frame is more than 15% shorter than the root view; the listener hears each
// change, and is dropped when the activity is destroyed or when its Unregistrar is called.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityEvent {
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        registerEventListener(activity, listener);
    }

    public static Unregistrar registerEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.getWindow().getDecorView().getRootView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect frame = new Rect();
            private boolean wasOpen = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                int rootHeight = root.getHeight();
                boolean isOpen = rootHeight - frame.height() > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        return new Unregistrar() {
            @Override
            public void unregister() {
                callbacks.onActivityDestroyed(activity);
            }
        };
    }
}
