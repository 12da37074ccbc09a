// Stand-in for the Zucks SDK (net.zucks): rewarded ads and full-screen interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package net.zucks.view;

import android.app.Activity;
import android.graphics.Color;

import net.zucks.listener.AdFullscreenInterstitialListener;

import standin.StandInAds;

public class AdFullscreenInterstitial {
    public static boolean failNextLoad = false;
    private final Activity activity;
    private final AdFullscreenInterstitialListener listener;
    private boolean loaded;
    private boolean showing;

    public AdFullscreenInterstitial(Activity activity, String frameId, AdFullscreenInterstitialListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            loaded = true;
            listener.onReceiveAd();
        }, () -> listener.onLoadFailure(new Exception("no fill")));
    }

    public void show() {
        if (!loaded) {
            listener.onShowFailure(new Exception("not loaded"));
            return;
        }
        loaded = false;
        showing = true;
        StandInAds.showFullScreen(activity, "Zucks interstitial", Color.rgb(3, 169, 244), listener::onShowAd, listener::onTapAd, () -> {
            showing = false;
            listener.onCloseAd();
        });
    }

    public void dismiss() {
        if (showing) {
            StandInAds.dismissShown();
        }
    }
}
