// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the old API's banner view: it loads on the main
// looper and shows one colour with the name.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import standin.StandInBannerView;

public class PublisherAdView extends StandInBannerView {
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The sizes are ignored here; the real view applies them to the ad.
     */
    public void setAdSizes(AdSize... sizes) {
    }

    public void loadAd(PublisherAdRequest request) {
        load("AdMob banner (old API)");
    }
}
