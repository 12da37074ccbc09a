package com.orange.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.orange.core.launch.ViooLaunchLacdscape;
import com.orange.core.launch.ViooLaunchPortrait;

/**
 * 启动页: opens the portrait or landscape launch screen by the caller's orientation; the launch
 * screen reports through mLaunchCallback when it is over.
 */
public class ViooLaunchScreen {
    public interface LaunchCallback {
        void launchOver(boolean isAudit, boolean switchOn);
    }

    /**
     * Replaced on every show, so it holds the last caller's callback until the next show.
     */
    public static LaunchCallback mLaunchCallback;

    public static void show(Activity activity, LaunchCallback callback) {
        mLaunchCallback = callback;
        // Only SCREEN_ORIENTATION_LANDSCAPE opens the landscape screen; sensor or reverse
        // landscape get the portrait one.
        boolean isLandscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.startActivity(new Intent(activity, isLandscape ? ViooLaunchLacdscape.class : ViooLaunchPortrait.class));
    }
}
