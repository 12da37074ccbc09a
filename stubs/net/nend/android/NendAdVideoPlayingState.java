// Stand-in for the nend SDK (net.nend.android): video ads that load on the main looper (failNextLoad makes
// the next load fail) and show a full-screen placeholder with a Close button.
package net.nend.android;

/** The playback of a shown video. */
public class NendAdVideoPlayingState {
    NendAdVideoPlayingStateListener listener;

    public void setPlayingStateListener(NendAdVideoPlayingStateListener listener) {
        this.listener = listener;
    }
}
