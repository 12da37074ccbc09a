package com.orange.vivo;

import android.util.Log;

import com.orange.core.ViooAdListener;
import com.orange.core.ViooAdState;
import com.orange.core.ViooAdType;
import com.orange.core.base.ViooBaseAd;
import com.orange.core.params.ViooParams;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * What the full-screen vivo ads share: the load state, and the listener calls on show, click and
 * close; after a close the next ad loads.
 */
public abstract class OrangeFullScreenAd extends ViooBaseAd {
    /**
     * Set by the SDK's click callback and read when the ad closes.
     */
    private boolean mIsClick = false;

    public OrangeFullScreenAd(String mediaId, String posId, ViooAdType type) {
        this.mediaId = mediaId;
        this.posId = posId;
        this.type = type;
    }

    /** Starts the SDK's load; its callbacks call onReady or onFailed. */
    protected abstract void requestAd();

    /** Shows the loaded ad. */
    protected abstract void showAd();

    @Override
    public void loadAd() {
        // The timer calls this every 30 s: an ad that is loading, loaded or on screen is kept.
        if (adState == ViooAdState.LOADING || adState == ViooAdState.LOAD_SUCCESS || adState == ViooAdState.DISPLAYING) {
            return;
        }
        adState = ViooAdState.LOADING;
        requestAd();
    }

    @Override
    public boolean isAdReady() {
        return adState == ViooAdState.LOAD_SUCCESS;
    }

    @Override
    public void openAd(ViooAdListener openListener) {
        adListener = openListener;
        // Both flags start false on each show, so values from the previous show never reach this
        // show's close.
        mIsClick = false;
        isGiveReward = false;
        showAd();
    }

    @Override
    public void closeAd() {
    }

    protected void onReady() {
        adState = ViooAdState.LOAD_SUCCESS;
        Log.d(ViooParams.TAG, "vioo----vivo-----------" + type + " 加载成功");
    }

    protected void onFailed(VivoAdError vivoAdError) {
        adState = ViooAdState.LOAD_FAILD;
        Log.d(ViooParams.TAG, "vioo----vivo-----------" + type + " 加载失败-Error = " + vivoAdError);
    }

    protected void onShow() {
        // DISPLAYING keeps loadAd from starting a new load while the ad is on screen.
        adState = ViooAdState.DISPLAYING;
        if (adListener != null)
            adListener.onEvent(type + " show");
    }

    protected void onClick() {
        mIsClick = true;
    }

    protected void onClose() {
        // LOADING is set before requestAd so the timer's loadAd can't start a second load. The
        // next ad starts loading before the listener hears of the close.
        adState = ViooAdState.LOADING;
        requestAd();
        // A reward ad tells whether the reward was earned; the others whether the ad was clicked.
        if (adListener != null)
            adListener.onClose(type == ViooAdType.REWARD ? isGiveReward : mIsClick);
    }
}
