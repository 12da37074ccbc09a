// Stand-in for the vivo ad SDK (com.vivo.mobilead): a native express ad. The load hands over a
// placeholder view that the app shows; it reports shown once attached.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import standin.StandInAds;

public class UnifiedVivoNativeExpressAd {
    private final Activity activity;
    private final UnifiedVivoNativeExpressAdListener listener;

    /**
     * adParams is ignored here, so every position gets the same placeholder, unlike the vivo SDK,
     * which requests for that position.
     */
    public UnifiedVivoNativeExpressAd(Activity activity, AdParams adParams, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.load(() -> {
            final View[] view = new View[1];
            view[0] = StandInAds.placeholder(activity, "vivo native interstitial", Color.rgb(198, 40, 40),
                    () -> listener.onAdClick(view[0]), () -> listener.onAdClose(view[0]));
            view[0].addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdShow(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onAdReady(view[0]);
        }, listener::onAdFailed);
    }
}
