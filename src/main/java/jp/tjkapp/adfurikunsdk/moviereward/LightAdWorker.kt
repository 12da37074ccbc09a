package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

/**
 * Base for light ad workers: native or rectangle ads a caller shows through the ad info it gets.
 * A caller makes one with createWorker, inits and preloads it; it hears load, start, finish,
 * replay and click callbacks through its WorkerListener.
 */
abstract class LightAdWorker : AdNetworkWorkerCommon() {

    companion object {
        /** Null when the key has no light network, its SDK is absent or the worker can't be made. */
        fun createWorker(adNetworkKey: String): LightAdWorker? =
            createWorker("LightAdWorker", mapOf("FiveCustom" to "com.five_corp.ad.FiveAdNative"), adNetworkKey) as? LightAdWorker
    }

    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    var retryCount = 0

    /** The caller shows a 300x250 rectangle rather than a native ad. */
    @JvmField
    var isRectangle = false

    private var started = false
    private var packageName: String? = null

    /** How long the network's SDK may take to start, in seconds, as the ad info sets it. */
    val retryTimeout: Int
        get() = mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: 3

    abstract fun getAdView(): View?

    abstract fun changeAdSize(width: Int, height: Int)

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

    override fun viewableView(): View? = getAdView()

    fun isNativeAd(): Boolean = !isRectangle

    fun hasStarted(): Boolean = started

    /** The app the ad is shown in, as its package name. */
    fun setPackageName(name: String?) {
        packageName = name
    }

    open fun pause() {}

    open fun resume() {}

    override fun preload() {
        super.preload()
        // Each preload starts unstarted, so hasStarted reports only on the ad being loaded now.
        started = false
        createLookupId()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = mGetInfo)
    }

    override fun destroy() {
        super.destroy()
        // Clears only the listener; hasStarted keeps its value until the next preload.
        workerListener = null
    }

    fun notifyLoadSuccess(adInfo: AdfurikunNativeAdInfo) {
        // Loading ends before the listener hears, so a listener that reloads finds mIsLoading
        // already false.
        mIsLoading = false
        workerListener?.onLoadSuccess(adInfo)
    }

    fun notifyLoadFail(adNetworkError: AdNetworkError) {
        mIsLoading = false
        workerListener?.onLoadFail(adNetworkError)
    }

    fun notifyStart() {
        started = true
        workerListener?.onStart()
    }

    fun notifyClick() {
        workerListener?.onClick()
    }

    /** The ad played again. */
    fun setReplay(isReplay: Boolean) {
        // false is ignored; only a replay reaches the listener.
        if (isReplay) workerListener?.onReplay()
    }

    /** The ad was watched to its end. */
    fun setViewThrough(isViewThrough: Boolean) {
        if (isViewThrough) {
            // The finish event goes out before the listener hears, tied to the impression's lookup
            // id.
            AdfurikunEventTracker.sendVideoFinish(adNetworkKey = getAdNetworkKey(), customParams = getCustomParams(),
                getInfo = mGetInfo, adActionId = mImpressionLookupId)
            workerListener?.onFinish()
        }
    }

    /** What a light ad's caller hears, on the network's thread. */
    interface WorkerListener {
        fun onLoadSuccess(adInfo: AdfurikunNativeAdInfo)

        fun onLoadFail(adNetworkError: AdNetworkError)

        fun onStart()

        fun onFinish()

        fun onReplay()

        fun onClick()
    }
}
