package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

/**
 * Base for rewarded-video workers. createWorker makes one for a network key; the front end inits
 * it from the ad info, preloads and plays it, and hears the notify methods through its
 * WorkerListener while the event tracker gets the matching events.
 */
abstract class AdNetworkWorker : AdNetworkWorkerCommon() {

    companion object {
        /** Null when the key is unknown, the network's SDK is absent or the worker can't be made. */
        fun createWorker(adNetworkKey: String): AdNetworkWorker? =
            createWorker("AdNetworkWorker", SDK_CLASS_NAMES, adNetworkKey) as? AdNetworkWorker

        /**
         * The network a key stands for, as the worker classes of every family are named; "" for
         * an unknown key.
         */
        fun convertAdNetworkKeyToName(adNetworkKey: String): String {
            // 9998 maps to itself, so the in-house worker class ends in _9998. 7009 has no SDK
            // class below, so this family makes no worker for it. An unknown key gives "", which
            // finds no SDK class either.
            return when (adNetworkKey) {
                "9998" -> IN_HOUSE
                "6009" -> "Nend"
                "6120" -> "Mintegral"
                "7001" -> "AdColony"
                "7002" -> "AmoAd"
                "7003" -> "Fyber"
                "7004" -> "IronSource"
                "7005" -> "Maio"
                "7006" -> "Tapjoy"
                "7007" -> "Vungle"
                "7008" -> "Zucks"
                "7009" -> "FiveCustom"
                else -> ""
            }
        }

        private const val IN_HOUSE = "9998"
        /**
         * Used when the ad info gives no adnw_timeout.
         */
        private const val DEFAULT_TIMEOUT_SECONDS = 3

        /** A class of each network's SDK, whose presence isEnable checks. */
        private val SDK_CLASS_NAMES = mapOf(
            IN_HOUSE to "jp.tjkapp.adfurikunsdk.moviereward.AdfurikunRewardAd",
            "Nend" to "net.nend.android.NendAdRewardedVideo",
            "Mintegral" to "com.mbridge.msdk.out.MBRewardVideoHandler",
            "AdColony" to "com.adcolony.sdk.AdColony",
            "AmoAd" to "com.amoad.AMoAdInterstitialVideo",
            "Fyber" to "com.fyber.inneractive.sdk.external.InneractiveAdManager",
            "IronSource" to "com.ironsource.mediationsdk.IronSource",
            "Maio" to "jp.obvanex.sdk.android.MaioAds",
            "Tapjoy" to "com.tapjoy.Tapjoy",
            "Vungle" to "com.vungle.warren.Vungle",
            "Zucks" to "net.zucks.sdk.rewardedad.ZucksRewardedAd"
        )
    }

    var workerListener: WorkerListener? = null
    var mUserAdId: String? = null
    /** The front end's ad is an interstitial rather than a rewarded video. */
    @JvmField
    var isInterstitial = false

    private var baseMediator: BaseMediatorCommon? = null
    private var lookupStartTime = 0L
    private var mRetryCount = 0
    private var adEventNotified = false
    /** The load whose ad_ready and ad_fill went out: the worker's report and the front end's timeout check may both find it ready. */
    private var readyLoadId: String? = null

    /** Runs last so the subclass sees its parameters, the mediator and the user's id set. */
    fun init(adInfoDetail: AdInfoDetail?, baseMediatorCommon: BaseMediatorCommon?) {
        initCommon(adInfoDetail)
        mAdInfoDetail = adInfoDetail
        baseMediator = baseMediatorCommon
        // In-house impressions are counted per app.
        mUserAdId = baseMediatorCommon?.mGetInfo?.appId
        // False when there is no mediator or GetInfo, so the worker then counts as a rewarded
        // video.
        isInterstitial = baseMediatorCommon?.mGetInfo?.let { it.adType != AdfurikunMovieReward.AD_TYPE } ?: false
        initWorker()
    }

    fun baseMediatorCommon(): BaseMediatorCommon? = baseMediator

    fun isInterstitial(): Boolean = isInterstitial

    fun isRewardType(): Boolean = !isInterstitial

    /** A rewarded video can't be cancelled before its end; an interstitial can be skipped. */
    fun isNotCancellable(): Boolean = isRewardType()

    fun isSkipAllowed(): Boolean = isInterstitial

    /** A full-screen interstitial, as some networks call it beside their rewarded ads. */
    fun isFullscreenAd(): Boolean = isInterstitial

    /** The app's id, whose network states the workers save. */
    fun appId(): String? = baseMediator?.mGetInfo?.appId

    fun retryCount(): Int = mRetryCount

    fun setRetryCount(count: Int) {
        mRetryCount = count
    }

    /** How long a network may take to load, in seconds, as the ad info sets it. */
    fun timeoutSeconds(): Int = baseMediator?.mGetInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: DEFAULT_TIMEOUT_SECONDS

    /** Whether this play's start was already reported, for networks that may report it twice. */
    fun isAdEventNotified(): Boolean = adEventNotified

    fun setAdEventNotified(notified: Boolean) {
        adEventNotified = notified
    }

    override fun eventGetInfo(): GetInfo? = baseMediator?.mGetInfo

    open fun notifyActivityCreated(activity: Activity?) {}

    open fun notifyActivityDestroyed(activity: Activity?) {}

    override fun preload() {
        super.preload()
        mIsLoading = true
        // Each load gets a new lookup id, which its events carry.
        createLookupId()
        // Start time for the load time sent with ad_ready.
        lookupStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(adNetworkKey = getAdNetworkKey(), getInfo = baseMediator?.mGetInfo)
    }

    override fun play() {
        super.play()
        // Reset on each play, so each play's start can be reported once.
        adEventNotified = false
    }

    override fun destroy() {
        super.destroy()
        // Cleared here, so SDK callbacks that arrive after destroy reach nobody.
        workerListener = null
    }

    fun notifyPrepareSuccess() {
        mIsLoading = false
        val loadId = baseMediator?.mGetInfo?.loadId
        // A null load id always sends. Example: two ready reports under the same load id send one
        // ad_ready and one ad_fill, but the listener hears both.
        if (loadId == null || loadId != readyLoadId) {
            readyLoadId = loadId
            AdfurikunEventTracker.sendAdReady(adNetworkKey = getAdNetworkKey(), startIndex = 0,
                loadTime = (System.currentTimeMillis() - lookupStartTime) / 1000, getInfo = baseMediator?.mGetInfo)
            AdfurikunEventTracker.sendAdFill(getInfo = baseMediator?.mGetInfo)
        }
        workerListener?.onLoadSuccess(this)
    }

    fun notifyLoadFail(adNetworkError: AdNetworkError) {
        // Only the listener hears of the failure; the load_error event goes out through
        // sendLoadFail.
        mIsLoading = false
        workerListener?.onLoadFail(this, adNetworkError)
    }

    fun notifyStartPlaying() {
        mIsPlaying = true
        // Pins the impression's lookup id, so the finish and close events keep it even if a new
        // preload replaces mLookupId.
        mImpressionLookupId = mLookupId
        AdfurikunEventTracker.sendVideoImpression(adNetworkKey = getAdNetworkKey(), customParams = getCustomParams(),
            getInfo = baseMediator?.mGetInfo)
        workerListener?.onStartPlaying(this)
    }

    fun notifyFinishPlaying() {
        AdfurikunEventTracker.sendVideoFinish(adNetworkKey = getAdNetworkKey(), customParams = getCustomParams(),
            getInfo = baseMediator?.mGetInfo, adActionId = mImpressionLookupId)
        workerListener?.onFinishPlaying(this)
    }

    fun notifyFailedPlaying(errorCode: Int = 0, message: String = "") {
        mIsPlaying = false
        mIsFailedPlaying = true
        // Carries the current lookup id rather than the impression's, with the play error type
        // that AppOpenAdWorker defines.
        AdfurikunEventTracker.sendVideoError(adNetworkKey = getAdNetworkKey(),
            option = EventErrorInfo(errorType = AppOpenAdWorker.PLAY_ERROR_EVENT_TYPE, errorCode = errorCode, errorMessage = message),
            getInfo = baseMediator?.mGetInfo, adActionId = mLookupId)
        workerListener?.onFailedPlaying(this)
    }

    fun notifyAdClose() {
        AdfurikunEventTracker.sendVideoClose(adNetworkKey = getAdNetworkKey(), customParams = getCustomParams(),
            getInfo = baseMediator?.mGetInfo, adActionId = mImpressionLookupId)
        workerListener?.onAdClose(this)
    }

    fun handleClick() {
        // Only logs; no event is sent and no listener is called.
        LogUtil.debug("adfurikun", "${logTag()}: click")
    }

    /** What the front end hears of the worker's load and playback, on the worker's thread. */
    interface WorkerListener {
        fun onLoadSuccess(worker: AdNetworkWorker)

        fun onLoadFail(worker: AdNetworkWorker, adNetworkError: AdNetworkError?)

        fun onStartPlaying(worker: AdNetworkWorker)

        fun onFinishPlaying(worker: AdNetworkWorker)

        fun onFailedPlaying(worker: AdNetworkWorker)

        fun onAdClose(worker: AdNetworkWorker)
    }
}
