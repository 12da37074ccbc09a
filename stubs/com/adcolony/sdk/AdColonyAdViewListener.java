// Stand-in for the AdColony SDK (com.adcolony.sdk): a banner is a view of one colour with the network's
// name; it loads on the main looper (AdColony.failNextLoad makes the next request go unfilled).
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyAdView ad) {
    }

    public void onClosed(AdColonyAdView ad) {
    }

    public void onLeftApplication(AdColonyAdView ad) {
    }

    public void onOpened(AdColonyAdView ad) {
    }
}
