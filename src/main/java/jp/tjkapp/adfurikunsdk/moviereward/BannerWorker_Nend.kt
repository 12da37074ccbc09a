/*
 * Wraps a nend NendAdView for the shared BannerWorker flow, as a 320x50 banner or a 300x250
 * rectangle. initWorker builds the view from api_key and adspot_id and attaches one cached
 * information listener. preload calls loadAd, which resets mIsLoading and asks the view to load.
 * onReceiveAd reports success and sets mIsLoading back to true, and isPrepared reads that flag.
 * pause and resume are forwarded to the view, and destroy drops its reference.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import net.nend.android.NendAdInformationListener
import net.nend.android.NendAdView

open class BannerWorker_Nend : BannerWorker {

    /**
     * Created by initWorker. While it is null, play reports a play failure and loadAd's load call
     * does nothing.
     */
    private var adView: NendAdView? = null

    private val adNetworkKey: String

    constructor(adNetworkKey: String) : super() {
        this.adNetworkKey = adNetworkKey
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isCheckParams(params: Bundle?): Boolean {
        try {
            if (params != null &&
                isAdNetworkParamsValid(params.getString("api_key")) &&
                params.getString("adspot_id")?.toIntOrNull() != null
            ) {
                return true
            }
        } catch (e: Exception) {
            // nop
        }
        return false
    }

    // ------------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------------

    override fun pause() {
        super.pause()
        // Lifecycle calls are forwarded to the view only when it exists.
        adView?.pause()

        LogUtil.detail("adfurikun", "${logTag()}: pause")
    }

    override fun resume() {
        super.resume()
        adView?.resume()

        LogUtil.detail("adfurikun", "${logTag()}: resume")
    }

    override fun destroy() {
        super.destroy()

        // Only the reference is cleared here. No call is made on the view itself.
        if (adView != null) {
            adView = null
        }
    }

    override fun play() {
        if (adView != null) {
            // isPlayStarted() keeps a repeated play() from starting another viewable checker.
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
        loadAd()
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        AdfurikunSdk.appContext?.let { context ->
            val apiKey = getAdNetworkParams()?.getString("api_key")
            val spotId = getAdNetworkParams()?.getString("adspot_id")

            if (!apiKey.isNullOrBlank() && !spotId.isNullOrBlank()) {
                // The spot id string is turned into an Int with Integer.parseInt before it reaches
                // the view constructor.
                val adView = NendAdView(context, Integer.parseInt(spotId), apiKey)
                this.adView = adView

                // Same dp sizes as the layout: 300x250 for a rectangle, 320x50 for a banner.
                val width = Util.convertDpToPx(context, if (isRectangle()) 300 else 320)
                val height = Util.convertDpToPx(context, if (isRectangle()) 250 else 50)
                adView.layoutParams = ViewGroup.LayoutParams(width, height)

                // The listener is set after the layout params. createInformationListener returns
                // the same instance on every call.
                adView.setListener(createInformationListener())
            } else {
                val log = "${logTag()}: init is failed. api_key or spot_id is empty"
                LogUtil.debug("adfurikun", log)
                notifyInitFailed(log)
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Here mIsLoading is true only after onReceiveAd, so it marks a received ad and not a
        // load in progress.
        val prepared = adView != null && mIsLoading
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun getNativeAdView(): View? {
        return adView
    }

    private fun createInformationListener(): NendAdInformationListener? {
        // The field is declared further down. Its first use builds the listener, and later calls
        // return the same object.
        if (informationListener == null) {
            informationListener = object : NendAdInformationListener {
                override fun onReceiveAd(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${logTag()}: NendAdInformationListener.onReceiveAd")
                    // Note the branch order: !isRectangle() selects banner info here, while the other workers
                    // select rectangle info on isRectangle().
                    val info = if (!isRectangle()) {
                        AdfurikunBannerAdInfo(this@BannerWorker_Nend, getAdNetworkKey(), "")
                    } else {
                        AdfurikunRectangleAdInfo(this@BannerWorker_Nend, getAdNetworkKey(), "")
                    }
                    // Every received ad is marked as the Image media type.
                    info.setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Image.name)
                    notifyLoadSuccess(info)
                    // Setting mIsLoading after notifyLoadSuccess means isPrepared returns false
                    // while that notification runs.
                    mIsLoading = true
                }

                override fun onFailedToReceiveAd(nendAdView: NendAdView) {
                    val nendError = nendAdView.nendError
                    // The error comes from the view itself, and its message is used for both the
                    // sent failure and the notification.
                    sendLoadFail(getAdNetworkKey(), errorMessage = nendError.message)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), errorMessage = nendError.message))
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: NendAdInformationListener.onFailedToReceiveAd errorMessage=${nendError.message}"
                    )
                }

                override fun onClick(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${logTag()}: NendAdInformationListener.onClick")
                    notifyClick()
                }

                override fun onDismissScreen(nendAdView: NendAdView) {
                    LogUtil.debug("adfurikun", "${logTag()}: NendAdInformationListener.onDismissScreen")
                }

                override fun onInformationButtonClick(nendAdView: NendAdView) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: NendAdInformationListener.onInformationButtonClick"
                    )
                }

            }
        }
        return informationListener
    }

    private var informationListener: NendAdInformationListener? = null

    private fun loadAd() {
        // With no current activity nothing happens: the base preload is skipped, mIsLoading is
        // unchanged and no load starts.
        val activity = AdfurikunSdk.getCurrentActivity()
        if (activity != null) {
            super.preload()
            // mIsLoading is reset before the load, so isPrepared stays false until the next
            // onReceiveAd.
            mIsLoading = false
            adView?.loadAd()
        }
    }

    companion object
}
