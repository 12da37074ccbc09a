// Stand-in for the Mintegral SDK (com.mbridge.msdk): a banner is a view of one colour with the network's
// name; it loads on the main looper (MBBannerView.failNextLoad makes the next load fail).
package com.mbridge.msdk.out;

public interface BannerAdListener {
    void closeFullScreen(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String message);

    void onLoadSuccessed(MBridgeIds ids);

    void onLogImpression(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);
}
