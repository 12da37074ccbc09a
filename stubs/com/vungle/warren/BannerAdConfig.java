// Stand-in for the Vungle SDK (com.vungle.warren): a banner is a view of one colour with the network's
// name; it loads on the main looper (Banners.failNextLoad makes the next load fail).
package com.vungle.warren;

public class BannerAdConfig {
    public BannerAdConfig(AdConfig.AdSize size) {
    }
}
