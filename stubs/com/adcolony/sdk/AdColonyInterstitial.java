// Stand-in for the AdColony SDK (com.adcolony.sdk): interstitials that load on the main looper
// (failNextLoad makes the next request go unfilled) and show a full-screen placeholder with a Close button.
package com.adcolony.sdk;

import android.graphics.Color;

import standin.StandInAds;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;
    private boolean showing;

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

    /** Shown once; Close closes it. */
    public boolean show() {
        if (expired || AdColony.activity == null) {
            return false;
        }
        expired = true;
        StandInAds.showFullScreen(AdColony.activity, "AdColony", Color.rgb(0, 105, 92), () -> {
                    showing = true;
                    listener.onOpened(this);
                }, () -> listener.onClicked(this), () -> {
                    showing = false;
                    listener.onClosed(this);
                });
        return true;
    }

    /** Closes the ad while it is on screen; false when it is not. */
    public boolean cancel() {
        return showing && StandInAds.dismissShown();
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
