// Stand-in for the Mintegral SDK (com.mbridge.msdk): splash load results.
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void isSupportZoomOut(MBridgeIds ids, boolean isSupport);

    void onLoadFailed(MBridgeIds ids, String message, int code);

    void onLoadSuccessed(MBridgeIds ids, int code);
}
