/*
 * Shows a Zucks banner for the mediation layer by wrapping an AdBanner in a FrameLayout that
 * serves as the native view. initWorker reads frame_id and, when there is a current activity,
 * builds the banner with a listener created on first use. preload asks the banner to load, and the
 * listener turns load results and clicks into notify calls. isPrepared needs both the banner and a
 * received ad, and destroy releases the banner, the container and the listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import net.zucks.listener.AdBannerListener
import net.zucks.view.AdBanner

internal open class BannerWorker_Zucks : BannerWorker {

    private var frameLayout: FrameLayout? = null
    private var adBanner: AdBanner? = null
    private var adBannerListener: AdBannerListener? = null
    /**
     * Set in onReceiveAd. isPrepared needs it because adBanner exists from initWorker on, long
     * before an ad arrives.
     */
    private var hasReceivedAd = false
    private val mAdNetworkKey: String
    private var frameId: String = ""

    constructor(adNetworkKey: String) {
        this.mAdNetworkKey = adNetworkKey
    }

    /**
     * Creates the listener on first use and returns the same instance afterwards; destroy drops
     * it, so a later init builds a new one.
     */
    private fun getAdBannerListener(): AdBannerListener? {
        if (adBannerListener == null) {
            adBannerListener = object : AdBannerListener() {
                override fun onBackApplication(view: AdBanner?) {
                    super.onBackApplication(view)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onBackApplication")
                    // Clicks are counted in this callback; onTapAd below only logs.
                    notifyClick()
                }

                override fun onFailure(view: AdBanner?, exception: Exception?) {
                    super.onFailure(view, exception)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onFailure")
                    // Every failure is reported as no fill, whatever the exception, both through
                    // sendLoadFail and to the load listener.
                    sendLoadFail(getAdNetworkKey(), errorMessage = "no fill")
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorMessage = "no fill"))
                }

                override fun onReceiveAd(view: AdBanner?) {
                    super.onReceiveAd(view)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onReceiveAd")
                    notifyLoadSuccess(if (isRectangle)
                        AdfurikunRectangleAdInfo(this@BannerWorker_Zucks, getAdNetworkKey(), frameId)
                    else
                        AdfurikunBannerAdInfo(this@BannerWorker_Zucks, getAdNetworkKey(), frameId))
                    // The flag is set after notifyLoadSuccess returns, so isPrepared called from
                    // inside that notification still answers false.
                    hasReceivedAd = true
                }

                override fun onTapAd(view: AdBanner?) {
                    super.onTapAd(view)
                    LogUtil.detail("adfurikun", "${logTag()}: AdBannerListener.onTapAd")
                }
            }
        }
        return adBannerListener
    }

    override fun getAdNetworkKey(): String {
        return mAdNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Zucks"
    }

    override fun destroy() {
        super.destroy()
        adBanner?.destroy()
        adBanner = null
        frameLayout?.removeAllViews()
        frameLayout = null
        adBannerListener = null
    }

    /****************************************************************
     **** Interface for AdNetworkWorker
     ***************************************************************/
    override fun getNativeAdView(): View? {
        return frameLayout
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // A missing key becomes an empty string, which the blank check treats the same as an
        // absent id.
        frameId = getAdNetworkParams()?.getString("frame_id") ?: ""
        if (frameId.isBlank()) {
            val reason = "${logTag()}: init is failed. frame_id is empty"
            LogUtil.debug_e("adfurikun", reason)
            notifyInitFailed(reason)
            return
        }

        // Without a current activity, init ends without any notice and leaves adBanner null.
        // preload then does nothing and play reports a failure.
        val activity = AdfurikunSdk.getCurrentActivity() ?: return
        adBanner = AdBanner(activity, frameId, getAdBannerListener())
        frameLayout = FrameLayout(activity).apply {
            addView(adBanner)
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            bundle != null && isAdNetworkParamsValid(bundle.getString("frame_id"))
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        val isPrepared = adBanner != null && hasReceivedAd
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        adBanner ?: let {
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            return
        }

        if (isPlayStarted()) {
            return
        }

        // No render call follows, because the banner already sits inside frameLayout; play only
        // marks the start and begins viewability checks.
        setPlayStarted(true)
        createViewableChecker()
    }

    override fun preload() {
        // A load already in progress is not restarted.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }

        // Loading needs the banner built in initWorker; with none, the call does nothing and
        // reports nothing.
        adBanner?.let {
            super.preload()
            it.load()
        }
    }

    companion object
}
