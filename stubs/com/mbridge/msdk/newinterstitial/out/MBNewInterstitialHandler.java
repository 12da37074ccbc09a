// Stand-in for the Mintegral SDK (com.mbridge.msdk): rewarded videos and interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.graphics.Color;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import standin.StandInAds;

public class MBNewInterstitialHandler {
    public static boolean failNextLoad = false;
    private final Context context;
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            ready = true;
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        }, () -> listener.onResourceLoadFail(ids, "no fill"));
    }

    /**
     * Ignored here; in the SDK it sets whether the video plays muted.
     */
    public void playVideoMute(int mute) {
    }

    public void show() {
        if (!ready) {
            listener.onShowFail(ids, "not ready");
            return;
        }
        ready = false;
        // onEndcardShow is never sent; the SDK sends it when its end card appears.
        StandInAds.showFullScreen(context, "Mintegral interstitial", Color.rgb(173, 20, 87), () -> listener.onAdShow(ids),
                () -> listener.onAdClicked(ids), () -> {
                    listener.onVideoComplete(ids);
                    listener.onAdClose(ids, new RewardInfo());
                });
    }

    public void clearVideoCache() {
        ready = false;
    }
}
