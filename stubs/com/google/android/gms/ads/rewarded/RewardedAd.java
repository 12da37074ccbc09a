// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a rewarded ad, in both API shapes. Loads answer on
// the main looper (failNextLoad makes the next one fail); show puts up a full-screen placeholder whose
// Close earns the reward and dismisses it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import standin.StandInAds;

public class RewardedAd {
    public static boolean failNextLoad = false;
    private static final RewardItem REWARD = new RewardItem() {
    };
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean loaded;

    /**
     * Both arguments are ignored; the SDK's old-API constructor keeps the ad unit id for loadAd.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    private static boolean takeFailure() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandInAds.load(takeFailure(), () -> callback.onAdLoaded(new RewardedAd(context, adUnitId)),
                () -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * The SDK refuses a second show of one ad with a failed-to-show callback, but here it shows
     * again; the reward comes only on Close, before the dismiss.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        StandInAds.showFullScreen(activity, "AdMob rewarded", Color.rgb(66, 133, 244), () -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }, callback::onAdClicked, () -> {
            listener.onUserEarnedReward(REWARD);
            callback.onAdDismissedFullScreenContent();
        });
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        StandInAds.load(takeFailure(), () -> {
            loaded = true;
            if (callback != null) {
                callback.onRewardedAdLoaded();
            }
        }, () -> {
            if (callback != null) {
                callback.onRewardedAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(0);
            return;
        }
        loaded = false;
        StandInAds.showFullScreen(activity, "AdMob rewarded (old API)", Color.rgb(66, 133, 244), callback::onRewardedAdOpened, () -> { }, () -> {
            callback.onUserEarnedReward(REWARD);
            callback.onRewardedAdClosed();
        });
    }
}
