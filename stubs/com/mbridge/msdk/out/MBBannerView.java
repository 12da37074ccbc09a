// Stand-in for the Mintegral SDK (com.mbridge.msdk): a banner is a view of one colour with the network's
// name; it loads on the main looper (MBBannerView.failNextLoad makes the next load fail).
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandInAds;

public class MBBannerView extends FrameLayout {
    public static boolean failNextLoad = false;
    private MBridgeIds ids;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
    }

    /**
     * The size is ignored here; Mintegral sizes the banner by it.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            StandInAds.fillBanner(this, "Mintegral banner", Color.rgb(216, 27, 96), () -> listener.onClick(ids));
            listener.onLoadSuccessed(ids);
        }, () -> listener.onLoadFailed(ids, "no fill"));
    }

    public void release() {
        removeAllViews();
        listener = null;
    }
}
