// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the banner view (its presence tells the library
// that the SDK is in the app): it loads on the main looper and shows one colour with the name.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import standin.StandInBannerView;

public class AdManagerAdView extends StandInBannerView {
    private String adUnitId;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * This is ignored here; a Google Mobile Ads banner needs a size set before loadAd.
     */
    public void setAdSize(AdSize size) {
    }

    public void loadAd(AdManagerAdRequest request) {
        load("AdMob banner");
    }
}
