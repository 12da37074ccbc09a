/*
 * Adapts the Fyber Inneractive fullscreen ad SDK to the AdNetworkWorker lifecycle. initWorker
 * checks app_id and placement_id, applies consent and starts the SDK. preload builds a fresh ad
 * spot with a fullscreen unit controller and video content controller, then requests an ad for
 * placementId. play hooks listeners onto the spot's selected controller and shows it on the
 * current activity. Listeners are built lazily, cached in fields and dropped with the spot by
 * releaseResources on dismissal or destroy, so initWorker must run before preload, and preload
 * before play.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.fyber.inneractive.sdk.external.VideoContentListener

internal open class AdNetworkWorker_Fyber(private val adNetworkKey: String) : AdNetworkWorker() {
    override fun getAdNetworkKey(): String = adNetworkKey

    /**
     * Replaced on every preload and nulled by releaseResources; isPrepared reads its isReady flag.
     */
    private var adSpot: InneractiveAdSpot? = null
    /**
     * Added to the unit controller in preload; play registers the video listener on it, so it must
     * survive until show.
     */
    private var videoContentController: InneractiveFullscreenVideoContentController? = null
    /**
     * These four listener fields are built on first use by their getters and reset to null in
     * releaseResources, so the next play builds new ones.
     */
    private var eventsListener: InneractiveFullscreenAdEventsListener? = null
    private var requestListener: InneractiveAdSpot.RequestListener? = null
    private var rewardedListener: InneractiveFullScreenAdRewardedListener? = null
    private var videoContentListener: VideoContentListener? = null
    /**
     * Set only by initWorker from placement_id and reused by every preload request.
     */
    private var placementId: String = ""

    /**
     * Returns the cached events listener, creating it on the first call; only dismissal and
     * impression drive worker state, the other callbacks just log.
     */
    private fun getEventsListener(): InneractiveFullscreenAdEventsListener? {
        if (eventsListener == null) {
            eventsListener = object : InneractiveFullscreenAdEventsListener {
                override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: InneractiveFullscreenAdEventsListener.onAdClicked adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdDismissed(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: InneractiveFullscreenAdEventsListener.onAdDismissed adSpotId: ${adSpot?.requestedSpotId}")
                    // Close is reported before teardown; after releaseResources adSpot is null, so
                    // isPrepared returns false until the next preload.
                    notifyAdClose()
                    resetPlaying()
                    releaseResources()
                }

                override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, error: InneractiveUnitController.AdDisplayError?) {
                    LogUtil.debug("adfurikun", "${logTag()}: InneractiveFullscreenAdEventsListener.onAdEnteredErrorState adSpotId: ${adSpot?.requestedSpotId}, message: ${error?.message}")
                }

                override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: InneractiveFullscreenAdEventsListener.onAdImpression adSpotId: ${adSpot?.requestedSpotId}")
                    // The impression is what marks playback as started for the base worker.
                    notifyStartPlaying()
                }

                override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: InneractiveFullscreenAdEventsListener.onAdWillCloseInternalBrowser adSpotId: ${adSpot?.requestedSpotId}")
                }

                override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: InneractiveFullscreenAdEventsListener.onAdWillOpenExternalApp adSpotId: ${adSpot?.requestedSpotId}")
                }
            }
        }
        return eventsListener
    }

    private fun getRequestListener(): InneractiveAdSpot.RequestListener? {
        if (requestListener == null) {
            requestListener = object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot?, errorCode: InneractiveErrorCode?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RequestListener.onInneractiveFailedAdRequest adSpotId: ${adSpot?.requestedSpotId}, errorCode: ${errorCode?.name}")
                    // Reports the failure with isRetry true, then notifies the load failure;
                    // errorCode can be null, giving a null message.
                    sendLoadFail(adNetworkKey, errorMessage = errorCode?.name, isRetry = true)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = errorCode?.name))
                }

                override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RequestListener.onInneractiveSuccessfulAdRequest adSpotId: ${adSpot?.requestedSpotId}")
                    // Only signals success; readiness is later read from adSpot.isReady rather
                    // than stored here.
                    notifyPrepareSuccess()
                }
            }
        }
        return requestListener
    }

    private fun getRewardedListener(): InneractiveFullScreenAdRewardedListener? {
        if (rewardedListener == null) {
            // Empty body, so reward callbacks trigger no notification; playback completion is
            // reported through VideoContentListener.onCompleted instead.
            rewardedListener = InneractiveFullScreenAdRewardedListener {}
        }
        return rewardedListener
    }

    private fun getVideoContentListener(): VideoContentListener? {
        if (videoContentListener == null) {
            videoContentListener = object : VideoContentListener {
                override fun onCompleted() {
                    LogUtil.debug("adfurikun", "${logTag()}: VideoContentListener.onCompleted")
                    notifyFinishPlaying()
                }

                // Progress updates are ignored.
                override fun onProgress(totalDuration: Int, currentPosition: Int) {}

                override fun onPlayerError() {
                    LogUtil.debug("adfurikun", "${logTag()}: VideoContentListener.onPlayerError")
                    notifyFailedPlaying()
                }
            }
        }
        return videoContentListener
    }

    /**
     * Destroys the video controller before the spot and clears every cached listener; calling it
     * again only reassigns nulls, since both destroy calls are null-safe.
     */
    private fun releaseResources() {
        videoContentController?.destroy()
        videoContentController = null
        adSpot?.destroy()
        adSpot = null
        requestListener = null
        eventsListener = null
        videoContentListener = null
        rewardedListener = null
    }

    /**
     * Base teardown runs first, then the SDK objects are released.
     */
    override fun destroy() {
        super.destroy()
        releaseResources()
    }

    override fun getAdNetworkName(): String = "Fyber"

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * True only when the bundle exists and both app_id and placement_id pass
     * isAdNetworkParamsValid; a null bundle or any thrown exception yields false.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        try {
            return bundle?.run {
                isAdNetworkParamsValid(getString("app_id")) && isAdNetworkParamsValid(getString("placement_id"))
            } ?: false
        } catch (e: Exception) {
        }
        return false
    }

    override fun isPrepared(): Boolean {
        // A null adSpot (never preloaded, or released after dismissal) counts as not prepared.
        val prepared = this.adSpot?.isReady ?: false
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        if (prepared)
            return true
        return false
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: fyber init")
        // Without an application context it returns without calling notifyInitFailed.
        val context = AdfurikunSdk.appContext ?: return
        val appId = getAdNetworkParams()?.getString("app_id")
        val spotId = getAdNetworkParams()?.getString("placement_id")
        // Blank values such as whitespace-only strings fail here too, and the failure is reported
        // via notifyInitFailed.
        if (appId.isNullOrBlank() || spotId.isNullOrBlank()) {
            val message = "${logTag()}: init is failed. app_id or spot_id is empty"
            LogUtil.debug("adfurikun", message)
            notifyInitFailed(message)
            return
        }
        placementId = spotId
        // Consent is tri-state: a true or false value is passed to the SDK, while null clears any
        // stored consent data.
        val hasUserConsent = AdfurikunMovieOptions.hasUserConsent
        if (hasUserConsent != null) {
            InneractiveAdManager.setGdprConsent(hasUserConsent)
        } else {
            InneractiveAdManager.clearGdprConsentData()
        }
        // The initialization callback is empty, so completion is not reported from here.
        InneractiveAdManager.initialize(context, appId, OnFyberMarketplaceInitializedListener { })
    }

    override fun play() {
        super.play()
        // Nothing is shown without a current activity or a fullscreen unit controller;
        // super.play() has already run in that case and mIsPlaying stays unchanged.
        val act = AdfurikunSdk.currentActivity
        if (act != null) {
            val unitController = this.adSpot?.selectedUnitController
            if (unitController is InneractiveFullscreenUnitController) {
                unitController.setEventsListener(getEventsListener())
                // The rewarded listener is attached only for reward-type ads.
                if (isRewardType()) {
                    unitController.setRewardedListener(getRewardedListener())
                }
                // Null-safe because videoContentController is cleared after a dismissal until the
                // next preload.
                videoContentController?.setEventsListener(getVideoContentListener())
                unitController.show(act)
                // Set only after show is called on the controller.
                mIsPlaying = true
            }
        }
    }

    override fun preload() {
        // Skips overlapping loads; this method reads mIsLoading but does not set it itself.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logTag()} : preload() already loading. skip")
            return
        }
        // A new spot and controllers are created on every preload; the previous ones are destroyed
        // first.
        videoContentController?.destroy()
        // The previous controller and spot are destroyed before new ones replace them, so an
        // unplayed ad is discarded.
        adSpot?.destroy()
        adSpot = InneractiveAdSpotManager.get().createSpot()
        val controller = InneractiveFullscreenUnitController()
        videoContentController = InneractiveFullscreenVideoContentController()
        // The content controller goes into the unit controller before that controller is added to
        // the spot.
        controller.addContentController(videoContentController)
        this.adSpot?.let {
            // super.preload runs only when a spot was created.
            super.preload()
            it.addUnitController(controller)
            val request = InneractiveAdRequest(placementId)
            // The request listener is attached before requestAd so the result callback reaches it.
            it.setRequestListener(getRequestListener())
            it.requestAd(request)
        }
    }

    companion object {}
}
