// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: instances load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener {
    void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error);

    void onRewardedVideoAdClicked(String instanceId);

    void onRewardedVideoAdOpened(String instanceId);

    void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError error);

    void onRewardedVideoAdClosed(String instanceId);

    void onRewardedVideoAdLoadSuccess(String instanceId);

    void onRewardedVideoAdRewarded(String instanceId);
}
