// Stand-in for the vivo ad SDK (com.vivo.mobilead): an image or video interstitial, shown as a
// full-screen placeholder.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.graphics.Color;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import standin.StandInAds;

public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final UnifiedVivoInterstitialAdListener listener;

    /**
     * adParams is ignored here, so every position gets the same placeholder, unlike the vivo SDK,
     * which requests for that position.
     */
    public UnifiedVivoInterstitialAd(Activity activity, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.load(listener::onAdReady, listener::onAdFailed);
    }

    public void loadVideoAd() {
        StandInAd.load(listener::onAdReady, listener::onAdFailed);
    }

    public void showAd() {
        StandInAds.showFullScreen(activity, "vivo image interstitial", Color.rgb(21, 101, 192), listener::onAdShow, listener::onAdClick, listener::onAdClose);
    }

    public void showVideoAd(Activity activity) {
        StandInAds.showFullScreen(activity, "vivo video interstitial", Color.rgb(106, 27, 154), listener::onAdShow, listener::onAdClick, listener::onAdClose);
    }
}
