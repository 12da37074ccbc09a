// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: a banner is a view of one
// colour with the network's name; it loads on the main looper (IronSource.failNextLoad makes the next load fail).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();
}
