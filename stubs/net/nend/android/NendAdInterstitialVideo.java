// Stand-in for the nend SDK (net.nend.android): video ads that load on the main looper (failNextLoad makes
// the next load fail) and show a full-screen placeholder with a Close button.
package net.nend.android;

import android.content.Context;

public class NendAdInterstitialVideo extends NendAdVideo {
    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
    }

    public void setActionListener(NendAdVideoActionListener listener) {
        this.listener = listener;
    }

    public void setMuteStartPlaying(boolean mute) {
    }
}
