/*
 * Connects the Vungle SDK to the AdNetworkWorker base class. It checks the bundle parameters,
 * initializes Vungle once with the application id and keeps the placement reference id, then loads
 * and plays ads for that placement. Every Vungle callback is passed on to the base notify methods
 * only when its placement id equals the stored one. While the SDK is not yet initialized,
 * preloading retries every 3 seconds until the retry budget derived from timeoutSeconds() runs
 * out. Calls must come in the order initWorker, then preload, then play, because only initWorker
 * sets the placement id and the ad config.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.vungle.warren.AdConfig
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

open class AdNetworkWorker_Vungle(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only in initWorker. While it is null, preload and play do nothing and isPrepared returns
     * false.
     */
    private var placementReferenceId: String? = null
    /**
     * Created only in the init onSuccess callback. If Vungle was already initialized when
     * initWorker ran, no init call is made and this stays null, so loadAd and playAd receive null
     * and the mute settings in play are skipped.
     */
    private var adConfig: AdConfig? = null

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun isCheckParams(adNetworkParams: Bundle?): Boolean {
        return try {
            // Returns true only for a non-null bundle in which both application_id and
            // placement_reference_id pass isAdNetworkParamsValid. Any exception while reading the
            // bundle yields false.
            !(adNetworkParams == null || !isAdNetworkParamsValid(adNetworkParams.getString("application_id")) || !isAdNetworkParamsValid(adNetworkParams.getString("placement_reference_id")))
        } catch (e: Exception) {
            false
        }
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()} : Vungle init")
        val context = AdfurikunSdk.getAppContext()

        // With no app context the method returns without notifying any failure.
        context?.let { c ->
            val vungleParam = getAdNetworkParams()
            val applicationId = vungleParam?.getString("application_id")
            applicationId?.let {
                placementReferenceId = getAdNetworkParams()?.getString("placement_reference_id")

                // Covers both a missing and a blank placement id. The return leaves initWorker, so
                // the SDK is never initialized for this worker.
                if (placementReferenceId.isNullOrBlank()) {
                    val msg = "${logTag()}: init is failed. placement_id is empty"
                    LogUtil.debug("adfurikun", msg)
                    notifyInitFailed(msg)
                    return
                }

                // The privacy calls are wrapped so that a Vungle SDK without these methods
                // (NoSuchMethodError) does not stop initialization.
                try {
                    val commonUserAge = AdfurikunMovieOptions.commonUserAge
                    // An age of 0 or below counts as unknown and leaves the COPPA status alone.
                    // Otherwise age 12 sends true and age 13 sends false.
                    if (commonUserAge > 0) {
                        Vungle.updateUserCoppaStatus(commonUserAge < 13)
                    }
                    // Consent is sent only when the option has been set; null leaves the Vungle
                    // consent state untouched.
                    AdfurikunMovieOptions.hasUserConsent?.let {
                        Vungle.updateConsentStatus(
                            if (it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
                            "3.18.0"
                        )
                    }
                } catch (e: NoSuchMethodError) {
                    // ignore
                }

                // Init runs only once per process. The saved state is INITIALIZING while init is
                // pending, and every init callback returns it to NOTHING.
                if (!Vungle.isInitialized()) {
                    FileUtil.saveAdnwState(appId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)

                    Vungle.init(it, c, object : InitCallback {
                        override fun onSuccess() {
                            FileUtil.saveAdnwState(appId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug("adfurikun", "${logTag()}: InitCallback.onSuccess")

                            adConfig = AdConfig().apply {
                                setBackButtonImmediatelyEnabled(false)
                                setImmersiveMode(true)
                            }
                        }

                        override fun onError(throwable: VungleException?) {
                            FileUtil.saveAdnwState(appId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug_e("adfurikun", "${logTag()}: InitCallback.onError, reason: ${throwable?.localizedMessage}")
                        }

                        override fun onAutoCacheAdAvailable(placementId: String?) {
                            FileUtil.saveAdnwState(appId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                            LogUtil.debug("adfurikun", "${logTag()}: InitCallback.onAutoCacheAdAvailable")
                        }
                    })
                }
            } ?: let {
                // Reached only when application_id is null, because the let block above always
                // ends in a non-null Unit.
                val msg = "${logTag()}: init is failed. application_id is empty"
                LogUtil.debug("adfurikun", msg)
                notifyInitFailed(msg)
            }
        }
    }

    override fun preload() {
        // Each external preload starts with a fresh retry budget. Internal retries go through
        // preloadInternal so the count keeps growing.
        setRetryCount(0)

        preloadInternal()
    }

    private fun preloadInternal() {
        // retryPreload clears this flag before calling back in, so a scheduled retry is not
        // skipped here.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logTag()} : preload() already loading. skip")
            return
        }

        if (Vungle.isInitialized()) {
            placementReferenceId?.let {
                // The base preload runs only when a load is really about to start, not on the
                // retry path.
                super.preload()

                Vungle.loadAd(it, adConfig, object : LoadAdCallback {
                    override fun onAdLoad(placementId: String?) {
                        LogUtil.debug("adfurikun", "${logTag()}: LoadAdCallback.onAdLoad placementReferenceId:$placementId")

                        // Loads for other placements are ignored, as are all loads while the
                        // stored id is blank.
                        if (!placementReferenceId.isNullOrBlank() && placementReferenceId == placementId) {
                            notifyPrepareSuccess()
                        }
                    }

                    override fun onError(placementId: String?, throwable: VungleException?) {
                        LogUtil.debug_e("adfurikun", "${logTag()}: LoadAdCallback.onError placementReferenceId:$placementId")
                        LogUtil.debug_e("adfurikun", "${throwable}")

                        if (!placementReferenceId.isNullOrBlank() && placementReferenceId == placementId) {
                            // A missing exception is reported with code 0 and a null message.
                            notifyLoadFail(AdNetworkError(getAdNetworkKey(), throwable?.exceptionCode ?: 0, throwable?.localizedMessage))
                            sendLoadFail(getAdNetworkKey(), throwable?.exceptionCode ?: 0, throwable?.localizedMessage, true)
                        }
                    }
                })
            }
        } else {
            // Retry every 3 seconds until the SDK is initialized or the retry time runs out
            if (retryCount() * 3000L < timeoutSeconds() * 1000L) {
                // Example: with timeoutSeconds() of 10, retries are scheduled at counts 0 to 3 (0
                // to 9000 ms, all below 10000). At count 4, 12000 ms is not below the limit, so
                // the method logs a timeout after four retries.
                setRetryCount(retryCount() + 1)
                // The retry runs on the main thread 3000 ms later.
                AdfurikunSdk.runOnMainThread({ retryPreload(this@AdNetworkWorker_Vungle) }, 3000)
                LogUtil.detail("adfurikun", "${logTag()}: !isInitialized() Retry")
            } else {
                LogUtil.detail("adfurikun", "${logTag()}: Retry Time Out")
            }
        }
    }

    private fun retryPreload(vungleWorker: AdNetworkWorker_Vungle) {
        vungleWorker.mIsLoading = false

        vungleWorker.preloadInternal()
    }

    override fun play() {
        super.play()

        placementReferenceId?.let {
            // ENABLE unmutes and DISABLE mutes. Any other status leaves the config as it is.
            val soundStatus = AdfurikunMovieOptions.soundStatus
            if (soundStatus == AdfurikunSdk.Sound.ENABLE) {
                adConfig?.setMuted(false)
            } else if (AdfurikunMovieOptions.soundStatus == AdfurikunSdk.Sound.DISABLE) {
                adConfig?.setMuted(true)
            }

            // Set before playAd so the worker already counts as playing while Vungle is starting.
            mIsPlaying = true

            Vungle.playAd(it, adConfig, object : PlayAdCallback {
                override fun onAdStart(placementId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdStart")

                    if (!placementReferenceId.isNullOrBlank() && placementReferenceId == placementId) {
                        notifyStartPlaying()
                    }
                }

                override fun onAdRewarded(placementId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdRewarded")

                    if (!placementReferenceId.isNullOrBlank() && placementReferenceId == placementId) {
                        // A rewarded ad reports completion here rather than at onAdEnd.
                        notifyFinishPlaying()
                    }
                }

                override fun onAdLeftApplication(placementId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdLeftApplication")
                }

                override fun onAdEnd(placementId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdEnd")

                    if (!placementReferenceId.isNullOrBlank() && placementReferenceId == placementId) {
                        // A fullscreen ad also reports finish when it ends, so finish does not
                        // depend on onAdRewarded arriving.
                        if (isFullscreenAd()) {
                            notifyFinishPlaying()
                        }

                        // Close and reset of the playing state happen only in this single-argument
                        // onAdEnd. The three-argument overload below only logs.
                        notifyAdClose()
                        resetPlaying()
                    }
                }

                override fun onAdEnd(placementId: String?, completed: Boolean, isCTAClicked: Boolean) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdEnd, completed:$completed, isCTAClicked:$isCTAClicked")
                }

                override fun onAdClick(placementId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdClick")
                }

                override fun onAdViewed(placementId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdViewed")
                }

                override fun onError(placementId: String?, throwable: VungleException?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onError, reason: ${throwable?.localizedMessage}")

                    if (!placementReferenceId.isNullOrBlank() && placementReferenceId == placementId) {
                        // Only failures for the stored placement are reported.
                        notifyFailedPlaying()
                    }
                }

                override fun creativeId(creativeId: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.creativeId, creativeId:$creativeId")
                }
            })
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        placementReferenceId?.let {
            // Both a completed SDK init and a cached ad for the placement are needed, and Vungle
            // is asked fresh on each call.
            val prepared = Vungle.isInitialized() && Vungle.canPlayAd(it)
            LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
            return prepared
        }

        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: false")
        return false
    }

    companion object
}
