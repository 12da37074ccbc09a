// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoaded();

    void onRewardedAdLoadFailed(MaxAdapterError error);

    void onRewardedAdDisplayed();

    void onRewardedAdDisplayFailed(MaxAdapterError error);

    void onRewardedAdVideoStarted();

    void onRewardedAdVideoCompleted();

    void onUserRewarded(MaxReward reward);

    void onRewardedAdHidden();
}
