// Stand-in for the Mintegral SDK (com.mbridge.msdk): a native advanced ad is a view of one colour with the
// network's name that loads on the main looper (MBNativeAdvancedHandler.failNextLoad makes the next load fail).
package com.mbridge.msdk.out;

public interface NativeAdvancedAdListener {
    void onLoadSuccessed(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String message);

    void onLogImpression(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void onClose(MBridgeIds ids);
}
