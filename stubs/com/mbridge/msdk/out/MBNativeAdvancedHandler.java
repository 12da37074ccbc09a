// Stand-in for the Mintegral SDK (com.mbridge.msdk): a native advanced ad is a view of one colour with the
// network's name that loads on the main looper (MBNativeAdvancedHandler.failNextLoad makes the next load fail).
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.StandInAds;

public class MBNativeAdvancedHandler {
    public static boolean failNextLoad = false;
    private final Activity activity;
    private final MBridgeIds ids;
    private NativeAdvancedAdListener listener;
    private ViewGroup adViewGroup;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty in this stub; Mintegral sizes the ad view by these values.
     */
    public void setNativeViewSize(int width, int height) {
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
    }

    public void setPlayMuteState(int state) {
    }

    public void autoLoopPlay(int mode) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** The loaded ad's view, or null before a load; its impression is logged once it is shown. */
    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public void load() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            FrameLayout view = new FrameLayout(activity);
            StandInAds.fillBanner(view, "Mintegral native", Color.rgb(216, 27, 96), () -> listener.onClick(ids));
            StandInAds.playWhenShown(view, () -> listener.onLogImpression(ids), () -> { });
            adViewGroup = view;
            listener.onLoadSuccessed(ids);
        }, () -> listener.onLoadFailed(ids, "no fill"));
    }

    public void release() {
        adViewGroup = null;
    }
}
