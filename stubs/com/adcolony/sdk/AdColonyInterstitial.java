// Stand-in for the AdColony SDK (com.adcolony.sdk): interstitials that load on the main looper
// (failNextLoad makes the next request go unfilled) and show a full-screen placeholder with a Close button.
package com.adcolony.sdk;

import android.graphics.Color;

import standin.StandInAds;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;
    private boolean playedThrough;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return expired;
    }

    /** Shown once; Close means the ad played through. */
    public boolean show() {
        if (expired || AdColony.activity == null) {
            return false;
        }
        expired = true;
        StandInAds.showFullScreen(AdColony.activity, "AdColony", Color.rgb(0, 105, 92), () -> listener.onOpened(this),
                () -> listener.onClicked(this), () -> {
                    playedThrough = true;
                    listener.onClosed(this);
                });
        return true;
    }

    /** True when the ad had played through. */
    public boolean cancel() {
        return playedThrough;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
