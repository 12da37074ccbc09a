// Stand-in for the Zucks SDK (net.zucks): rewarded ads and full-screen interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package net.zucks.sdk.rewardedad;

import android.app.Activity;
import android.graphics.Color;

import standin.StandInAds;

public class ZucksRewardedAd {
    public interface Listener {
        void onLoaded(ZucksRewardedAd ad);

        void onLoadFailed(ZucksRewardedAd ad, ZucksRewardedAdException exception);

        void onOpened(ZucksRewardedAd ad);

        void onClicked(ZucksRewardedAd ad);

        void onPlaybackFailed(ZucksRewardedAd ad, ZucksRewardedAdException exception);

        void onClosed(ZucksRewardedAd ad);

        void onShouldReward(ZucksRewardedAd ad);

        void onStarted(ZucksRewardedAd ad);
    }

    public static boolean failNextLoad = false;
    private final Listener listener;
    private boolean available;

    public ZucksRewardedAd(String frameId, Listener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        return available;
    }

    public void load(Activity activity) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            available = true;
            listener.onLoaded(this);
        }, () -> listener.onLoadFailed(this, new ZucksRewardedAdException(204, "no fill")));
    }

    /** Close: the reward is due, then closed. */
    public void show(Activity activity) {
        if (!available) {
            listener.onPlaybackFailed(this, new ZucksRewardedAdException(1, "not loaded"));
            return;
        }
        available = false;
        StandInAds.showFullScreen(activity, "Zucks", Color.rgb(2, 136, 209), () -> {
            listener.onOpened(this);
            listener.onStarted(this);
        }, () -> listener.onClicked(this), () -> {
            listener.onShouldReward(this);
            listener.onClosed(this);
        });
    }
}
