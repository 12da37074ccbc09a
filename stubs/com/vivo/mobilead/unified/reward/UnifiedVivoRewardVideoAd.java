// Stand-in for the vivo ad SDK (com.vivo.mobilead): a reward video, shown as a full-screen placeholder;
// Close verifies the reward, then closes.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.graphics.Color;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import standin.StandInAds;

public class UnifiedVivoRewardVideoAd {
    private final UnifiedVivoRewardVideoAdListener listener;

    /**
     * adParams is ignored here; vivo loads by its position id.
     */
    public UnifiedVivoRewardVideoAd(Activity activity, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.load(listener::onAdReady, listener::onAdFailed);
    }

    public void showAd(Activity activity) {
        StandInAds.showFullScreen(activity, "vivo reward video", Color.rgb(46, 125, 50), listener::onAdShow, listener::onAdClick, () -> {
            listener.onRewardVerify();
            listener.onAdClose();
        });
    }
}
