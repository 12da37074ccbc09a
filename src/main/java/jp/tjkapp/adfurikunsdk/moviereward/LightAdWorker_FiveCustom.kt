/*
 * Adapts the Five SDK's native ad to the LightAdWorker lifecycle for both native and rectangle
 * placements. initWorker reads app_id and slot_id and initializes the process-wide FiveAd
 * singleton if it is not yet initialized. preload resets the retry counter and calls loadAd, which
 * retries on a timer until FiveAd is initialized and a slot id exists, then builds a FiveAdNative
 * on the main thread. Two lazily created listeners carry results back: load callbacks wrap the ad
 * in FiveParts and report success or failure, while view callbacks report impression, start,
 * click, replay and view-through. destroy drops the ad and both listeners.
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
 * adNetworkKey is passed into every AdNetworkError and ad-info object this worker produces.
 */
internal class LightAdWorker_FiveCustom(private val adNetworkKey: String): LightAdWorker() {
    override fun getAdNetworkKey(): String = adNetworkKey


    /**
     * The state of this ad drives isPrepared, the duplicate-load guard in loadAd and the error
     * filter in onFiveAdLoadError.
     */
    private var fiveAdNative: FiveAdNative? = null
    private var slotId: String? = null
    /**
     * These are the backing fields for the two listener getters, and destroy resets them to null.
     */
    private var loadListener: FiveAdLoadListener? = null
    private var viewEventListener: FiveAdViewEventListener? = null

    /**
     * The listener is created on first read and cached, so every FiveAdNative built by loadAd
     * shares it until destroy.
     */
    private val adLoadListener: FiveAdLoadListener
        /**
         * 広告ロードイベントの通知を受け取る内部クラスオブジェクトのgetter
         *
         */
        get() {
            if (loadListener == null) {
                loadListener = object : FiveAdLoadListener {
                    override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                        // The slot id is taken from the callback rather than the field, so the ad
                        // info names the slot that actually loaded.
                        val slotId = fiveAdInterface.slotId
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdLoadListener.onFiveAdLoad slotId:" + slotId)
                        when {
                            // Native placements get ad info tagged with the creative's media type.
                            // Any other placement is reported as a rectangle with no media type.
                            isNativeAd() -> {
                                val fiveParts = FiveParts(worker = this@LightAdWorker_FiveCustom, fiveAdNative = fiveAdNative)
                                val adInfo = AdfurikunNativeAdInfo(null, adNetworkKey, slotId, fiveParts)
                                // Movie and image creatives map to their media types, and any
                                // other creative type is recorded as Unknown.
                                adInfo.mediaTypeStatus = when (fiveAdInterface.creativeType) {
                                    CreativeType.MOVIE -> AdNetworkWorkerCommon.MediaType.Movie.name
                                    CreativeType.IMAGE -> AdNetworkWorkerCommon.MediaType.Image.name
                                    else -> AdNetworkWorkerCommon.MediaType.Unknown.name
                                }
                                notifyLoadSuccess(adInfo)
                            }
                            else -> {
                                val fiveParts = FiveParts(worker = this@LightAdWorker_FiveCustom, fiveAdNative = fiveAdNative)
                                val adInfo = AdfurikunRectangleAdInfo(null, adNetworkKey, slotId, fiveParts)
                                notifyLoadSuccess(adInfo)
                            }
                        }
                    }

                    override fun onFiveAdLoadError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                        val slotId = fiveAdInterface.slotId
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdLoadListener.onFiveAdLoadError slotId:" + slotId + ", errorCode: " + fiveAdErrorCode.value)
                        // A load error is ignored while the current ad reports LOADED, so a late
                        // error cannot turn a finished load into a failure.
                        if (fiveAdNative?.state != FiveAdState.LOADED) {
                            notifyLoadFail(AdNetworkError(adNetworkKey, fiveAdErrorCode.value))
                        }
                    }
                }
            }
            loadListener.let {
                @Suppress("CAST_NEVER_SUCCEEDS")
                return it as FiveAdLoadListener
            }
        }

    /**
     * Cached like the load listener. It turns Five playback events into the worker's
     * notifications, and several events are only logged.
     */
    private val viewEventsListener: FiveAdViewEventListener
        /**
         * 広告イベントの通知を受け取る内部クラスのオブジェクトのgetter
         *
         */
        get() {
            if (viewEventListener == null) {

                viewEventListener = object : FiveAdViewEventListener {
                    override fun onFiveAdImpression(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdImpression")
                        // Viewability tracking starts at the impression, and pause and resume
                        // later stop and restart this checker.
                        createViewableChecker()
                    }

                    override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdClick")
                        notifyClick()
                    }

                    override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdStart: slotId:" + fiveAdInterface.slotId)
                        // notifyStart is sent only while hasStarted is false, so a second start
                        // callback does not repeat it.
                        if (!hasStarted()) {
                            notifyStart()
                        }
                    }

                    override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdReplay")
                        setReplay(true)
                    }

                    override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdStall")
                    }

                    override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdPause")
                    }

                    override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdResume")
                    }

                    override fun onFiveAdViewError(fiveAdInterface: FiveAdInterface, fiveAdErrorCode: FiveAdErrorCode) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdViewError slotId:" + fiveAdInterface.slotId + ", errorCode:" + fiveAdErrorCode.value)
                        // Playback errors are reported through the same load-failure notification.
                        notifyLoadFail(AdNetworkError(adNetworkKey, fiveAdErrorCode.value))
                    }

                    override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdRecover")
                    }

                    override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdClose")
                    }

                    override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                        LogUtil.debug("adfurikun", logTag() + ": FiveAdViewEventListener.onFiveAdViewThrough")
                        // View-through is only flagged for a play whose start has been recorded.
                        if (hasStarted()) {
                            setViewThrough(true)
                        }
                    }
                }
            }
            viewEventListener.let {
                @Suppress("CAST_NEVER_SUCCEEDS")
                return it as FiveAdViewEventListener
            }
        }

    override fun getAdNetworkName(): String {
        return "FiveCustom"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        AdfurikunSdk.getAppContext()?.let {
            // slot_id is read only when app_id is present. A missing app_id skips initialization
            // and logs the failure.
            val adKey = getAdNetworkParams()?.getString("app_id")
            adKey?.run {
                slotId = getAdNetworkParams()?.getString("slot_id")
                if (slotId.isNullOrBlank()) {
                    LogUtil.debug_e("adfurikun", "${logTag()}: init is failed. slot_id is empty")
                } else if (!FiveAd.isInitialized()) {
                    val config = FiveAdConfig(this)
                    config.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT)
                    // Test mode is on if either the SDK-wide switch or this worker's own flag is
                    // set.
                    config.isTest = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
                    FiveAd.initialize(it, config)

                    mSdkVersion = FiveAd.getSingleton().version.toString()
                    LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:$mSdkVersion")
                }
            }?: run {
                LogUtil.debug_e("adfurikun", "${logTag()}: init is failed. app_id is empty")
            }
            // The package name is stored whenever an app context exists, even if initialization
            // was skipped.
            setPackageName(getAdNetworkParams()?.getString("package_name"))
        }
    }

    override fun preload() {
        // Each preload starts with a fresh retry budget.
        retryCount = 0
        loadAd()
    }

    override fun play() {
    }

    override fun pause() {
        // The viewability checker stops before the base pause and restarts after the base resume,
        // so it is off for the whole paused period.
        stopViewableChecker()
        super.pause()
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
    }

    override fun changeAdSize(width: Int, height: Int) {
    }

    override fun isPrepared(): Boolean {
        // Only a LOADED ad counts as prepared. LOADING, NOT_LOADED or no ad at all gives false.
        val result = fiveAdNative?.state == FiveAdState.LOADED
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $result")
        return result
    }

    override fun destroy() {
        // With the listener fields cleared, the getters build new listeners if this worker loads
        // again.
        super.destroy()
        fiveAdNative = null
        loadListener = null
        viewEventListener = null
    }

    override fun getAdView(): View? {
        return null
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun isCheckParams(adNetworkParams: Bundle?): Boolean {
        // Both app_id and slot_id must pass isAdNetworkParamsValid. A null bundle or an exception
        // while reading counts as invalid.
        return try {
            adNetworkParams?.let {
                isAdNetworkParamsValid(it.getString("app_id"))
                        && isAdNetworkParamsValid(it.getString("slot_id"))
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    // ---------------------------------------------------------------------------------
    // 広告ロード
    // ---------------------------------------------------------------------------------
    private fun loadAd() {
        // Without a current activity the load stops silently, with no failure notification and no
        // retry.
        if (AdfurikunSdk.getCurrentActivity() == null) {
            return
        }

        if (!FiveAd.isInitialized() || (slotId.isNullOrBlank())) {
            // Retries every 3000 ms until the waited time reaches retryTimeout seconds. With
            // retryTimeout 10, counts 0 to 3 (0 to 9000 ms) retry, and count 4 (12000 ms) reports
            // failure.
            if (retryCount * 3000L >= retryTimeout * 1000L) {
                notifyLoadFail(AdNetworkError(adNetworkKey))
                LogUtil.detail("adfurikun", "${logTag()}: Retry Time Out")
                return
            } else {
                retryCount++
                AdfurikunSdk.getMainThreadHandler()?.postDelayed({
                    // The loading flag is cleared before the delayed call re-enters loadAd.
                    mIsLoading = false
                    loadAd()
                }, 3000L *1)
                LogUtil.detail("adfurikun", "${logTag()}: !isInitialized() Retry")
                return
            }
        }

        val fiveAdState: FiveAdState = fiveAdNative?.state ?: FiveAdState.NOT_LOADED
        // An ad that is already loading or loaded is kept, so repeated preload calls do not start
        // a second request.
        if (fiveAdState == FiveAdState.LOADING || fiveAdState == FiveAdState.LOADED) {
            return
        }

        try {
            // The ad is created and loaded on the main thread. The surrounding try only sees the
            // post call, because the posted block runs later.
            AdfurikunSdk.getMainThreadHandler()?.post {
                AdfurikunSdk.getAppContext()?.let {
                    fiveAdNative = FiveAdNative(it, slotId)
                    fiveAdNative?.apply {
                        // Both listeners are attached before loadAdAsync starts the request.
                        setLoadListener(adLoadListener)
                        setViewEventListener(viewEventsListener)
                        loadAdAsync()
                    }
                }
            }
        } catch (e: Exception) {
            notifyLoadFail(AdNetworkError(adNetworkKey))
        }
    }


    // ---------------------------------------------------------------------------------
    // コンパニオンオブジェクト
    // ---------------------------------------------------------------------------------
    companion object
}
