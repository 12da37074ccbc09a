/*
 * Loads and shows one AdMob interstitial at a time, reporting to an AdMobHighFullScreenListener.
 * init stores the unit id, load asks for an ad only when none is held, and the cached load
 * callback keeps the ad or reports failure. play attaches a fresh full-screen callback and shows
 * the held ad; dismissal or a failed show drops the ad, so isPrepared turns false and the next
 * load can run. destroy clears the ad, callback, listener and unit id, so load does nothing until
 * init runs again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobHighInterstitial {

    private var adUnitId: String = ""
    private var loadCallback: InterstitialAdLoadCallback? = null
    private var interstitialAd: InterstitialAd? = null
    private var listener: AdMobHighFullScreenListener? = null

    /**
     * Built once and reused across loads; onAdLoaded keeps the ad for play, and onAdFailedToLoad
     * clears it.
     */
    private fun getLoadCallback(): InterstitialAdLoadCallback? {
        if (loadCallback == null) {
            loadCallback = object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                    listener?.onPrepareFailure(adError.code, adError.message)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@AdMobHighInterstitial.interstitialAd = interstitialAd
                    listener?.onPrepareSuccess()
                }
            }
        }
        return loadCallback
    }

    private fun getFullScreenCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            /**
             * Finish is reported before close, and the ad is then dropped because a shown
             * interstitial is not shown again here.
             */
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                listener?.onFinishPlaying()
                listener?.onAdClose()
                interstitialAd = null
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                listener?.onFailedPlaying(adError.code, adError.message)
                interstitialAd = null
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

    fun destroy() {
        interstitialAd = null
        loadCallback = null
        listener = null
        adUnitId = ""
    }

    fun init(unitId: String?) {
        adUnitId = unitId ?: ""
    }

    fun isPrepared(): Boolean {
        return interstitialAd != null
    }

    fun load(activity: Activity?,
             isPersonalizedAd: Boolean?) {
        // Skips the request while an ad is still held, so repeated calls do not load over an
        // unshown ad.
        if (activity != null && adUnitId.isNotBlank() && !isPrepared()) {
            val requestBuilder = AdRequest.Builder()
            isPersonalizedAd?.let {
                val extras = Bundle()
                // Inverted from the flag: isPersonalizedAd true sends npa "0", false sends "1",
                // and null adds no bundle.
                extras.putString("npa", if (it) "0" else "1")
                requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            getLoadCallback()?.let {
                InterstitialAd.load(activity, adUnitId, requestBuilder.build(), it)
            }
        }
    }

    fun play(activity: Activity?) {
        if (activity != null) {
            // With no held ad, play does nothing and reports nothing to the listener.
            interstitialAd?.apply {
                fullScreenContentCallback = getFullScreenCallback()
                show(activity)
            }
        }
    }

    fun setListener(listener: AdMobHighFullScreenListener?) {
        this.listener = listener
    }
}
