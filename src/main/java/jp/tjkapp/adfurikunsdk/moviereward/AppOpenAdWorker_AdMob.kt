/*
 * Loads and shows an AdMob app-open ad for a single network key and turns the Google Mobile Ads
 * callbacks into the base worker's notify methods. initWorker reads ad_unit_id from the network
 * params, and preload requests a portrait app-open ad for that unit. The loaded AppOpenAd is
 * stored, and both isPrepared and play depend on it. play attaches a full-screen callback and
 * shows the ad on the current activity; impression, show failure and dismissal map to
 * notifyPlaySuccess, notifyPlayFail and notifyAdClose. The stored ad is cleared after a load
 * failure, a show failure or a dismissal, so another preload is needed before the next play.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenAdWorker_AdMob(private val adNetworkKey: String) : AppOpenAdWorker() {

    companion object

    /**
     * Set only by onAdLoaded. A non-null value is what isPrepared reports as ready.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Both callbacks are created lazily on first use and then reused for every load or show until
     * destroy releases them.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null
    private var adUnitId: String? = null

    override fun destroy() {
        super.destroy()
        appOpenAd = null
        loadCallback = null
        fullScreenCallback = null
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "AdMob"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        val bundle = getAdNetworkParams()
        adUnitId = bundle?.getString("ad_unit_id")
        // init does not stop on a missing unit id. The severe-error report is its only effect.
        if (adUnitId.isNullOrBlank()) {
            val message = "${logTag()}: init is failed. ad_unit_id is empty"
            LogUtil.debug("adfurikun", message)
            AdfurikunEventTracker.sendSevereError(
                message = message,
                getInfo = mGetInfo
            )
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        // A null bundle, or any exception thrown while validating the unit id, counts as invalid
        // params.
        return bundle != null && try {
            isAdNetworkParamsValid(bundle.getString("ad_unit_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun preload() {
        // Returns early while mIsLoading is set, so no second load request goes out.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }
        // Both early returns happen before super.preload, so no lookup id is created and no lookup
        // event is sent.
        val context: Context = AdfurikunSdk.getAppContext() ?: return
        val callback = getLoadCallback() ?: return
        super.preload()
        val adRequest = AdRequest.Builder().build()
        AppOpenAd.load(
            context,
            adUnitId ?: "",
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            callback
        )
    }

    override fun play() {
        super.play()
        // super.play has already run at this point. With no loaded ad or no current activity, the
        // method returns without showing the ad and without calling notifyPlayFail.
        val localAppOpenAd = appOpenAd ?: return
        val activity: Activity = AdfurikunSdk.getCurrentActivity() ?: return
        mIsPlaying = true
        // Resetting the flag keeps a failure from an earlier show from making this show's
        // dismissal skip finishPlaying.
        mIsFailedPlaying = false
        // The callback is attached before show so the impression, failure and dismissal events
        // reach this worker.
        localAppOpenAd.fullScreenContentCallback = getFullScreenCallback()
        localAppOpenAd.show(activity)
    }

    override fun isPrepared(): Boolean {
        val isPrepared = appOpenAd != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    //==============================================================================================
    // AppOpenAd Callback
    //==============================================================================================

    private fun getLoadCallback(): AppOpenAd.AppOpenAdLoadCallback? {
        if (loadCallback == null) {
            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: AppOpenAdLoadCallback.onAdFailedToLoad code: ${loadAdError.code}"
                    )
                    notifyLoadError(loadAdError.code, loadAdError.message)
                    // Clearing the ad keeps isPrepared from reporting an older ad as ready after a
                    // failed reload.
                    appOpenAd = null
                }

                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    LogUtil.debug("adfurikun", "${logTag()}: AppOpenAdLoadCallback.onAdLoaded")
                    // The parameter shadows the field, so the qualified this is needed to store
                    // the ad on the worker.
                    this@AppOpenAdWorker_AdMob.appOpenAd = appOpenAd
                    notifyLoadSuccess()
                }
            }
        }
        return loadCallback
    }

    private fun getFullScreenCallback(): FullScreenContentCallback? {
        if (fullScreenCallback == null) {
            fullScreenCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    LogUtil.debug("adfurikun", "${logTag()}: FullScreenContentCallback.onAdClicked")
                }

                override fun onAdDismissedFullScreenContent() {
                    LogUtil.debug("adfurikun", "${logTag()}: FullScreenContentCallback.onAdDismissedFullScreenContent")
                    // The shown ad is dropped. finishPlaying is skipped when notifyPlayFail has
                    // marked this show as failed, but the close event is sent either way.
                    appOpenAd = null
                    if (!mIsFailedPlaying) {
                        finishPlaying()
                    }
                    notifyAdClose()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FullScreenContentCallback.onAdFailedToShowFullScreenContent code: ${adError.code}"
                    )
                    appOpenAd = null
                    notifyPlayFail(adError.code, adError.message)
                }

                override fun onAdImpression() {
                    LogUtil.debug("adfurikun", "${logTag()}: FullScreenContentCallback.onAdImpression")
                    // Playback is counted as started at the impression callback, not at
                    // onAdShowedFullScreenContent, which only logs.
                    notifyPlaySuccess()
                }

                override fun onAdShowedFullScreenContent() {
                    LogUtil.debug("adfurikun", "${logTag()}: FullScreenContentCallback.onAdShowedFullScreenContent")
                }
            }
        }
        return fullScreenCallback
    }
}
