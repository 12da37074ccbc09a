// Stand-in for the vivo ad SDK (com.vivo.mobilead): a banner. The load hands over a placeholder view;
// it reports shown once the app attaches it.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import standin.StandInAds;

public class UnifiedVivoBannerAd {
    private final Activity activity;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;

    /**
     * adParams is ignored here, so neither position id nor refresh interval matters, unlike the
     * vivo SDK, which requests for that position.
     */
    public UnifiedVivoBannerAd(Activity activity, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.load(() -> {
            if (destroyed) {
                return;
            }
            View view = StandInAds.placeholder(activity, "vivo banner", Color.rgb(245, 124, 0), listener::onAdClick, listener::onAdClose);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onAdReady(view);
        }, listener::onAdFailed);
    }

    public void destroy() {
        destroyed = true;
    }
}
