// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the old API's rewarded ad events.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward(RewardItem rewardItem) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
