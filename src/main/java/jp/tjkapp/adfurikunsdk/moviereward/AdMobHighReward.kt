/*
 * Wraps a Google Mobile Ads rewarded ad for one ad unit: init stores the unit id, load requests an
 * ad, and play shows the held ad while forwarding its events to the listener. The held RewardedAd
 * is the shared state, and isPrepared is true exactly while it is non-null. It is set by the load
 * callback and cleared on load failure, dismissal, show failure or destroy, so after a show the
 * caller must load again. destroy also drops the load callback, so a load result that arrives
 * afterwards is ignored.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobHighReward {

    private var rewardAd: RewardedAd? = null
    private var listener: AdMobHighFullScreenListener? = null
    private var adUnitId: String = ""

    private var loadCallback: RewardedAdLoadCallback? = null
    /**
     * Built on first access and reused for every load; after destroy nulls loadCallback, the next
     * access builds a new object, which is why onAdLoaded compares itself against the current
     * field.
     */
    private val rewardLoadCallback: RewardedAdLoadCallback?
        get() {
            if (loadCallback == null) {
                loadCallback = object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(rewardedAd: RewardedAd) {
                        // A load that finishes after destroy is dropped.
                        if (loadCallback !== this) return
                        rewardAd = rewardedAd
                        listener?.onPrepareSuccess()
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        rewardAd = null
                        listener?.onPrepareFailure(loadAdError.code, loadAdError.message)
                    }
                }
            }
            return loadCallback
        }

    private fun createFullScreenCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                listener?.onAdClose()

                rewardAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                listener?.onFailedPlaying(adError.code, adError.message)

                rewardAd = null
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                listener?.onStartPlaying()
            }
        }
    }

    fun init(adUnitId: String?) {
        // A null id becomes an empty string, which load treats as blank and so never sends a
        // request.
        this.adUnitId = adUnitId ?: ""
    }

    fun load(activity: Activity?, npa: Boolean?) {
        // Skipped while an ad is already held, so calling load again before play keeps the
        // existing ad rather than replacing it.
        if (activity != null
            && adUnitId.isNotBlank()
            && !isPrepared()) {

            val builder = AdRequest.Builder()

            // Non-personalized ads flag
            if (npa != null) {
                val extras = Bundle()
                // npa true sends "1" and false sends "0"; null adds no extras bundle at all.
                extras.putString("npa", if (npa) "1" else "0")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            val callback = rewardLoadCallback
            if (callback != null) {
                RewardedAd.load(activity, adUnitId, builder.build(), callback)
            }
        }
    }

    fun isPrepared(): Boolean {
        return rewardAd != null
    }

    fun play(activity: Activity?) {
        if (activity != null
            && rewardAd != null) {

            // A fresh callback is attached on each play; it clears rewardAd after close or
            // failure, so isPrepared turns false and a new load is allowed.
            rewardAd?.fullScreenContentCallback = createFullScreenCallback()

            rewardAd?.show(activity, object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    // Reward is reported here, separately from onAdClose, which comes from the
                    // full-screen callback's dismissal.
                    listener?.onFinishPlaying()
                }
            })
        }
    }

    fun destroy() {
        rewardAd = null
        // Clearing this makes the identity check in onAdLoaded fail for a request already in
        // flight.
        loadCallback = null
        listener = null
        adUnitId = ""
    }

    fun setListener(listener: AdMobHighFullScreenListener?) {
        this.listener = listener
    }
}
