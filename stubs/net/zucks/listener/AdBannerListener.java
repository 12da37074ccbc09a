// Stand-in for the Zucks SDK (net.zucks): a banner is a view of one colour with the network's name; it
// loads on the main looper (AdBanner.failNextLoad makes the next load fail).
package net.zucks.listener;

import net.zucks.view.AdBanner;

public abstract class AdBannerListener {
    public void onReceiveAd(AdBanner banner) {
    }

    public void onFailure(AdBanner banner, Exception exception) {
    }

    public void onTapAd(AdBanner banner) {
    }

    public void onBackApplication(AdBanner banner) {
    }
}
