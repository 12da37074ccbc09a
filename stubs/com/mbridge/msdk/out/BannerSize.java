// Stand-in for the Mintegral SDK (com.mbridge.msdk): a banner is a view of one colour with the network's
// name; it loads on the main looper (MBBannerView.failNextLoad makes the next load fail).
package com.mbridge.msdk.out;

public class BannerSize {
    public BannerSize(int sizeType, int width, int height) {
    }
}
