/*
 * Native interstitial: loads a vivo native express view, shows it by adding it full size over the
 * Activity's content, and on close removes it and starts the next load.
 */
package com.orange.vivo;

import android.view.View;
import android.view.ViewGroup;

import com.orange.core.ViooAdType;
import com.orange.core.tool.ViooTool;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;

/**
 * vivo 原生插屏: the native express view, shown over the whole game until it or the game closes it.
 */
public class OrangeNativeAd extends OrangeFullScreenAd {
    /**
     * The view from the last successful load. It stays unchanged when a load fails.
     */
    private View mAdView;

    public OrangeNativeAd(String mediaId, String posId) {
        super(mediaId, posId, ViooAdType.NATIVE_INTERS);
    }

    @Override
    protected void requestAd() {
        new UnifiedVivoNativeExpressAd(ViooTool.mActivity, new AdParams.Builder(posId).build(), new UnifiedVivoNativeExpressAdListener() {
            @Override
            public void onAdReady(View view) {
                mAdView = view;
                onReady();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                onFailed(vivoAdError);
            }

            @Override
            public void onAdClick(View view) {
                onClick();
            }

            @Override
            public void onAdShow(View view) {
                onShow();
            }

            @Override
            public void onAdClose(View view) {
                // The SDK's close goes through closeAd, so the view is taken off the screen as
                // well as being reported closed.
                closeAd();
            }
        }).loadAd();
    }

    @Override
    protected void showAd() {
        ViooTool.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addContentView has to run on the UI thread. MATCH_PARENT in both directions
                // makes the ad cover the whole game.
                ViooTool.mActivity.addContentView(mAdView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @Override
    public void closeAd() {
        // Held in a local so that the posted removal acts on the view that was shown, even if the
        // reload started by onClose replaces mAdView first.
        final View adView = mAdView;
        ViooTool.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A view with no parent is not on screen, so there is nothing to remove.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            }
        });
        // Called at once rather than after the removal: the state goes to LOADING and the next
        // request starts.
        onClose();
    }
}
