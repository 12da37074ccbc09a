// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a rewarded ad's reward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
