// Stand-in for the Tapjoy SDK (com.tapjoy): a limited connect that succeeds on the main looper, placements
// whose content loads there (failNextLoad makes the next request fail) and shows a full-screen placeholder.
package com.tapjoy;

import android.graphics.Color;

import standin.StandInAds;

public class TJPlacement {
    public static boolean failNextLoad = false;
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * Ignored in this stub, though the Tapjoy SDK attaches the mediation name to the placement's
     * requests.
     */
    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String version) {
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public void requestContent() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            contentAvailable = true;
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        }, () -> listener.onRequestFailure(this, new TJError(204, "No content")));
    }

    /** Closes the content on screen; whether there was any. */
    public static boolean dismissContent() {
        return StandInAds.dismissShown();
    }

    public void showContent() {
        if (!contentReady || Tapjoy.activity == null) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        StandInAds.showFullScreen(Tapjoy.activity, "Tapjoy", Color.rgb(255, 87, 34), () -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
            }
        }, () -> listener.onClick(this), () -> {
            if (videoListener != null) {
                videoListener.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
