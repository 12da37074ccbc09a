// Stand-in for the Mintegral SDK (com.mbridge.msdk): splash show events.
package com.mbridge.msdk.out;

public interface MBSplashShowListener {
    void onShowSuccessed(MBridgeIds ids);

    void onShowFailed(MBridgeIds ids, String message);

    void onDismiss(MBridgeIds ids, int dismissType);

    void onAdClicked(MBridgeIds ids);

    void onAdTick(MBridgeIds ids, long remainingMillis);

    void onZoomOutPlayStart(MBridgeIds ids);

    void onZoomOutPlayFinish(MBridgeIds ids);
}
