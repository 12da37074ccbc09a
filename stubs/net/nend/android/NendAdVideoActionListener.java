// Stand-in for the nend SDK (net.nend.android): video ads that load on the main looper (failNextLoad makes
// the next load fail) and show a full-screen placeholder with a Close button.
package net.nend.android;

public interface NendAdVideoActionListener {
    void onLoaded(NendAdVideo video);

    void onFailedToLoad(NendAdVideo video, int errorCode);

    void onShown(NendAdVideo video);

    void onFailedToPlay(NendAdVideo video);

    void onAdClicked(NendAdVideo video);

    void onInformationClicked(NendAdVideo video);

    void onClosed(NendAdVideo video);
}
