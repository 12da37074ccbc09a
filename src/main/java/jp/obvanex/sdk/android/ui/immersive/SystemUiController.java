package jp.obvanex.sdk.android.ui.immersive;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows an Activity's system UI through a view's system UI flags, and tells a callback
 * whether the system UI is visible. getSystemUiController makes one that listens to the view.
 */
public abstract class SystemUiController {
    /** Told whether the system UI is visible. */
    public interface OnVisibilityChangeListener {
        void setSystemUiVisible(boolean visible);
    }

    /**
     * Stands in for a missing listener, so callback is never null.
     */
    private static final OnVisibilityChangeListener NO_CALLBACK = visible -> { };

    protected final Activity activity;
    protected final View view;
    protected final int flags;
    protected OnVisibilityChangeListener callback = NO_CALLBACK;

    protected SystemUiController(Activity activity, View view, int flags) {
        this.activity = activity;
        this.view = view;
        this.flags = flags;
    }

    /** A controller for the view's system UI, listening to its visibility changes. */
    public static SystemUiController getSystemUiController(Activity activity, View view, int flags) {
        SystemUiController controller = new ImmersiveModeController(activity, view, flags);
        // Runs after construction, once the subclass's fields are set.
        controller.attachListener();
        return controller;
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Passing null restores the no-op listener.
        callback = listener != null ? listener : NO_CALLBACK;
    }

    public void hide() {
        hideSystemUi();
    }

    public void show() {
        showSystemUi();
    }

    public abstract void attachListener();

    public abstract void hideSystemUi();

    public abstract void showSystemUi();
}
