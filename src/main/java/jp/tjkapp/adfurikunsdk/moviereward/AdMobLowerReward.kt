/*
 * Wraps a Google Mobile Ads RewardedAd for one ad unit and passes its load and show callbacks on
 * to an AdMobLowerFullScreenListener. Callers set the unit with init and the listener with
 * setListener, then call load, check isPrepared and call play with an Activity. destroy drops the
 * ad, the load callback, the listener and the unit, so SDK callbacks after that reach no listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobLowerReward {

    private var rewardedAd: RewardedAd? = null
    private var loadCallback: RewardedAdLoadCallback? = null

    private var fullScreenListener: AdMobLowerFullScreenListener? = null

    private var adUnitId: String? = null

    /**
     * Built on first access and reused for every later load; destroy clears it, so the next load
     * builds a new one.
     */
    private val getLoadCallback: RewardedAdLoadCallback?
        get() {
            if (loadCallback == null) {
                loadCallback = object : RewardedAdLoadCallback() {
                    override fun onRewardedAdLoaded() {
                        fullScreenListener?.onPrepareSuccess()
                    }

                    override fun onRewardedAdFailedToLoad(errorCode: Int) {
                        fullScreenListener?.onPrepareFailure(errorCode)
                    }
                }
            }

            return loadCallback
        }

    /**
     * Unlike the load callback, a new object is built on each access, so every play call gets its
     * own callback.
     */
    private val showCallback: RewardedAdCallback
        get() = object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                fullScreenListener?.onStartPlaying()
            }

            override fun onRewardedAdClosed() {
                fullScreenListener?.onAdClose()
            }

            override fun onUserEarnedReward(rewardItem: RewardItem) {
                fullScreenListener?.onFinishPlaying()
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                fullScreenListener?.onFailedPlaying(errorCode)
            }
        }

    fun destroy() {
        rewardedAd = null
        loadCallback = null

        fullScreenListener = null

        adUnitId = null
    }

    fun init(adUnitId: String?) {
        this.adUnitId = adUnitId
    }

    fun isPrepared(): Boolean {
        // True only once the current RewardedAd reports it has loaded; a request still in flight
        // counts as not prepared.
        return rewardedAd != null && rewardedAd!!.isLoaded
    }

    fun load(activity: Activity?, isVPAIDMode: Boolean?) {
        // Each early return gives the listener no callback.
        if (activity == null) {
            return
        }

        val adUnitId = adUnitId
        if (adUnitId.isNullOrBlank()) {
            return
        }

        if (isPrepared()) {
            return
        }

        val reqBuilder = AdRequest.Builder()

        // The "npa" extra is sent as "1" for true and "0" for false; when the flag is null, no
        // extras bundle is added.
        if (isVPAIDMode != null) {
            val nonPersonalizedAds = Bundle()
            nonPersonalizedAds.putString("npa", if (isVPAIDMode) "1" else "0")
            reqBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, nonPersonalizedAds)
        }

        rewardedAd = RewardedAd(activity, adUnitId).apply {
            loadAd(reqBuilder.build(), getLoadCallback)
        }
    }

    fun play(activity: Activity?) {
        if (activity == null) {
            return
        }

        // Does nothing if load has never created an ad.
        rewardedAd?.show(activity, showCallback)
    }

    fun setListener(listener: AdMobLowerFullScreenListener?) {
        fullScreenListener = listener
    }
}
