// Stand-in for the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external): ad spots whose requests
// answer on the main looper (failNextLoad makes the next one fail) and full-screen ads shown as a placeholder.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.graphics.Color;

public class InneractiveFullscreenUnitController implements InneractiveUnitController {
    InneractiveAdSpot spot;
    private InneractiveFullscreenVideoContentController contentController;
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentController = controller;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    /** Close: the video completed, the reward where one is listened for, then dismissed. */
    public void show(Activity activity) {
        final InneractiveAdSpot shownSpot = spot;
        shownSpot.shown();
        standin.StandInAds.showFullScreen(activity, "Fyber", Color.rgb(94, 53, 177), () -> eventsListener.onAdImpression(shownSpot),
                () -> eventsListener.onAdClicked(shownSpot), () -> {
                    // Here every close counts as a completed video and pays the reward; Fyber pays
                    // it only for a video watched through.
                    if (contentController != null && contentController.listener != null) {
                        contentController.listener.onCompleted();
                    }
                    if (rewardedListener != null) {
                        rewardedListener.onAdRewarded(shownSpot);
                    }
                    eventsListener.onAdDismissed(shownSpot);
                });
    }
}
