// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: a banner is a view of one
// colour with the network's name; it loads on the main looper (IronSource.failNextLoad makes the next load fail).
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);

    void onBannerAdLoadFailed(String instanceId, IronSourceError error);

    void onBannerAdShown(String instanceId);

    void onBannerAdLeftApplication(String instanceId);

    void onBannerAdClicked(String instanceId);
}
