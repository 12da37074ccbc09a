/*
 * Shows a vivo banner ad inside the shared ad container. loadAd only marks the ad as loaded, and
 * the real request happens in openAd, which replaces any earlier banner with a new
 * UnifiedVivoBannerAd and loads it. The SDK listener moves adState through LOADING, LOAD_SUCCESS
 * or LOAD_FAILD, and DISPLAYING. It puts the ready view into mAdContainer on the UI thread and, on
 * close, passes onClose(false) to the listener given to the latest openAd.
 */
package com.orange.vivo;

import android.util.Log;
import android.view.View;

import com.orange.core.ViooAdListener;
import com.orange.core.ViooAdState;
import com.orange.core.ViooAdType;
import com.orange.core.base.ViooBaseAd;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class OrangeBanner extends ViooBaseAd {
    private UnifiedVivoBannerAd mBannerAd;

    public OrangeBanner(String mediaId, String posId) {
        this.mediaId = mediaId;
        this.posId = posId;
        type = ViooAdType.BANNER;
    }

    @Override
    public void loadAd() {
        adState = ViooAdState.LOAD_SUCCESS;
    }

    @Override
    public void openAd(final ViooAdListener listener) {
        // adListener is stored before the checks below, so even a rejected open replaces the
        // listener that closeAd will notify.
        this.adListener = listener;
        // A position id of fewer than five characters ends the open with only a log line, and the
        // listener gets no callback.
        if (posId != null && posId.length() < 5) {
            Log.d(ViooParams.TAG, "错误的BannerId");
            return;
        }
        // A banner already on screen is left alone, so a repeated openAd does not rebuild it.
        if (adState == ViooAdState.DISPLAYING) {
            return;
        }

        // The SDK refreshes the banner every 30 seconds.
        AdParams adParams = new AdParams.Builder(posId).
                setRefreshIntervalSeconds(30).build();
        if (mBannerAd != null) {
            mBannerAd.destroy();
            //这行代码用来销毁广告
        }
        mBannerAd = new UnifiedVivoBannerAd(ViooTool.mActivity, adParams, new UnifiedVivoBannerAdListener() {
            @Override
            public void onAdShow() {
                adState = ViooAdState.DISPLAYING;
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                adState = ViooAdState.LOAD_FAILD;
                if (listener != null) {
                    listener.onError("load failed");
                }
                Log.d(ViooParams.TAG, "vioo----vivo-----------加载失败-Error = " + vivoAdError);
            }

            @Override
            public void onAdReady(final View view) {
                if (view != null) {
                    adState = ViooAdState.LOAD_SUCCESS;
                    ViooTool.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // View changes are posted to the UI thread, as Android requires. Old
                            // views are cleared first, so the container holds only the newest
                            // banner.
                            mAdContainer.setVisibility(View.VISIBLE);
                            mAdContainer.removeAllViews();
                            mAdContainer.addView(view);
                        }
                    });
                    Log.d(ViooParams.TAG, "vioo----vivo-----------Banner 加载成功");
                }
            }

            @Override
            public void onAdClick() {
                Log.d(ViooParams.TAG, "vioo----vivo-----------Banner onAdClick");
            }

            @Override
            public void onAdClose() {
                Log.d(ViooParams.TAG, "vioo----vivo-----------Banner onAdClose");
                // closeAd tells adListener, the listener of this open, of the close.
                closeAd();
            }
        });
        mBannerAd.loadAd();
        adState = ViooAdState.LOADING;
        Log.d(ViooParams.TAG, "vioo----vivo-----------Banner 开始加载");
    }

    @Override
    public boolean isAdReady() {
        // Reports ready without checking adState, because the request itself happens inside
        // openAd.
        return true;
    }

    @Override
    public void closeAd() {
        // This only notifies the listener, and the banner and its view stay in the container.
        if (adListener != null) {
            adListener.onClose(false);
        }
    }
}
