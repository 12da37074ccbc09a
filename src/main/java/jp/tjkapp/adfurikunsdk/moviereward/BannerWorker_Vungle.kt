/*
 * Loads and shows a Vungle banner or medium-rectangle ad for the mediation layer. initWorker reads
 * application_id and placement_reference_id, applies COPPA and consent settings and starts Vungle
 * initialization without waiting for it. preload then goes through postPreload, which polls every
 * 3 seconds until the SDK reports it is initialized and only then requests the ad. When the load
 * callback fires, the ready VungleBanner goes into banner, the one field that isPrepared,
 * getNativeAdView and play read and that destroy clears. play renders the stored banner once and
 * starts viewability tracking through createViewableChecker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.InitCallback
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

internal open class BannerWorker_Vungle : BannerWorker {

    /**
     * Set only in onAdLoad after a successful load and cleared in destroy; non-null means an ad is
     * ready to render.
     */
    private var banner: VungleBanner? = null
    /**
     * Built only in the onSuccess callback of this worker's own Vungle.init call, so it stays null
     * when the SDK was already initialized before initWorker ran.
     */
    private var adConfig: AdConfig? = null
    /**
     * Taken from placement_reference_id in initWorker; while it is null, postPreload ends without
     * loading or reporting anything.
     */
    private var placementReferenceId: String? = null
    private val mAdNetworkKey: String

    constructor(adNetworkKey: String) {
        this.mAdNetworkKey = adNetworkKey
    }

    /**
     * Waits for SDK initialization and for any running load, then loads one banner for the
     * placement. Success stores the banner and reports load success; failure reports the Vungle
     * error code and message.
     */
    private fun postPreload() {
        if (!Vungle.isInitialized() || mIsLoading) {
            // Retry every 3 seconds until the maximum preload time is used up
            if (retryMS * 3000L >= MAX_PRELOAD_TIME_SEC * 1000L) {
                LogUtil.detail("adfurikun", logTag() + ": Retry Time Out")
                return
            }

            ++retryMS
            // The delayed retry clears mIsLoading before re-entering, so on the next pass only the
            // initialization check can hold the load back.
            AdfurikunSdk.runOnMainThread({
                mIsLoading = false
                postPreload()
            }, 3000L)

            LogUtil.detail("adfurikun", logTag() + ": !isInitialized() Retry")
            return
        }

        val refId = placementReferenceId ?: return
        super.preload()
        mIsLoading = true
        // Rectangle workers ask for the MREC size, all others for the standard banner size.
        val size = if (isRectangle) AdConfig.AdSize.VUNGLE_MREC else AdConfig.AdSize.BANNER
        val config = BannerAdConfig(size)

        Banners.loadBanner(refId, config, object : LoadAdCallback {
            override fun onAdLoad(s: String?) {
                mIsLoading = false
                // getBanner is called only after loadBanner reports success for the same id and
                // config. Of the play callbacks, only onAdClick is forwarded, as a click notice;
                // the rest are empty or only log.
                banner = Banners.getBanner(refId, config, object : PlayAdCallback {
                    override fun onAdEnd(s: String?, completed: Boolean, isCTAClicked: Boolean) {
                    }

                    override fun onAdEnd(s: String?) {

                    }

                    override fun onAdStart(s: String?) {

                    }

                    override fun onError(s: String?, e: VungleException?) {

                    }

                    override fun onAdViewed(s: String?) {

                    }

                    override fun onAdClick(s: String?) {
                        LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdClick")
                        notifyClick()
                    }

                    override fun creativeId(s: String?) {
                        LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.creativeId, creativeId:$s")
                    }

                    override fun onAdLeftApplication(s: String?) {
                        LogUtil.debug("adfurikun", "${logTag()}: PlayAdCallback.onAdLeftApplication")
                    }

                    override fun onAdRewarded(s: String?) {
                    }
                })
                // The ad info carries this worker, its network key and the placement id, and its
                // media type is set to Image before it is reported.
                notifyLoadSuccess((if (isRectangle)
                    AdfurikunRectangleAdInfo(this@BannerWorker_Vungle, getAdNetworkKey(), refId)
                else
                    AdfurikunBannerAdInfo(this@BannerWorker_Vungle, getAdNetworkKey(), refId))
                        .apply {
                            mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Image.name
                        })

                LogUtil.debug("adfurikun", "${logTag()}: LoadAdCallback.onAdLoad placementReferenceId:$s")
            }

            override fun onError(s: String?, e: VungleException?) {
                mIsLoading = false
                LogUtil.debug_e("adfurikun", "${logTag()}: LoadAdCallback.onError placementReferenceId:$s")
                LogUtil.debug_e("adfurikun", e.toString())
                // A null exception is reported with code 0 and a null message.
                notifyLoadFail(AdNetworkError(getAdNetworkKey(), e?.exceptionCode ?: 0, e?.localizedMessage))
            }
        })
    }

    override fun getAdNetworkKey(): String {
        return mAdNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Vungle"
    }

    override fun getNativeAdView(): View? {
        return banner
    }

    /**
     * The base cleanup runs first, then the network view is released and dropped, so isPrepared
     * returns false afterwards.
     */
    override fun destroy() {
        super.destroy()
        banner?.destroyAd()
        banner = null
    }

    /****************************************************************
     **** Interface for AdNetworkWorker
     ***************************************************************/
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // Without an application context the method returns without reporting anything. The
        // missing-parameter cases below instead call notifyInitFailed.
        val context = AdfurikunSdk.getAppContext() ?: return
        val appId = getAdNetworkParams()?.getString("application_id") ?: run {
            val reason = "${logTag()}: init is failed. application_id is empty"
            LogUtil.debug("adfurikun", reason)
            notifyInitFailed(reason)
            return
        }
        placementReferenceId = getAdNetworkParams()?.getString("placement_reference_id")
        if (placementReferenceId.isNullOrBlank()) {
            val reason = "${logTag()}: init is failed. placement_id is empty"
            LogUtil.debug("adfurikun", reason)
            notifyInitFailed(reason)
            return
        }

        // Catching NoSuchMethodError lets a Vungle library that lacks these privacy methods go on
        // to initialization instead of crashing.
        try {
            // An age of 0 or below counts as unknown and leaves COPPA untouched. A known age under
            // 13 flags the user: age 12 passes true, age 13 passes false.
            AdfurikunMovieOptions.commonUserAge.let {
                if (it > 0) {
                    Vungle.updateUserCoppaStatus(it < 13)
                }
            }
            // Consent is sent only when the app has set an answer; null leaves Vungle's consent
            // state as it is.
            AdfurikunMovieOptions.hasUserConsent?.let {
                val consent = if (it) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT
                Vungle.updateConsentStatus(consent, "3.18.0")
            }
        } catch (e: NoSuchMethodError) {
        }

        // Initialization runs only while the SDK is not yet initialized; otherwise this worker
        // relies on postPreload's polling. The stored network state stays INITIALIZING until one
        // of the three callbacks resets it to NOTHING, whether init succeeded or failed.
        if (!Vungle.isInitialized()) {
            FileUtil.saveAdnwState(adfurikunAppId(), getAdNetworkKey(), FileUtil.AdnwState.INITIALIZING)
            Vungle.init(appId, context, object : InitCallback {

                override fun onSuccess() {
                    FileUtil.saveAdnwState(adfurikunAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logTag()}: InitCallback.onSuccess")
                    adConfig = AdConfig().apply {
                        setBackButtonImmediatelyEnabled(false)
                        setImmersiveMode(true)
                    }
                }

                override fun onAutoCacheAdAvailable(s: String?) {
                    FileUtil.saveAdnwState(adfurikunAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug("adfurikun", "${logTag()}: InitCallback.onAutoCacheAdAvailable")
                }

                override fun onError(vungleException: VungleException?) {
                    FileUtil.saveAdnwState(adfurikunAppId(), getAdNetworkKey(), FileUtil.AdnwState.NOTHING)
                    LogUtil.debug_e("adfurikun", "${logTag()}: InitCallback.onError, reason: ${vungleException?.localizedMessage}")
                }
            })
        }
    }

    /**
     * Both application_id and placement_reference_id must pass isAdNetworkParamsValid; a null
     * bundle or any exception while reading yields false.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            bundle != null
                    && isAdNetworkParamsValid(bundle.getString("application_id"))
                    && isAdNetworkParamsValid(bundle.getString("placement_reference_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        val isPrepared = banner != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        // Without a loaded banner, the play attempt is reported as a player failure instead of
        // being ignored.
        if (banner == null) {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }

        // The isPlayStarted check stops the same banner from being rendered twice when play is
        // called again.
        if (isPlayStarted()) {
            return
        }

        setPlayStarted(true)
        banner?.renderAd()
        createViewableChecker()
    }

    override fun preload() {
        // Each external preload starts a fresh retry budget. The internal retries call postPreload
        // directly, so the count keeps growing across them.
        retryMS = 0
        postPreload()
    }

    companion object
}
