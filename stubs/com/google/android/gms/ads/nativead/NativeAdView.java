// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the view a native ad is laid into. Once it is
// attached to a window the ad's impression is reported; a tap on an asset view opens the ad, the click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.StandInNativeAd;

public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View advertiserView;
    private View starRatingView;
    private View priceView;
    private View storeView;

    public NativeAdView(Context context) {
        super(context);
    }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public View getStarRatingView() { return starRatingView; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public View getPriceView() { return priceView; }

    public void setPriceView(View view) { priceView = view; }

    public View getStoreView() { return storeView; }

    public void setStoreView(View view) { storeView = view; }

    /** Binds the ad: its asset views take taps, and its impression goes once the view is on screen. */
    public void setNativeAd(NativeAd nativeAd) {
        if (!(nativeAd instanceof StandInNativeAd)) {
            return;
        }
        StandInNativeAd ad = (StandInNativeAd) nativeAd;
        // The star rating, price and store views take no taps here.
        for (View asset : new View[] {mediaView, headlineView, bodyView, callToActionView, iconView, advertiserView}) {
            if (asset != null) {
                asset.setOnClickListener(v -> ad.click());
            }
        }
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                removeOnAttachStateChangeListener(this);
                standin.StandInAds.post(ad::impression);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
