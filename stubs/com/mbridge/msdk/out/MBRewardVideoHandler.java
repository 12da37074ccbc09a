// Stand-in for the Mintegral SDK (com.mbridge.msdk): rewarded videos and interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;

import standin.StandInAds;

public class MBRewardVideoHandler {
    public static boolean failNextLoad = false;
    private final Context context;
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        }, () -> listener.onVideoLoadFail(ids, "no fill"));
    }

    /**
     * Ignored in this stub, so nothing is muted; in the Mintegral SDK this call sets whether the
     * rewarded video plays muted.
     */
    public void playVideoMute(int mute) {
    }

    public void show() {
        if (!ready) {
            listener.onShowFail(ids, "not ready");
            return;
        }
        ready = false;
        StandInAds.showFullScreen(context, "Mintegral", Color.rgb(216, 27, 96), () -> listener.onAdShow(ids),
                () -> listener.onVideoAdClicked(ids), () -> {
                    listener.onVideoComplete(ids);
                    listener.onAdClose(ids, new RewardInfo());
                });
    }

    public void clearBitmapCache() {
    }

    public void clearVideoCache() {
        ready = false;
    }
}
