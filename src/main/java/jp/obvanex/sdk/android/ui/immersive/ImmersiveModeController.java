/*
 * Switches a view between a visible and a hidden set of system UI flags, and reports each change
 * the system makes to a callback. The constructor derives both flag sets and a hide mask from the
 * inherited flags value. hideSystemUi and showSystemUi only request a change. The visibility state
 * and the callback are updated only by the listener, so they follow system reports only after
 * attachListener has been called.
 */
package jp.obvanex.sdk.android.ui.immersive;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class ImmersiveModeController extends SystemUiController {
    private int visibleFlags;
    private int hiddenFlags;
    private boolean systemUiVisible;
    private int hideMask;

    private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Any bit of hideMask counts as hidden. With flags 4, for example, a report carrying
            // only HIDE_NAVIGATION still takes this branch.
            if ((visibility & hideMask) != 0) {
                // Before API 16 (Jelly Bean) the action bar and window fullscreen flag are toggled by hand
                // alongside the view flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getActionBar().hide();
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                callback.setSystemUiVisible(false);
                systemUiVisible = false;
            } else {
                // Reapplying visibleFlags when the system clears the hiding bits keeps any layout
                // flags, such as LAYOUT_FULLSCREEN, in effect.
                view.setSystemUiVisibility(visibleFlags);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getActionBar().show();
                    activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                callback.setSystemUiVisible(true);
                systemUiVisible = true;
            }
        }
    };

    protected ImmersiveModeController(Activity activity, View view, int flags) {
        super(activity, view, flags);
        // Starts as visible and changes only inside the listener.
        systemUiVisible = true;
        visibleFlags = View.SYSTEM_UI_FLAG_VISIBLE;
        hiddenFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        hideMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        if ((this.flags & 2) != 0) {
            visibleFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hiddenFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // Also true when bit 2 is set, so flags 2 gets both the fullscreen and the navigation
        // flags. Flags 4 gives visibleFlags VISIBLE|LAYOUT_HIDE_NAVIGATION, where VISIBLE is 0.
        if ((this.flags & 6) != 0) {
            visibleFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hiddenFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            hideMask = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void attachListener() {
        view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    @Override
    public void hideSystemUi() {
        view.setSystemUiVisibility(hiddenFlags);
    }

    @Override
    public void showSystemUi() {
        view.setSystemUiVisibility(visibleFlags);
    }
}
