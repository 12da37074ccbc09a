package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * Base for native ad workers. A library caller makes one with createWorker, inits it from the ad
 * info, preloads it, shows getNativeAdView() and plays it; it hears load, movie and click
 * callbacks through its WorkerListener while the impression and finish events go to the tracker.
 */
abstract class NativeAdWorker : AdNetworkWorkerCommon() {

    companion object {
        /** The networks with native workers, by a class of each SDK. */
        private val SDK_CLASS_NAMES = mapOf(
            "9998" to "jp.tjkapp.adfurikunsdk.moviereward.AdfurikunInHouseNativeAd",
            "AmoAd" to "com.amoad.AMoAdNativeViewManager",
            "FiveCustom" to "com.five_corp.ad.FiveAdNative",
            "Mintegral" to "com.mbridge.msdk.out.MBNativeAdvancedHandler",
            "Nend" to "net.nend.android.NendAdNativeVideoLoader"
        )

        /** Null when the key has no native network, its SDK is absent or the worker can't be made. */
        fun createWorker(adNetworkKey: String): NativeAdWorker? =
            createWorker("NativeAdWorker", SDK_CLASS_NAMES, adNetworkKey) as? NativeAdWorker
    }

    var workerListener: WorkerListener? = null
    var baseMediatorCommon: BaseMediatorCommon? = null
    var mUserAdId: String? = null
    var mRetryCount = 0

    /** The ad shows on a screen of its own rather than in the caller's layout. */
    var mIsShowing = false

    /** The caller shows a 300x250 rectangle rather than a native ad. */
    @JvmField
    var isRectangle = false

    private var movieFinished = false
    private var matrixInfo: String? = null

    /** How long a network may take to start, in seconds, as the ad info sets it. */
    val loadTimeout: Int
        get() = baseMediatorCommon?.mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: 3

    abstract fun getNativeAdView(): View?

    abstract fun changeAdSize(width: Int, height: Int)

    @JvmOverloads
    fun init(adInfoDetail: AdInfoDetail?, getInfo: GetInfo?, isRectangle: Boolean = false) {
        initCommon(adInfoDetail)
        mAdInfoDetail = adInfoDetail
        // A new BaseMediatorCommon per init, carrying only getInfo; making it also sets it as the
        // event sender's latest mediator.
        baseMediatorCommon = BaseMediatorCommon().also { it.mGetInfo = getInfo }
        // In-house impressions are counted per app.
        mUserAdId = getInfo?.appId
        this.isRectangle = isRectangle
        // initWorker runs last, after the ad info, the ad info source, mUserAdId and isRectangle
        // are set.
        initWorker()
    }

    override fun eventGetInfo(): GetInfo? = baseMediatorCommon?.mGetInfo

    override fun viewableView(): View? = getNativeAdView()

    fun isNativeAd(): Boolean = !isRectangle

    fun setRetryCount(count: Int) {
        mRetryCount = count
    }

    fun isMovieFinished(): Boolean = movieFinished

    fun setMovieFinished(finished: Boolean) {
        movieFinished = finished
    }

    /** The app the ad is matched for, as its package name. */
    fun setMatrixInfo(info: String?) {
        matrixInfo = info
    }

    /** Lays the ad out at the size the caller gives. */
    open fun setup(width: Int, height: Int) {}

    /** The caller shows the ad: the viewable checker waits for its view on screen. */
    override fun play() {
        super.play()
        // A viewable checker is made on every play, after super.play.
        createViewableChecker()
    }

    open fun pause() {}

    open fun resume() {}

    override fun preload() {
        super.preload()
        // Unlike the banner and light workers, this worker sets mIsLoading itself, after
        // super.preload; notifyLoadSuccess and notifyLoadFail clear it.
        mIsLoading = true
        createLookupId()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = eventGetInfo())
    }

    override fun destroy() {
        super.destroy()
        workerListener = null
    }

    fun notifyLoadSuccess(adInfo: AdfurikunNativeAdInfo) {
        mIsLoading = false
        // A newly loaded ad has not finished; isMovieFinished stays false until setMovieFinished
        // is called.
        movieFinished = false
        workerListener?.onLoadSuccess(adInfo)
    }

    fun notifyLoadFail(adNetworkError: AdNetworkError) {
        mIsLoading = false
        workerListener?.onLoadFail(adNetworkError)
    }

    open fun notifyMovieStart() {
        // mIsPlaying is set before the listener hears; finish and failure clear it.
        mIsPlaying = true
        workerListener?.onMovieStart()
    }

    /** isVideoFinished: the video played to its end. */
    fun notifyMovieFinish(isVideoFinished: Boolean) {
        mIsPlaying = false
        // The finish event is sent whether or not the video reached its end.
        AdfurikunEventTracker.sendVideoFinish(adNetworkKey = getAdNetworkKey(), customParams = getCustomParams(),
            getInfo = eventGetInfo(), adActionId = mImpressionLookupId)
        workerListener?.onMovieFinish(isVideoFinished)
    }

    fun notifyMovieFailed(error: AdfurikunMovieError) {
        mIsPlaying = false
        workerListener?.onMovieFailed(error)
    }

    fun notifyClick() {
        workerListener?.onClick()
    }

    /** The network shows the ad again (a replay). */
    fun notifyAdReload(isReplay: Boolean) {
        // isReplay reaches the listener as given, false included.
        workerListener?.onReload(isReplay)
    }

    /** What a native ad's caller hears, on the network's thread. */
    interface WorkerListener {
        fun onLoadSuccess(adInfo: AdfurikunNativeAdInfo)

        fun onLoadFail(adNetworkError: AdNetworkError)

        fun onMovieStart()

        fun onMovieFinish(isVideoFinished: Boolean)

        fun onMovieFailed(error: AdfurikunMovieError)

        fun onClick()

        fun onReload(isReplay: Boolean)
    }
}
