// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the old API's interstitial. The load answers on the
// main looper (failNextLoad makes the next one fail); show puts up a full-screen placeholder; Close closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import standin.StandInAds;

public class InterstitialAd {
    public static boolean failNextLoad = false;
    private final Context context;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * This is ignored here; Google Mobile Ads requires an ad unit id to be set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        loading = true;
        StandInAds.load(fail, () -> {
            loading = false;
            loaded = true;
            adListener.onAdLoaded();
        }, () -> {
            loading = false;
            adListener.onAdFailedToLoad(3);
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAds.showFullScreen(context, "AdMob interstitial (old API)", Color.rgb(66, 133, 244), () -> {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }, adListener::onAdClicked, adListener::onAdClosed);
    }
}
