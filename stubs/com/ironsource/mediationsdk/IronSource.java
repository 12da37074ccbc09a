// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: instances load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button;
// a banner is a view of one colour with the network's name.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAds;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    public static boolean failNextLoad = false;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    /** The Activity each loaded instance shows on. */
    private static final Map<String, Activity> loadedInterstitials = new HashMap<>();
    private static final Map<String, Activity> loadedRewardedVideos = new HashMap<>();

    /**
     * Empty here, as are the other init overload and onPause/onResume; the SDK sets up the listed
     * ad units at init.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT[] units) {
    }

    public static void initISDemandOnly(Context context, String appKey, AD_UNIT first, AD_UNIT... rest) {
    }

    /**
     * Consent, metadata and segment are dropped here, while the SDK applies them to its ads.
     */
    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setSegment(IronSourceSegment segment) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    private static boolean takeFailure() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        StandInAds.load(takeFailure(), () -> {
            loadedInterstitials.put(instanceId, activity);
            interstitialListener.onInterstitialAdReady(instanceId);
        }, () -> interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No fill")));
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        StandInAds.load(takeFailure(), () -> {
            loadedRewardedVideos.put(instanceId, activity);
            rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        }, () -> rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(509, "No fill")));
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return loadedInterstitials.containsKey(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return loadedRewardedVideos.containsKey(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener = interstitialListener;
        Activity activity = loadedInterstitials.remove(instanceId);
        if (activity == null) {
            listener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ad to show"));
            return;
        }
        StandInAds.showFullScreen(activity, "IronSource", Color.rgb(0, 121, 107), () -> listener.onInterstitialAdOpened(instanceId),
                () -> listener.onInterstitialAdClicked(instanceId), () -> listener.onInterstitialAdClosed(instanceId));
    }

    /**
     * The reward comes only on Close, just before closed; the SDK ties it to the video being
     * watched.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = rewardedVideoListener;
        Activity activity = loadedRewardedVideos.remove(instanceId);
        if (activity == null) {
            listener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ad to show"));
            return;
        }
        StandInAds.showFullScreen(activity, "IronSource", Color.rgb(0, 121, 107), () -> listener.onRewardedVideoAdOpened(instanceId),
                () -> listener.onRewardedVideoAdClicked(instanceId), () -> {
                    listener.onRewardedVideoAdRewarded(instanceId);
                    listener.onRewardedVideoAdClosed(instanceId);
                });
    }

    /** The banners made, held until destroyed, as the SDK holds them. */
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();
    private static ISDemandOnlyBannerLayout createdBanner;

    /**
     * The size is ignored, so RECTANGLE gives the same layout as BANNER; the SDK lays the banner
     * out at the size asked.
     */
    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        createdBanner = new ISDemandOnlyBannerLayout(activity);
        return createdBanner;
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId) {
        if (banner == null) {
            return;
        }
        banners.put(instanceId, banner);
        StandInAds.load(takeFailure(), () -> {
            StandInAds.fillBanner(banner, "IronSource banner", Color.rgb(0, 121, 107), () -> {
                if (banner.getBannerDemandOnlyListener() != null) {
                    banner.getBannerDemandOnlyListener().onBannerAdClicked(instanceId);
                }
            });
            // onBannerAdShown, which the SDK sends once the banner is shown, never comes from
            // here.
            banner.getBannerDemandOnlyListener().onBannerAdLoaded(instanceId);
        }, () -> banner.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, new IronSourceError(606, "No fill")));
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout banner = banners.remove(instanceId);
        if (banner != null) {
            banner.removeAllViews();
        }
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
