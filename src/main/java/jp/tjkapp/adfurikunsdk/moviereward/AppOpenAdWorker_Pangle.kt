/*
 * Runs Pangle app-open ads. initWorker reads appid and ad_slot_id, sets up the Pangle SDK if it is
 * not already running, and creates the TTAdNative used for loading. preload requests an app-open
 * ad for the slot with a timeout, and the cached load listener stores the returned TTAppOpenAd and
 * reports success or error. play shows that stored ad in the current activity with a cached
 * interaction listener: a show maps to notifyPlaySuccess, and both skip and countdown end map to
 * resetPlaying followed by notifyAdClose. play clears the stored ad, so each loaded ad is shown at
 * most once and another preload is needed before the next play.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppOpenAd

internal class AppOpenAdWorker_Pangle(private val adNetworkKey: String) : AppOpenAdWorker() {
    private var adSlotId: String? = null
    private var adNative: TTAdNative? = null
    private var appOpenAd: TTAppOpenAd? = null
    private var appOpenAdListener: TTAdNative.AppOpenAdListener? = null
    private var interactionListener: TTAppOpenAd.AppOpenAdInteractionListener? = null

    /**
     * The listener is created once and reused across loads; onAppOpenAdLoaded keeps the ad object
     * that isPrepared checks and play later shows.
     */
    private fun getAppOpenAdLoadListener(): TTAdNative.AppOpenAdListener {
        if (appOpenAdListener == null) {
            val that = this

            appOpenAdListener = object : TTAdNative.AppOpenAdListener {
                override fun onAppOpenAdLoaded(ttAppOpenAd: TTAppOpenAd?) {
                    LogUtil.debug("adfurikun", "${that.logTag()}: AppOpenAdListener.onAppOpenAdLoaded")
                    // A null ad from the SDK still reports success here, but isPrepared then stays
                    // false, because it needs a non-null appOpenAd.
                    that.appOpenAd = ttAppOpenAd
                    that.notifyLoadSuccess()
                }

                override fun onError(code: Int, message: String?) {
                    LogUtil.debug("adfurikun", "${that.logTag()}: AppOpenAdListener.onError code: $code, message: $message")
                    that.notifyLoadError(code, message)
                }
            }
        }
        return appOpenAdListener!!
    }

    /**
     * This listener is also cached; destroy nulls it, so the next play builds a new one.
     */
    private fun getInteractionAdListener(): TTAppOpenAd.AppOpenAdInteractionListener? {
        if (interactionListener == null) {
            val that = this

            interactionListener = object : TTAppOpenAd.AppOpenAdInteractionListener {
                // Clicks are only logged and change no state.
                override fun onAdClicked() {
                    LogUtil.debug("adfurikun", "${that.logTag()}: AppOpenAdInteractionListener.onAdClicked")
                }

                override fun onAdCountdownToZero() {
                    LogUtil.debug("adfurikun", "${that.logTag()}: AppOpenAdInteractionListener.onAdCountdownToZero")
                    // Countdown end and skip both reset playing state before the close.
                    that.resetPlaying()
                    that.notifyAdClose()
                }

                override fun onAdShow() {
                    LogUtil.debug("adfurikun", "${that.logTag()}: AppOpenAdInteractionListener.onAdShow")
                    that.notifyPlaySuccess()
                }

                override fun onAdSkip() {
                    LogUtil.debug("adfurikun", "${that.logTag()}: AppOpenAdInteractionListener.onAdSkip")
                    that.resetPlaying()
                    that.notifyAdClose()
                }
            }
        }
        return interactionListener
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun destroy() {
        super.destroy()

        appOpenAdListener = null
        interactionListener = null

        adNative = null
        appOpenAd = null
    }

    override fun getAdNetworkName(): String {
        return "Pangle"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // Without an application context nothing is set up, so adNative stays null and preload
        // does nothing.
        AdfurikunSdk.appContext?.let {
            val appId = getAdNetworkParams()?.getString("appid")
            adSlotId = getAdNetworkParams()?.getString("ad_slot_id")

            // Both values are required; a missing appid with a valid ad_slot_id still stops here,
            // although adSlotId has already been stored above.
            if (appId.isNullOrBlank() || adSlotId.isNullOrBlank()) {
                val message = "${logTag()}: init is failed. app_id or ad_slot_id is empty"
                LogUtil.debug_e("adfurikun", message)
                AdfurikunEventTracker.sendSevereError(errorMessage = message, getInfo = mGetInfo)
                return@let
            }

            val builder = TTAdConfig.Builder()
            builder.appId(appId)
            builder.useTextureView(true)

            val userAge = AdfurikunMovieOptions.getCommonUserAge()
            // If the SDK lacks coppa(), the GDPR setting is skipped as well
            do {
                if (userAge > 0) {
                    try {
                        builder.coppa(if (userAge < 13) 1 else 0)
                    } catch (ignored: NoSuchMethodError) {
                        break
                    }
                }
                // A missing setGDPR is swallowed on its own, and null consent leaves GDPR unset.
                try {
                    AdfurikunMovieOptions.hasUserConsent?.let { hasUserConsent ->
                        builder.setGDPR(if (hasUserConsent) 1 else 0)
                    }
                } catch (ignored: NoSuchMethodError) {}
            } while(false)

            // Global test mode forces debug on; otherwise the worker's own test flag decides.
            builder.debug(if (AdfurikunSdk.isAdNetworkTestMode()) {
                true
            } else {
                mIsTestMode
            })

            // Init runs only when the SDK does not already report success, so a second worker
            // reuses an SDK that is already set up; a failed init is only logged.
            if (!TTAdSdk.isInitSuccess()) {
                TTAdSdk.init(it, builder.build(), object : TTAdSdk.InitCallback {
                    override fun fail(code: Int, msg: String?) {
                        LogUtil.debug("adfurikun", "${logTag()}: InitCallback.fail code: $code, message: $msg")
                    }

                    override fun success() {
                        LogUtil.debug("adfurikun", "${logTag()}: InitCallback.success")
                    }
                })
            }

            // The ad native is created at once, without waiting for the init callback.
            adNative = TTAdSdk.getAdManager().createAdNative(it)
        }
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        var checkOk = false
        try {
            // Both appid and ad_slot_id must pass isAdNetworkParamsValid; a null bundle, or an
            // exception while reading, gives false.
            checkOk = params?.run {
                isAdNetworkParamsValid(this.getString("appid")) &&
                        isAdNetworkParamsValid(this.getString("ad_slot_id"))
            } ?: false
        } catch (ignored : Exception) {}

        return checkOk
    }

    override fun isPrepared(): Boolean {
        // Ready means a non-blank slot id plus an ad delivered by the load listener that play has
        // not used yet.
        val isPrepared = !adSlotId.isNullOrBlank() && appOpenAd != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        super.play()
        // The ad is shown only when a loaded ad and a current activity both exist; the listener is
        // attached before showing so the show and close callbacks reach this worker.
        appOpenAd?.let {
            AdfurikunSdk.currentActivity?.let { activity ->
                mIsPlaying = true
                it.setOpenAdInteractionListener(getInteractionAdListener())
                it.showAppOpenAd(activity)
            }
        }
        // The ad is cleared whether or not it was shown, so even a play with no activity discards
        // the loaded ad.
        appOpenAd = null
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }
        // Loading needs a non-blank slot id and an ad native from initWorker; otherwise preload
        // returns without calling super.preload.
        adSlotId?.let {
            if (it.isBlank()) {
                return
            }
            adNative?.let { adNative ->
                super.preload()
                val adSlot = AdSlot.Builder().setCodeId(it).build()
                // adnwTimeout is multiplied by 1000 before it is passed; for example, 5 becomes
                // 5000.
                adNative.loadAppOpenAd(adSlot, getAppOpenAdLoadListener(), adnwTimeout * 1000)
            }
        }
    }

    companion object
}
