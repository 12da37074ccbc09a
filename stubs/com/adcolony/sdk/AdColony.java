// Stand-in for the AdColony SDK (com.adcolony.sdk): interstitials and banners that load on the main looper
// (failNextLoad makes the next request go unfilled) and show a full-screen placeholder with a Close button.
package com.adcolony.sdk;

import android.app.Activity;
import android.graphics.Color;

import standin.StandInAds;

public class AdColony {
    public static boolean failNextLoad = false;
    static Activity activity;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId) {
        AdColony.activity = activity;
        return true;
    }

    /**
     * A fixed string, unlike AdColony, which reports its own SDK version.
     */
    public static String getSDKVersion() {
        return "4.8.0-standin";
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            AdColonyAdView view = new AdColonyAdView(activity, zoneId);
            StandInAds.fillBanner(view, "AdColony banner", Color.rgb(0, 105, 92), () -> listener.onClicked(view));
            listener.onRequestFilled(view);
        }, () -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener)),
                () -> listener.onRequestNotFilled(new AdColonyZone(zoneId)));
        return true;
    }
}
