// Stand-in for the Mintegral SDK (com.mbridge.msdk): a splash ad. preLoad answers on the main looper (a
// test sets failNextLoad to make the next one fail); show puts a placeholder into the given view and
// reports shown; Close dismisses it.
package com.mbridge.msdk.out;

import android.graphics.Color;
import android.view.ViewGroup;

import standin.StandInAds;

public class MBSplashHandler {
    public static boolean failNextLoad = false;
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * Empty in this stub; Mintegral lays the splash out for this orientation.
     */
    public void setOrientation(int orientation) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void preLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            ready = true;
            loadListener.onLoadSuccessed(ids, 1);
        }, () -> loadListener.onLoadFailed(ids, "no ads available", -1));
    }

    public void show(ViewGroup container) {
        ready = false;
        StandInAds.show(container.getContext(), container, "Mintegral splash", Color.rgb(216, 27, 96), () -> {
            if (showListener != null) showListener.onShowSuccessed(ids);
        }, () -> {
            if (showListener != null) showListener.onAdClicked(ids);
        }, () -> {
            if (showListener != null) showListener.onDismiss(ids, 1);
        });
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }
}
