// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a native ad loader. The load answers on the main
// looper (failNextLoad makes the next one fail) with an image ad's assets.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import standin.StandInAds;
import standin.StandInNativeAd;

public class AdLoader {
    public static boolean failNextLoad = false;
    private final NativeAd.OnNativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener loadedListener, AdListener adListener) {
        this.loadedListener = loadedListener;
        this.adListener = adListener;
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The options are ignored in this stub, unlike the real builder, which applies them to the
         * native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(loadedListener, adListener);
        }
    }

    public void loadAd(AdRequest request) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            loadedListener.onNativeAdLoaded(new StandInNativeAd(adListener));
            adListener.onAdLoaded();
        }, () -> adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }
}
