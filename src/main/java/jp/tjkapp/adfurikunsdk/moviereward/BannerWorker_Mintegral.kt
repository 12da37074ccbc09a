/*
 * Wraps a Mintegral MBBannerView so the shared BannerWorker flow can load and show it as a banner
 * or rectangle. initWorker validates the keys, optionally sets consent and starts the SDK, then
 * builds and sizes the view and attaches the single cached listener. preload asks that view to
 * load. The listener's success callback stores the ad info that isPrepared needs, and its failure
 * callback reports the error upward. play starts viewable checking once a view exists, and destroy
 * releases the view and drops the shared state.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * Banner worker that shows a Mintegral banner or, when isRectangle() is true, a 300x250 rectangle through
 * MBBannerView.
 */
open class BannerWorker_Mintegral : BannerWorker {

    /**
     * Set only by initWorker once all four keys are non-blank. While it is null, preload only logs
     * and play reports a play failure.
     */
    private var bannerView: MBBannerView? = null

    /**
     * Set by onLoadSuccessed and cleared by destroy. Together with bannerView it decides
     * isPrepared.
     */
    private var nativeAdInfo: AdfurikunNativeAdInfo? = null

    /**
     * Built once by createAdListener so repeated calls hand the view the same listener. Cleared by
     * destroy.
     */
    private var adListener: BannerAdListener? = null

    private val adNetworkKey: String

    constructor(adNetworkKey: String) : super() {
        this.adNetworkKey = adNetworkKey
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        try {
            if (params != null) {
                // All four keys must pass. A null bundle, any failing key or a thrown exception
                // returns false.
                return isAdNetworkParamsValid(params.getString("app_key")) &&
                        isAdNetworkParamsValid(params.getString("app_id")) &&
                        isAdNetworkParamsValid(params.getString("placement_id")) &&
                        isAdNetworkParamsValid(params.getString("unit_id"))
            }
        } catch (e: Exception) {
            // nop
        }
        return false
    }

    // ------------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------------

    override fun destroy() {
        super.destroy()

        // The view is released before its reference is dropped, so a later preload or play sees
        // null and takes the not-initialised path.
        bannerView?.release()
        bannerView = null
        nativeAdInfo = null

        adListener = null
    }

    override fun play() {
        // Only the view has to exist here, not a loaded ad. Readiness is judged separately by
        // isPrepared.
        if (bannerView != null) {
            // isPlayStarted() guards against repeating setPlayStarted(true) and starting a second viewable checker when
            // play() is called more than once.
            if (!isPlayStarted()) {
                setPlayStarted(true)
                createViewableChecker()
            }
        } else {
            // 再生失敗
            notifyMovieFailed(
                AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE)
            )
        }
    }

    override fun preload() {
        // Returns early when a load is already marked in progress, so the view is not asked to
        // load twice.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }

        // The local copy lets the null check and the load use the same view, even if destroy
        // clears the field in between.
        val bannerView = bannerView
        if (bannerView != null) {
            // The base preload runs before load(), so its bookkeeping is in place before any load
            // callback can arrive.
            super.preload()
            bannerView.load()
        } else {
            LogUtil.debug("adfurikun", "${logTag()}: preload - zone_id is null. can not init")
        }
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // With no application context nothing happens at all: no view is built and no init failure
        // is reported.
        AdfurikunSdk.appContext?.let { context ->
            val appKey = getAdNetworkParams()?.getString("app_key") ?: ""
            val appId = getAdNetworkParams()?.getString("app_id") ?: ""
            if (!appKey.isBlank() && !appId.isBlank()) {
                val placementId = getAdNetworkParams()?.getString("placement_id") ?: ""
                val unitId = getAdNetworkParams()?.getString("unit_id") ?: ""
                if (!placementId.isBlank() && !unitId.isBlank()) {
                    val sdk = MBridgeSDKFactory.getMBridgeSDK()
                    val map = sdk.getMBConfigurationMap(appId, appKey)
                    if (map != null) {
                        // Consent is sent only when the option has been set. A null value leaves
                        // the SDK's consent untouched.
                        val hasUserConsent = AdfurikunMovieOptions.hasUserConsent
                        if (hasUserConsent != null) {
                            sdk.setConsentStatus(context, if (hasUserConsent) 1 else 0)
                        }

                        // The SDK init result is only logged. The banner view below is built
                        // whether or not the configuration map was null.
                        sdk.init(map, context, object : SDKInitStatusListener {
                            override fun onInitSuccess() {
                                LogUtil.debug("adfurikun", "${logTag()}: SDKInitStatusListener.onInitSuccess")
                            }

                            override fun onInitFail(message: String?) {
                                LogUtil.debug("adfurikun", "${logTag()}: SDKInitStatusListener.onInitFail message: $message")
                            }
                        })
                    }

                    // size type 2 for rectangle, 4 for banner
                    val bannerSize = BannerSize(
                        if (isRectangle()) {
                            // Size type is chosen from isRectangle(): 2 for rectangle, 4 for banner,
                            // matching the layout sizes set below.
                            2
                        } else {
                            4
                        },
                        0,
                        0
                    )
                    val bannerView = MBBannerView(context)
                    bannerView.init(bannerSize, placementId, unitId)
                    bannerView.setBannerAdListener(createAdListener())
                    // The sizes are given in dp and converted to px: 300x250 for a rectangle,
                    // 320x50 for a banner.
                    val width = Util.convertDpToPx(context, if (isRectangle()) 300 else 320)
                    val height = Util.convertDpToPx(context, if (isRectangle()) 250 else 50)
                    bannerView.layoutParams = ViewGroup.LayoutParams(width, height)

                    // Assigned last, so the field only ever holds a view that is fully initialised
                    // and has its listener.
                    this.bannerView = bannerView
                } else {
                    val log = "${logTag()}: init is failed. placement_id is empty or unit_id is empty"
                    LogUtil.debug("adfurikun", log)
                    notifyInitFailed(log)
                }
            } else {
                val log = "${logTag()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.debug("adfurikun", log)
                notifyInitFailed(log)
            }
        }
    }

    override fun isPrepared(): Boolean {
        // True only after a successful load callback has stored ad info on a view that still
        // exists.
        val prepared = bannerView != null && nativeAdInfo != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun getNativeAdView(): View? {
        return bannerView
    }

    private fun createAdListener(): BannerAdListener? {
        if (adListener == null) {
            adListener = object : BannerAdListener {
                override fun closeFullScreen(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.closeFullScreen placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                }

                override fun onClick(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.onClick placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                    notifyClick()
                }

                override fun onCloseBanner(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.onCloseBanner placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                }

                override fun onLeaveApp(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.onLeaveApp placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                }

                override fun onLoadFailed(bridgeIds: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.onLoadFailed placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}, message: $message")
                    // The failure is both sent and passed to the load-fail notification, each
                    // carrying the SDK's message.
                    sendLoadFail(getAdNetworkKey(), errorMessage = message)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorMessage = message))
                }

                override fun onLoadSuccessed(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.onLoadSuccessed placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                    // When bridgeIds is null nothing is reported and nativeAdInfo stays null, so
                    // isPrepared remains false.
                    if (bridgeIds != null) {
                        val info = if (isRectangle()) {
                            AdfurikunRectangleAdInfo(this@BannerWorker_Mintegral, getAdNetworkKey(), bridgeIds.placementId)
                        } else {
                            AdfurikunBannerAdInfo(this@BannerWorker_Mintegral, getAdNetworkKey(), bridgeIds.placementId)
                        }
                        // The placement id from the callback becomes the info's identifier. The
                        // info is stored just after the success notification.
                        notifyLoadSuccess(info)
                        nativeAdInfo = info
                    }
                }

                override fun onLogImpression(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.onLogImpression placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                }

                override fun showFullScreen(bridgeIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: BannerAdListener.showFullScreen placementId: ${bridgeIds?.placementId}, unitId: ${bridgeIds?.unitId}")
                }
            }
        }
        return adListener
    }

    companion object
}
