// Stand-in for the Mintegral SDK (com.mbridge.msdk): rewarded videos and interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onAdShow(MBridgeIds ids);

    void onLoadSuccess(MBridgeIds ids);

    void onVideoLoadSuccess(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String message);

    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

    void onVideoComplete(MBridgeIds ids);

    void onShowFail(MBridgeIds ids, String message);

    void onEndcardShow(MBridgeIds ids);

    void onVideoAdClicked(MBridgeIds ids);
}
