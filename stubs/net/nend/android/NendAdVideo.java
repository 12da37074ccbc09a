// Stand-in for the nend SDK (net.nend.android): video ads that load on the main looper (failNextLoad makes
// the next load fail) and show a full-screen placeholder with a Close button.
package net.nend.android;

import android.app.Activity;
import android.graphics.Color;

import standin.StandInAds;

public abstract class NendAdVideo {
    public static boolean failNextLoad = false;
    NendAdVideoActionListener listener;
    private final NendAdVideoPlayingState playingState = new NendAdVideoPlayingState();
    private boolean loaded;

    public void setMediationName(String name) {
    }

    public void setUserFeature(NendAdUserFeature feature) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public NendAdVideoType getType() {
        return NendAdVideoType.NORMAL;
    }

    public NendAdVideoPlayingState playingState() {
        return playingState;
    }

    public void loadAd() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            loaded = true;
            listener.onLoaded(this);
        }, () -> listener.onFailedToLoad(this, 204));
    }

    /** Close: the video completed (and rewarded, for a rewarded video), then closed. */
    public void showAd(Activity activity) {
        if (!loaded) {
            listener.onFailedToPlay(this);
            return;
        }
        loaded = false;
        StandInAds.showFullScreen(activity, "nend", Color.rgb(46, 125, 50), () -> {
            listener.onShown(this);
            if (playingState.listener != null) {
                playingState.listener.onStarted(this);
            }
        }, () -> listener.onAdClicked(this), () -> {
            if (listener instanceof NendAdRewardedActionListener) {
                ((NendAdRewardedActionListener) listener).onRewarded(this, new NendAdRewardItem());
            }
            if (playingState.listener != null) {
                playingState.listener.onCompleted(this);
            }
            listener.onClosed(this);
        });
    }

    public void releaseAd() {
        loaded = false;
    }
}
