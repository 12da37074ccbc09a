/*
 * Wraps a Google Mobile Ads InterstitialAd and relays its lifecycle events to an
 * AdMobLowerFullScreenListener. The expected order is init, then load, then play once isPrepared
 * reports true. Until init succeeds, load and play do nothing, and isLoading and isPrepared return
 * false. Every event reads the listener field when it fires, so setListener can be called at any
 * point, and events are dropped while the field is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import kotlin.text.StringsKt;

public final class AdMobLowerInterstitial {
    private InterstitialAd interstitialAd;
    private AdMobLowerFullScreenListener fullScreenListener;
    private AdListener adListener;

    /**
     * Built on first use and then reused by later init calls. destroy clears it, so the next init
     * builds a new one.
     */
    private final AdListener getAdListener() {
        if (adListener == null) {
            adListener = new AdListener() {
                @Override public void onAdFailedToLoad(int errorCode) {
                    // The field is copied to a local before the null check, so an event that
                    // arrives before setListener or after destroy is ignored.
                    AdMobLowerFullScreenListener listener = fullScreenListener;
                    if (listener != null) {
                        listener.onPrepareFailure(errorCode);
                    }
                }

                // Impressions are not forwarded.
                @Override public void onAdImpression() { }

                @Override public void onAdClicked() {
                    AdMobLowerFullScreenListener listener = fullScreenListener;
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                // Closing reports finish-playing before close. The field is read again between the
                // two calls, so a listener that is replaced or cleared inside onFinishPlaying
                // decides who receives onAdClose.
                @Override public void onAdClosed() {
                    AdMobLowerFullScreenListener listener = fullScreenListener;
                    if (listener != null) {
                        listener.onFinishPlaying();
                    }

                    listener = fullScreenListener;
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override public void onAdLoaded() {
                    AdMobLowerFullScreenListener listener = fullScreenListener;
                    if (listener != null) {
                        listener.onPrepareSuccess();
                    }
                }

                @Override public void onAdOpened() {
                    AdMobLowerFullScreenListener listener = fullScreenListener;
                    if (listener != null) {
                        listener.onStartPlaying();
                    }
                }
            };
        }
        return adListener;
    }

    /**
     * Only drops references; it does not stop an ad that is showing. Later load or play calls do
     * nothing until init runs again.
     */
    public final void destroy() {
        interstitialAd = null;
        adListener = null;
        fullScreenListener = null;
    }

    public final void init(Activity activity, String adUnitId) {
        // A null activity, or a null or blank id such as "  ", returns without touching the field,
        // so any earlier ad stays in use.
        if (activity != null && (adUnitId != null && !StringsKt.isBlank(adUnitId))) {
            InterstitialAd interstitialAd = new InterstitialAd(activity);
            this.interstitialAd = interstitialAd;
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(getAdListener());
        }
    }

    public final boolean isLoading() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            return interstitialAd.isLoading();
        }
        return false;
    }

    public final boolean isPrepared() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }
        return false;
    }

    /**
     * Three states: null adds no extras, while true or false adds "npa" as "1" or "0" to the AdMob
     * adapter extras. The request is built even when there is no ad, and is then discarded.
     */
    public final void load(Boolean isNpa) {
        Bundle bundle;
        AdRequest.Builder builder = new AdRequest.Builder();
        if (isNpa != null) {
            bundle = new Bundle();
            bundle.putString("npa", isNpa ? "1" : "0");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.loadAd(builder.build());
        }
    }

    public final void play() {
        InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            // Shows the ad without checking its load state itself; isPrepared reports whether a
            // loaded ad is ready.
            interstitialAd.show();
        }
    }

    /**
     * Null is allowed and silences all relayed events.
     */
    public final void setListener(AdMobLowerFullScreenListener listener) {
        fullScreenListener = listener;
    }
}
