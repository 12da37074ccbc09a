// Stand-in for the AMoAd SDK (com.amoad): an interstitial video that loads on the main looper
// (failNextLoad makes the next load come back empty) and shows a full-screen placeholder with a Close button.
package com.amoad;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAds;

public class AMoAdInterstitialVideo {
    public interface Listener {
        void onLoad(AMoAdInterstitialVideo video, AdResult result);

        void onShown(AMoAdInterstitialVideo video);

        void onFailed(AMoAdInterstitialVideo video);

        void onStart(AMoAdInterstitialVideo video);

        void onComplete(AMoAdInterstitialVideo video);

        void onDismissed(AMoAdInterstitialVideo video);

        void onClick(AMoAdInterstitialVideo video);
    }

    public static boolean failNextLoad = false;
    private static final Map<String, AMoAdInterstitialVideo> instances = new HashMap<>();
    private Listener listener;
    private boolean loaded;

    /** One video per sid. */
    public static AMoAdInterstitialVideo sharedInstance(Context context, String sid, String tag) {
        return instances.computeIfAbsent(sid, key -> new AMoAdInterstitialVideo());
    }

    /**
     * Ignores the flag; AMoAd uses it to let the viewer close the video before it ends.
     */
    public void setCancellable(boolean cancellable) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(Context context) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            loaded = true;
            listener.onLoad(this, AdResult.Success);
        }, () -> listener.onLoad(this, AdResult.Empty));
    }

    public void show(Context context) {
        if (!loaded) {
            listener.onFailed(this);
            return;
        }
        loaded = false;
        StandInAds.showFullScreen(context, "AMoAd", Color.rgb(239, 108, 0), () -> {
            listener.onShown(this);
            listener.onStart(this);
        }, () -> listener.onClick(this), () -> {
            listener.onComplete(this);
            listener.onDismissed(this);
        });
    }

    /**
     * Only drops the loaded ad; AMoAd's dismiss closes a video that is on screen.
     */
    public void dismiss(Context context) {
        loaded = false;
    }
}
