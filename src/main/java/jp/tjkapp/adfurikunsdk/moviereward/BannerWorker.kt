package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * Base for banner and rectangle workers. A library caller makes one with createWorker, inits it
 * from the ad info (a banner, or a 300x250 rectangle), preloads it, adds getNativeAdView() to its
 * screen and plays it; the viewable checker then sends the impression once the view shows.
 */
abstract class BannerWorker : AdNetworkWorkerCommon() {

    companion object {
        /** How long a banner may wait for its network's SDK to start, in seconds. */
        const val MAX_PRELOAD_TIME_SEC = 30

        /** The networks with banner workers; their keys are those of AdNetworkWorker's table. */
        private val SDK_CLASS_NAMES = mapOf(
            "AdColony" to "com.adcolony.sdk.AdColonyAdView",
            "Fyber" to "com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController",
            "IronSource" to "com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout",
            "Mintegral" to "com.mbridge.msdk.out.MBBannerView",
            "Nend" to "net.nend.android.NendAdView",
            "Vungle" to "com.vungle.warren.VungleBanner",
            "Zucks" to "net.zucks.view.AdBanner"
        )

        /** Null when the key has no banner network, its SDK is absent or the worker can't be made. */
        fun createWorker(adNetworkKey: String): BannerWorker? =
            createWorker("BannerWorker", SDK_CLASS_NAMES, adNetworkKey) as? BannerWorker
    }

    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    var retryMS = 0

    /** The caller shows a 300x250 rectangle rather than a banner. */
    @JvmField
    var isRectangle = false

    private var playStarted = false

    abstract fun getNativeAdView(): View?

    @JvmOverloads
    fun init(adInfoDetail: AdInfoDetail?, getInfo: GetInfo?, isRectangle: Boolean = false) {
        // initWorker runs last, after the ad info, the ad info source and isRectangle are set, so
        // the subclass sees them all.
        initCommon(adInfoDetail)
        mAdInfoDetail = adInfoDetail
        mGetInfo = getInfo
        this.isRectangle = isRectangle
        initWorker()
    }

    override fun eventGetInfo(): GetInfo? = mGetInfo

    override fun viewableView(): View? = getNativeAdView()

    fun isRectangle(): Boolean = isRectangle

    fun adfurikunAppId(): String? = mGetInfo?.appId

    fun isPlayStarted(): Boolean = playStarted

    fun setPlayStarted(started: Boolean) {
        playStarted = started
    }

    open fun pause() {}

    open fun resume() {}

    override fun preload() {
        super.preload()
        // A new lookup id on every preload, made before the lookup event is sent.
        createLookupId()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = mGetInfo)
    }

    override fun destroy() {
        super.destroy()
        // After destroy the notify methods reach no listener, and isPlayStarted reads false until
        // set again.
        playStarted = false
        workerListener = null
    }

    fun notifyLoadSuccess(adInfo: AdfurikunNativeAdInfo) {
        // Loading ends before the listener hears, so a listener that starts the next load finds
        // mIsLoading already false.
        mIsLoading = false
        workerListener?.onLoadSuccess(adInfo)
    }

    fun notifyLoadFail(adNetworkError: AdNetworkError) {
        // A failed load also ends loading first, so the worker can be preloaded again from the
        // callback.
        mIsLoading = false
        workerListener?.onLoadFail(adNetworkError)
    }

    fun notifyClick() {
        workerListener?.onClick()
    }

    fun notifyMovieFailed(error: AdfurikunMovieError) {
        workerListener?.onFailed(error)
    }

    /** What a banner's caller hears, on the network's thread. */
    interface WorkerListener {
        fun onLoadSuccess(adInfo: AdfurikunNativeAdInfo)

        fun onLoadFail(adNetworkError: AdNetworkError)

        fun onClick()

        fun onFailed(error: AdfurikunMovieError)
    }
}
