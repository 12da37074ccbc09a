// Stand-in for the Vungle SDK (com.vungle.warren): a banner is a view of one colour with the network's
// name; it loads on the main looper (Banners.failNextLoad makes the next load fail).
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandInAds;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private final PlayAdCallback callback;

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
    }

    public void renderAd() {
        StandInAds.fillBanner(this, "Vungle banner", Color.rgb(0, 150, 136), () -> callback.onAdClick(placementId));
        callback.onAdStart(placementId);
    }

    public void destroyAd() {
        removeAllViews();
        callback.onAdEnd(placementId);
    }
}
