/*
 * Rewarded video through vivo's unified reward SDK. Shared state and callbacks live in
 * OrangeFullScreenAd; onRewardVerify sets the flag that onClose reports.
 */
package com.orange.vivo;

import com.orange.core.ViooAdType;
import com.orange.core.tool.ViooTool;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

/**
 * vivo 激励视频
 */
public class OrangeRewardAd extends OrangeFullScreenAd {
    private UnifiedVivoRewardVideoAd mRewardAd;

    public OrangeRewardAd(String mediaId, String posId) {
        super(mediaId, posId, ViooAdType.REWARD);
    }

    @Override
    protected void requestAd() {
        // Each request replaces the SDK object, and showAd plays the latest one.
        mRewardAd = new UnifiedVivoRewardVideoAd(ViooTool.mActivity, new AdParams.Builder(posId).build(), new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                onReady();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                onFailed(vivoAdError);
            }

            @Override
            public void onAdClick() {
                onClick();
            }

            @Override
            public void onAdShow() {
                onShow();
            }

            @Override
            public void onAdClose() {
                onClose();
            }

            @Override
            public void onRewardVerify() {
                // openAd resets isGiveReward to false before showing, so onClose reports true only
                // when this play was verified.
                isGiveReward = true;
            }
        });
        mRewardAd.loadAd();
    }

    @Override
    protected void showAd() {
        mRewardAd.showAd(ViooTool.mActivity);
    }
}
