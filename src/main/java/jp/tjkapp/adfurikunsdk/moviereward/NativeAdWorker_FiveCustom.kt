/*
 * Connects the Five ad SDK's native ads to the Adfurikun worker lifecycle. initWorker reads app_id
 * and slot_id from the ad network params, initializes the shared FiveAd singleton if no one has
 * yet, and records the SDK version. preload then polls every three seconds, within the load
 * timeout, until FiveAd is initialized and a slot id exists, and posts loadFiveAd to the main
 * thread. loadFiveAd builds a FiveAdNative, attaches the cached listeners and starts an async
 * load. The load listener wraps the result in native or rectangle ad info and reports success or
 * failure; the view listener forwards playback events; destroy drops the ad and both listeners.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.five_corp.ad.CreativeType
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdErrorCode
import com.five_corp.ad.FiveAdFormat
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdLoadListener
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdState
import com.five_corp.ad.FiveAdViewEventListener
import java.util.EnumSet

/**
 * Worker bound to one ad network key; the loaded FiveAdNative reaches callers only through the
 * FiveParts object placed in the ad info built in onFiveAdLoad.
 */
class NativeAdWorker_FiveCustom(adNetworkKey: String) : NativeAdWorker() {
    // パラメータ
    private var slotId: String? = null

    /**
     * Replaced on every loadFiveAd call; its state drives isPrepared, the duplicate-load guard and
     * the filter in onFiveAdLoadError.
     */
    private var fiveAdNative: FiveAdNative? = null
    /**
     * Listeners are created lazily and cached, so each new FiveAdNative gets the same instances
     * until destroy clears them.
     */
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null

    private val adNetworkKey_ = adNetworkKey
    override fun getAdNetworkKey(): String = adNetworkKey_

    override fun isProvideTestMode(): Boolean = true

    override fun getAdNetworkName(): String = "FiveCustom"

    /**
     * WorkerのSDK初期化を行う
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        // With no app context nothing below runs: no failure is notified and setMatrixInfo is
        // skipped.
        AdfurikunSdk.getAppContext()?.let { context ->

            getAdNetworkParams()?.getString("app_id")?.let { appId ->

                slotId = getAdNetworkParams()?.getString("slot_id")

                // A blank slot id fails init here, and loadWithRetry would never leave its retry
                // branch for it either.
                if (slotId.isNullOrBlank()) {
                    val strError = "${logTag()}: init is failed. slot_id is empty"
                    LogUtil.debug_e(
                        "adfurikun",
                        strError
                    )
                    notifyInitFailed(strError)
                } else {
                    // SDK初期化
                    if (!FiveAd.isInitialized()) {

                        // Config, FiveAdFormats, isTestModeを設定して FiveAd を初期化する
                        // --- Config の作成--- //
                        val config = FiveAdConfig(appId)

                        // --- FiveAdFormatsの設定 ---//
                        // 出稿を想定しているフォーマットを設定する
                        config.formats = EnumSet.of(
                            FiveAdFormat.VIDEO_REWARD,
                            FiveAdFormat.W320_H180,
                            FiveAdFormat.CUSTOM_LAYOUT,
                        )

                        // --- テストモードの設定 ---//
                        // Adfurikun SDK テストモードONもしくはWorkerのテストモードONの場合テストモードを有効にする
                        config.isTest = if (AdfurikunSdk.isAdNetworkTestMode()) {
                            true
                        } else {
                            mIsTestMode
                        }

                        // --- FiveAdの初期化 ---//
                        FiveAd.initialize(context, config)
                    }

                    // SDK Version確認
                    mSdkVersion = FiveAd.getSingleton().version.toString()
                    LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:$mSdkVersion")
                }
            } ?: run {
                val strError = "${logTag()}: init is failed. app_id is empty"
                LogUtil.debug_e(
                    "adfurikun",
                    strError
                )
                notifyInitFailed(strError)
            }

            // Runs after both success and failure, as long as a context exists.
            setMatrixInfo(getAdNetworkParams()?.getString("package_name"))
        }
    }

    /**
     * WorkerのSDK終了処理を行う
     */
    override fun destroy() {
        // After this, isPrepared returns false and the next load creates fresh listener objects.
        super.destroy()

        // FiveAdNative を解放する
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    /**
     * パラメータのチェックを行う
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        // Both app_id and slot_id must pass isAdNetworkParamsValid; a null bundle or any exception
        // yields false.
        try {
            if (params != null) {
                val appId = params.getString("app_id")
                val slotId = params.getString("slot_id")

                if (isAdNetworkParamsValid(appId) && isAdNetworkParamsValid(slotId)) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    private fun loadFiveAd() {
        // Returns silently without a context, so no load failure is reported.
        val context = AdfurikunSdk.getAppContext() ?: return

        // fiveAdNative を作成
        val fan = FiveAdNative(context, slotId)
        fiveAdNative = fan

        // Base preload runs before the listeners are attached and the request is started, so it
        // precedes every load callback.
        super.preload()

        // --- 広告リクエスト ---//
        fan.setLoadListener(getLoadListener())
        fan.setViewEventListener(getViewEventListener())
        fan.loadAdAsync()
    }

    override fun isPrepared(): Boolean {
        // Only LOADED counts; a null ad, or one still loading, gives false.
        val isPrepared = fiveAdNative?.state == FiveAdState.LOADED

        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * 広告の読み込みを行う
     */
    override fun preload() {
        // Resetting the counter gives each preload call the full timeout budget.
        setRetryCount(0)
        loadWithRetry()

    }

    private fun loadWithRetry() {
        // Null means either the SDK is not initialized yet or the slot id is missing or blank, and
        // both cases retry.
        val slotId = when {
            FiveAd.isInitialized() && this.slotId?.isNotBlank() == true -> this.slotId
            else -> null
        }

        if (slotId == null) {

            // Elapsed retry time versus the timeout in ms: with loadTimeout 10 the limit is 10000,
            // so counts 0 to 3 retry (3*3000=9000) and count 4 (12000) stops.
            if ((mRetryCount.toLong() * RETRY_INTERVAL) < loadTimeout * 1000L) {
                setRetryCount(mRetryCount + 1)
                // If no handler is available, the counter still advances but no retry is
                // scheduled.
                AdfurikunSdk.getMainThreadHandler()
                    ?.postDelayed(
                        ::onRetryDelayed,
                        RETRY_INTERVAL
                    )
                LogUtil.detail(
                    "adfurikun",
                    "${logTag()}: !isInitialized() Retry"
                )
            } else {
                // On timeout only a log line is written; no load failure is notified.
                LogUtil.detail(
                    "adfurikun",
                    "${logTag()}: Retry Time Out"
                )
            }
        } else {
            // A null ad is treated as NOT_LOADED.
            fun isInLoadingProcess(fan: FiveAdNative?): Boolean =
                when (fan?.state ?: FiveAdState.NOT_LOADED) {
                    FiveAdState.LOADING, FiveAdState.LOADED -> true
                    else -> false
                }

            // 二重読み込み防止
            if (isInLoadingProcess(fiveAdNative)) {
                return
            }

            try {
                // UI Threadで実行
                AdfurikunSdk.getMainThreadHandler()?.post(::loadFiveAd)
            } catch (e: Exception) {
            }
        }
    }

    // Retry(3秒後)
    private fun onRetryDelayed() {
        // Clears the base loading flag before re-entering the slot and initialization check.
        mIsLoading = false
        loadWithRetry()
    }

    /**
     * These three overrides do nothing; display goes through the ad info objects instead.
     */
    override fun play() {
    }

    override fun changeAdSize(width: Int, height: Int) {
    }

    override fun getNativeAdView(): View? = null

    /**
     * The getter builds a new object on each access, so getViewEventListener is what keeps a
     * single instance.
     */
    private val viewEventListenerImpl: FiveAdViewEventListener
        get() =
            object : FiveAdViewEventListener {

                // FiveAdViewが画面に写されたことを示すインプレッション。
                override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdImpression"
                    )
                    // An impression starts the viewability check.
                    createViewableChecker()
                }

                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdClose"
                    )
                }

                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdReplay"
                    )
                    // A replay is reported as an ad reload.
                    notifyAdReload(true)
                }

                // FiveAdViewの広告動画再生時にエラーが起きた際に呼ばれます。
                override fun onFiveAdViewError(
                    ad: FiveAdInterface,
                    errorCode: FiveAdErrorCode
                ) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdViewError slotId:" + ad.getSlotId()
                                + ", errorCode:" + errorCode.value
                    )

                    // Playback errors are sent through sendLoadFail only; no notifyLoadFail
                    // follows here.
                    sendLoadFail(getAdNetworkKey(), errorCode.value)
                }

                // FiveAdViewの広告動画再生が開始されたことを通知するコールバック
                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdStart: slotId:" + fiveAdInterface.getSlotId()
                    )
                    // Start and finish are notified only while mIsShowing is false.
                    if (!mIsShowing) {
                        notifyMovieStart()
                    }
                }

                // FiveAdViewの広告動画再生が終了したことを通知するコールバック。
                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdViewThrough"
                    )
                    if (!mIsShowing) {
                        notifyMovieFinish(true)
                    }
                }

                // 動画広告のクリックを通知するコールバック。
                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdClick"
                    )
                    notifyClick()
                }

                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug(
                        "adfurikun",
                        "${logTag()}: FiveAdViewEventListener.onFiveAdRecover"
                    )
                }

                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${logTag()}: FiveAdViewEventListener.onFiveAdStall")
                }

                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${logTag()}: FiveAdViewEventListener.onFiveAdPause")
                }

                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "${logTag()}: FiveAdViewEventListener.onFiveAdResume")
                }
            }

    /**
     * Like the view listener, each access creates a new object; getLoadListener caches it.
     */
    private val loadListenerImpl: FiveAdLoadListener
        get() = object : FiveAdLoadListener {
            override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                val slotId = fiveAdInterface.getSlotId()
                LogUtil.debug(
                    "adfurikun",
                    "${logTag()}: FiveAdLoadListener.onFiveAdLoad slotId:$slotId"
                )

                // isNativeAd chooses native info with a media type, or rectangle info without one.
                if (isNativeAd()) {
                    val adInfo = AdfurikunNativeAdInfo(
                        this@NativeAdWorker_FiveCustom,
                        getAdNetworkKey(),
                        slotId,
                        FiveParts(
                            this@NativeAdWorker_FiveCustom,
                            fiveAdNative = fiveAdNative,
                        ),
                    )
                    // MOVIE maps to Movie, IMAGE to Image, and any other creative type to Unknown;
                    // the enum name is stored.
                    val mediaType = when (fiveAdInterface.getCreativeType()) {
                        CreativeType.MOVIE -> AdNetworkWorkerCommon.MediaType.Movie
                        CreativeType.IMAGE -> AdNetworkWorkerCommon.MediaType.Image
                        else -> AdNetworkWorkerCommon.MediaType.Unknown
                    }
                    adInfo.setMediaTypeStatus(mediaType.name)

                    notifyLoadSuccess(adInfo)
                } else {
                    val adInfo = AdfurikunRectangleAdInfo(
                        this@NativeAdWorker_FiveCustom,
                        getAdNetworkKey(),
                        slotId,
                        FiveParts(
                            this@NativeAdWorker_FiveCustom,
                            fiveAdNative = fiveAdNative,
                        ),
                    )
                    notifyLoadSuccess(adInfo)
                }
            }

            override fun onFiveAdLoadError(
                fiveAdInterface: FiveAdInterface,
                fiveAdErrorCode: FiveAdErrorCode,
            ) {
                LogUtil.debug(
                    "adfurikun",
                    "${logTag()}: FiveAdLoadListener.onFiveAdLoadError slotId:" + fiveAdInterface.getSlotId() + ", errorCode: " + fiveAdErrorCode.value
                )

                // An error arriving while the ad is already LOADED is ignored; otherwise the
                // failure is both sent and notified.
                if (fiveAdNative?.state != FiveAdState.LOADED) {
                    sendLoadFail(getAdNetworkKey(), fiveAdErrorCode.value)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey(), fiveAdErrorCode.value))
                }
            }

        }

    /**
     * The null branch assigns and returns a new listener, and the other branch has a non-null
     * value, so requireNotNull does not throw here.
     */
    private fun getLoadListener(): FiveAdLoadListener =
        requireNotNull(
            when (loadListener) {
                null -> loadListenerImpl.also { loadListener = it }
                else -> loadListener
            }
        )

    private fun getViewEventListener(): FiveAdViewEventListener =
        requireNotNull(
            when (viewEventListener) {
                null -> viewEventListenerImpl.also {
                    viewEventListener = it
                }

                else -> viewEventListener
            }
        )

    companion object {
        // Milliseconds, used both as the retry delay and as the step in the timeout check.
        private val RETRY_INTERVAL = 3000L
    }

}
