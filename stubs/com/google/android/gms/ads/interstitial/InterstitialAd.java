// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial. The load answers on the main looper
// (failNextLoad makes the next one fail); show puts up a full-screen placeholder; Close dismisses it.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import standin.StandInAds;

public abstract class InterstitialAd {
    public static boolean failNextLoad = false;
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> callback.onAdLoaded(new InterstitialAd() {
        }), () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Each call shows the placeholder again and throws if no callback is set, unlike the real SDK,
     * which shows an ad once and allows no callback.
     */
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        StandInAds.showFullScreen(activity, "AdMob interstitial", Color.rgb(66, 133, 244), () -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }, callback::onAdClicked, callback::onAdDismissedFullScreenContent);
    }
}
