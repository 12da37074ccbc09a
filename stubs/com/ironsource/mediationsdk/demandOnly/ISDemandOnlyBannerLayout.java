// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: a banner is a view of one
// colour with the network's name; it loads on the main looper (IronSource.failNextLoad makes the next load fail).
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener bannerDemandOnlyListener;

    public ISDemandOnlyBannerLayout(Activity activity) {
        super(activity);
    }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
        return bannerDemandOnlyListener;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        bannerDemandOnlyListener = listener;
    }

    public void removeBannerListener() {
        bannerDemandOnlyListener = null;
    }
}
