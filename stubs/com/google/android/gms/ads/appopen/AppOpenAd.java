// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an app-open ad. The load answers on the
// main looper (a test sets failNextLoad to make the next one fail); show puts up a full-screen
// placeholder and reports shown and impression; Close dismisses it.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import standin.StandInAds;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static boolean failNextLoad = false;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, final AppOpenAdLoadCallback callback) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> callback.onAdLoaded(new AppOpenAd() {
        }), () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        // Showing with no callback set throws a NullPointerException here, unlike Google Mobile
        // Ads.
        final FullScreenContentCallback callback = fullScreenContentCallback;
        StandInAds.showFullScreen(activity, "AdMob app open", Color.rgb(66, 133, 244), () -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }, callback::onAdClicked, callback::onAdDismissedFullScreenContent);
    }
}
