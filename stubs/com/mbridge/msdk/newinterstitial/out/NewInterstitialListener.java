// Stand-in for the Mintegral SDK (com.mbridge.msdk): rewarded videos and interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface NewInterstitialListener {
    void onShowFail(MBridgeIds ids, String message);

    void onResourceLoadFail(MBridgeIds ids, String message);

    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

    void onAdClicked(MBridgeIds ids);

    void onVideoComplete(MBridgeIds ids);

    void onEndcardShow(MBridgeIds ids);

    void onLoadCampaignSuccess(MBridgeIds ids);

    void onAdShow(MBridgeIds ids);

    void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo);

    void onResourceLoadSuccess(MBridgeIds ids);
}
