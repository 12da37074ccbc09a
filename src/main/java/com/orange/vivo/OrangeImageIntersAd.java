/*
 * Image interstitial from vivo's unified interstitial SDK. Built with VIDEO_INTERS, the same class
 * uses that SDK's video load and show instead.
 */
package com.orange.vivo;

import com.orange.core.ViooAdType;
import com.orange.core.tool.ViooTool;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

/**
 * vivo 图片插屏 (and, for VIDEO_INTERS, the same SDK's video interstitial)
 */
public class OrangeImageIntersAd extends OrangeFullScreenAd {
    private UnifiedVivoInterstitialAd mInterstitialAd;

    public OrangeImageIntersAd(String mediaId, String posId) {
        this(mediaId, posId, ViooAdType.IMAGE_INTERS);
    }

    /**
     * Protected so that a subclass can pass VIDEO_INTERS. The public constructor always passes
     * IMAGE_INTERS.
     */
    protected OrangeImageIntersAd(String mediaId, String posId, ViooAdType type) {
        super(mediaId, posId, type);
    }

    @Override
    protected void requestAd() {
        // Each request makes a new SDK object, and its listener forwards ready, failure, click,
        // show and close to the shared state handlers in OrangeFullScreenAd.
        mInterstitialAd = new UnifiedVivoInterstitialAd(ViooTool.mActivity, new AdParams.Builder(posId).build(), new UnifiedVivoInterstitialAdListener() {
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
        });
        // The load path is chosen by type. showAd has to choose the matching show path on the same
        // object, or the show will not match the loaded ad.
        if (type == ViooAdType.VIDEO_INTERS) {
            mInterstitialAd.loadVideoAd();
        } else {
            mInterstitialAd.loadAd();
        }
    }

    @Override
    protected void showAd() {
        if (type == ViooAdType.VIDEO_INTERS) {
            mInterstitialAd.showVideoAd(ViooTool.mActivity);
        } else {
            mInterstitialAd.showAd();
        }
    }
}
