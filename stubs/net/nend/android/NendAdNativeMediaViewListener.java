// Stand-in for the nend SDK (net.nend.android): a native video loads on the main looper
// (NendAdNativeVideoLoader.failNextLoad makes the next load fail) and plays in its media view once shown.
package net.nend.android;

public interface NendAdNativeMediaViewListener {
    void onStartPlay(NendAdNativeMediaView view);

    void onStopPlay(NendAdNativeMediaView view);

    void onOpenFullScreen(NendAdNativeMediaView view);

    void onCloseFullScreen(NendAdNativeMediaView view);

    void onCompletePlay(NendAdNativeMediaView view);

    void onError(int errorCode, String message);
}
