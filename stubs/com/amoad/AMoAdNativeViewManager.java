// Stand-in for the AMoAd SDK (com.amoad): a native video ad renders into its main video view as one
// colour with the network's name (AMoAdNativeViewManager.failNextLoad makes the next one fail); it plays once shown.
package com.amoad;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import standin.StandInAds;

public class AMoAdNativeViewManager {
    public static boolean failNextLoad = false;
    private static AMoAdNativeViewManager instance;
    private View templateView;
    private AMoAdNativeFailureListener failureListener;
    private AMoAdNativeListener listener;

    public static AMoAdNativeViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new AMoAdNativeViewManager();
        }
        return instance;
    }

    /**
     * Does nothing here, whereas AMoAd's prepareAd starts fetching ads for the sid before
     * renderAd.
     */
    public void prepareAd(String sid, boolean iconPreloading, boolean imagePreloading) {
    }

    /**
     * Only stores the view and listeners, replacing earlier ones, and ignores the play callbacks;
     * AMoAd's renderAd loads and renders the ad, while here nothing loads until updateAd.
     */
    public void renderAd(String sid, String tag, View templateView, AMoAdNativeFailureListener failureListener,
                         AMoAdNativeListener listener, Object onStartPlay, Object onCompletePlay) {
        this.templateView = templateView;
        this.failureListener = failureListener;
        this.listener = listener;
    }

    /** Loads the ad for the view renderAd set up, and fills it. */
    public void updateAd(String sid, String tag) {
        View view = templateView;
        AMoAdNativeListener nativeListener = listener;
        AMoAdNativeFailureListener failure = failureListener;
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            if (view instanceof ViewGroup) {
                StandInAds.fillBanner((ViewGroup) view, "AMoAd native", Color.rgb(239, 108, 0), () -> nativeListener.onClicked(sid, tag, view));
            }
            if (view instanceof AMoAdNativeMainVideoView) {
                AMoAdNativeMainVideoView video = (AMoAdNativeMainVideoView) view;
                StandInAds.playWhenShown(video, () -> {
                    if (video.listener != null) {
                        video.listener.onStart(video);
                    }
                }, () -> {
                    if (video.listener != null) {
                        video.listener.onComplete(video);
                    }
                });
            }
            nativeListener.onReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
            nativeListener.onIconReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
            nativeListener.onImageReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
        }, () -> {
            failure.onFailure(sid);
            nativeListener.onReceived(sid, tag, view, AMoAdNativeListener.Result.Empty);
            nativeListener.onImageReceived(sid, tag, view, AMoAdNativeListener.Result.Empty);
        });
    }
}
