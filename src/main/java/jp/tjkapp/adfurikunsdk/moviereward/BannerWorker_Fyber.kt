/*
 * Adapts the Fyber (Inneractive) banner SDK to the BannerWorker contract. initWorker reads app_id
 * and placement_id, applies GDPR consent, initializes the SDK and creates an ad spot with a view
 * unit controller. preload then sends a request for the stored placement on that spot, and does
 * nothing if no spot was created. The shared request listener reports load success or failure. On
 * success it also builds a FrameLayout, binds it to the selected view controller and attaches an
 * events listener, so play and getNativeAdView only have a view after a successful load while an
 * activity exists.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

/**
 * One worker per ad network key; the key is returned as-is and is used to tag every load-fail
 * report and notification.
 */
internal class BannerWorker_Fyber(
    private val adNetworkKey: String
) : BannerWorker() {

    /**
     * Created only by a successful initWorker; it stays null when the app context or either
     * parameter is missing, which makes preload a no-op and isPrepared false.
     */
    private var spot: InneractiveAdSpot? = null
    /**
     * Built lazily once by getRequestListener, reused for every preload and cleared by destroy.
     */
    private var requestListener: InneractiveAdSpot.RequestListener? = null
    private var eventsListener: InneractiveAdViewEventsListener? = null
    /**
     * Set from placement_id in initWorker and used as the spot id of every request; it stays empty
     * until then.
     */
    private var placementId: String = ""
    /**
     * Created only in the successful-request callback; play checks whether it exists.
     */
    private var nativeAdView: FrameLayout? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Fyber"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: fyber init")

        // When the application context is null, nothing happens here and no failure is reported.
        AdfurikunSdk.appContext?.let { context ->
            val appId = getAdNetworkParams()?.getString("app_id")
            val placeId = getAdNetworkParams()?.getString("placement_id")
            // Only blankness is checked here; isCheckParams additionally requires placement_id to
            // parse as an Int.
            if (!appId.isNullOrBlank() && !placeId.isNullOrBlank()) {
                placementId = placeId

                // GDPR consent proxy data
                AdfurikunMovieOptions.hasUserConsent?.let {
                    // A known consent value is forwarded, while a null one clears any consent data
                    // the SDK already holds.
                    InneractiveAdManager.setGdprConsent(it)
                } ?: InneractiveAdManager.clearGdprConsentData()

                // The spot is created right after this call without waiting for the empty
                // completion callback.
                InneractiveAdManager.initialize(context, appId) {
                    // Initialization status callback
                }

                // Create Ad Spot Unit Controller
                spot = InneractiveAdSpotManager.get().createSpot()
                spot?.addUnitController(InneractiveAdViewUnitController())
            } else {
                val msg = "${logTag()}: init is failed. app_id or placement_id is empty"
                LogUtil.debug("adfurikun", msg)
                notifyInitFailed(msg)
            }
        }
    }

    override fun preload() {
        spot?.let { currentSpot ->
            super.preload()

            // A new request object is built for each preload, always for the placement saved in
            // initWorker.
            val request = InneractiveAdRequest(placementId)

            // The listener is set before requestAd so that the result callback reaches this
            // worker.
            currentSpot.setRequestListener(getRequestListener())

            currentSpot.requestAd(request)
        }
    }

    override fun isPrepared(): Boolean {
        // The null check short-circuits before spot!! is evaluated; readiness itself comes from
        // the SDK spot.
        val isAvailable = (null != spot) && spot!!.isReady

        // adfurikun debug
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isAvailable")

        return isAvailable
    }

    override fun play() {
        // nativeAdView exists only after a successful load with an activity present, so calling
        // play before that reports PLAYER_ITEM_PLAY_FAILURE.
        nativeAdView?.let {
            // isPlayStarted() guards against starting playback twice; setPlayStarted(true) marks it started before the
            // viewable checker is created.
            if (!isPlayStarted()) {
                setPlayStarted(true)

                createViewableChecker()
            }
        } ?: run {
            // adfurikun error
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        // Any exception while reading the bundle is swallowed and treated as invalid parameters.
        try {
            if (null != bundle &&
                isAdNetworkParamsValid(bundle.getString("app_id"))
            ) {
                // placement_id must be numeric: "12345" returns true, while "abc" or a missing
                // value falls through to false.
                bundle.getString("placement_id")?.toIntOrNull()?.run {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    override fun destroy() {
        super.destroy()
        spot?.destroy()
        // Dropping the view means a later play call reports failure.
        nativeAdView = null
        requestListener = null
        eventsListener = null
    }

    override fun getNativeAdView(): View? {
        return nativeAdView
    }

    /**
     * Replaces eventsListener with a fresh object on each call and returns it. Only onAdClicked
     * forwards anything (notifyClick); every other callback just logs.
     */
    private fun createEventsListener(): InneractiveAdViewEventsListener? {
        eventsListener = object : InneractiveAdViewEventsListener {
            override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdClicked adSpotId: ${adSpot?.requestedSpotId}")
                notifyClick()
            }

            override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdCollapsed adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdEnteredErrorState(
                adSpot: InneractiveAdSpot?,
                error: InneractiveUnitController.AdDisplayError?
            ) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdEnteredErrorState adSpotId: ${adSpot?.requestedSpotId}, message: ${error?.message}")
            }

            override fun onAdExpanded(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdExpanded adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdImpression adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdResized(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdResized adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdWillCloseInternalBrowser adSpotId: ${adSpot?.requestedSpotId}")
            }

            override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                LogUtil.debug("adfurikun", "${logTag()}: InneractiveAdViewEventsListener.onAdWillOpenExternalApp adSpotId: ${adSpot?.requestedSpotId}")
            }
        }
        return eventsListener
    }

    private fun getRequestListener(): InneractiveAdSpot.RequestListener? {
        // The null check makes the listener a one-time allocation that all preload calls on this
        // worker share.
        if (null == requestListener) {
            requestListener = object : InneractiveAdSpot.RequestListener {
                override fun onInneractiveFailedAdRequest(
                    adSpot: InneractiveAdSpot?,
                    errorCode: InneractiveErrorCode?
                ) {
                    LogUtil.debug("adfurikun", "${logTag()}: RequestListener.onInneractiveFailedAdRequest adSpotId: ${adSpot?.requestedSpotId}, errorCode: ${errorCode?.name}")

                    // adfurikun sendLoadFail
                    sendLoadFail(adNetworkKey, errorMessage = errorCode?.name)

                    // adfurikun notifyLoadFail
                    notifyLoadFail(AdNetworkError(adNetworkKey, errorMessage = errorCode?.name))
                }

                override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RequestListener.onInneractiveSuccessfulAdRequest adSpotId: ${adSpot?.requestedSpotId}")

                    // !isRectangle() picks banner versus rectangle info; the media type is always reported as
                    // Image.
                    val adInfo = if (!isRectangle()) {
                        AdfurikunBannerAdInfo(this@BannerWorker_Fyber, adNetworkKey, adSpot?.requestedSpotId)
                    } else {
                        AdfurikunRectangleAdInfo(this@BannerWorker_Fyber, adNetworkKey, adSpot?.requestedSpotId)
                    }
                    adInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Image.name

                    // adfurikun notifyLoadSuccess
                    // Not set name and size to adInfo
                    notifyLoadSuccess(adInfo)

                    // With no current activity, or when the selected controller is not a view
                    // controller, load success has already been notified but no view is created,
                    // so play will later fail.
                    AdfurikunSdk.currentActivity?.let { activity ->
                        (spot?.selectedUnitController as? InneractiveAdViewUnitController)?.let { controller ->
                            createEventsListener()?.let {
                                controller.eventsListener = it
                            }
                            // A new container replaces any previous one each time a request
                            // succeeds.
                            nativeAdView = FrameLayout(activity)
                            // Bind the ad view to its controller
                            controller.bindView(nativeAdView!!)
                        }
                    }
                }
            }
        }
        return requestListener
    }

    companion object
}
