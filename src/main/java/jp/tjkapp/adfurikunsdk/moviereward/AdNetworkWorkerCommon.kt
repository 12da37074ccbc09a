package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import java.util.UUID

/**
 * What every ad network worker shares: its network, its parameters from the ad info, the ids its
 * events carry, and its loading and playing state.
 */
abstract class AdNetworkWorkerCommon {
    /** What an ad shows, as its ad info reports it. */
    enum class MediaType { Image, Movie, Unknown }

    companion object {
        private const val VIEWABLE_CHECK_INTERVAL_MILLIS = 500L

        /**
         * The worker <family>_<network> of this package for the key, once isEnable finds its
         * network's SDK class; the in-house worker (9998) takes no key. Null for an unknown key, an
         * absent SDK or a worker that can't be made.
         */
        internal fun createWorker(family: String, sdkClassNames: Map<String, String>, adNetworkKey: String): AdNetworkWorkerCommon? {
            val name = AdNetworkWorker.convertAdNetworkKeyToName(adNetworkKey)
            val sdkClassName = sdkClassNames[name] ?: return null
            if (!isEnable(adNetworkKey, sdkClassName)) return null
            return try {
                // Example: family AdNetworkWorker and key 7005 give AdNetworkWorker_Maio in this
                // package, built with "7005".
                val type = Class.forName("${AdNetworkWorkerCommon::class.java.`package`?.name}.${family}_$name")
                // The in-house name is its own key, 9998, and its worker takes a no-argument
                // constructor.
                val instance = if (name == "9998") type.getConstructor().newInstance()
                else type.getConstructor(String::class.java).newInstance(adNetworkKey)
                // A class that isn't a worker gives null; a missing class or constructor lands in
                // the catch.
                instance as? AdNetworkWorkerCommon
            } catch (e: Exception) {
                LogUtil.debug_e("adfurikun", "createWorker failed. $adNetworkKey")
                null
            }
        }

        /** True when the network's SDK is in the app. */
        fun isEnable(adNetworkKey: String, sdkClassName: String): Boolean {
            return try {
                // Catches Throwable, so a class that is present but fails to link or initialise
                // also counts as absent.
                Class.forName(sdkClassName)
                true
            } catch (e: Throwable) {
                LogUtil.detail("adfurikun", "$adNetworkKey: $sdkClassName not found")
                false
            }
        }
    }

    var mAdInfoDetail: AdInfoDetail? = null
    var mLookupId: String? = null
    var mImpressionLookupId: String? = null
    var mIsLoading = false
    var mIsPlaying = false
    var mIsFailedPlaying = false
    var mIsTestMode = false
    var mSdkVersion = ""
    private var viewableCheckerRunning = false
    private var impressionSent = false
    private var viewableCheck = 0
    var mCustomParams: Map<String, String>? = null
    private var adNetworkParams: Bundle? = null
    private var gid: String? = null
    private var tid: String? = null
    private var worksAppVersion = 0

    abstract fun getAdNetworkKey(): String

    abstract fun getAdNetworkName(): String?

    abstract fun isProvideTestMode(): Boolean

    abstract fun initWorker()

    abstract fun isCheckParams(params: Bundle?): Boolean

    abstract fun isPrepared(): Boolean

    open fun preload() {}

    open fun play() {}

    open fun destroy() {
        mIsLoading = false
        mIsPlaying = false
        viewableCheckerRunning = false
        impressionSent = false
        // Bumping the generation ends any pending viewable check. impressionSent is cleared so a
        // later check can send again.
        viewableCheck++
    }

    /** Takes the network's parameters from its ad info; test mode where the network offers one. */
    fun initCommon(adInfoDetail: AdInfoDetail?) {
        adNetworkParams = adInfoDetail?.convertParamToBundle()
        // Test mode needs both: the network must offer it and the SDK-wide test flag must be on.
        mIsTestMode = isProvideTestMode() && AdfurikunSdk.isAdNetworkTestMode()
    }

    fun getAdNetworkParams(): Bundle? = adNetworkParams

    /** The ad info the worker's events go with. */
    protected open fun eventGetInfo(): GetInfo? = null

    /** The view whose impression the viewable checker waits for; none: the network's own impression counts. */
    protected open fun viewableView(): View? = null

    fun isViewableCheckerRunning(): Boolean = viewableCheckerRunning

    fun setViewableCheckerRunning(running: Boolean) {
        viewableCheckerRunning = running
    }

    /**
     * Checks on the main thread until the ad's view is attached and on screen, then sends its
     * impression; it stays marked running, so the ad's impression goes once.
     */
    fun createViewableChecker() {
        viewableCheckerRunning = true
        startViewableChecker()
    }

    /** Resumes a check that was stopped before the impression went. */
    fun startViewableChecker() {
        // Without a main-thread handler no check runs, and running keeps its value.
        val handler = AdfurikunSdk.mainThreadHandler ?: return
        if (!viewableCheckerRunning || impressionSent) return
        // Each start takes a new generation, and a chain holding a stale number exits on its next
        // run. Example: start takes 1, stop makes it 2, and the pending run sees 1 ≠ 2 and ends.
        val check = ++viewableCheck
        handler.post(object : Runnable {
            override fun run() {
                if (check != viewableCheck || impressionSent) return
                val view = viewableView()
                // With no view the impression goes at once. getGlobalVisibleRect is false when no
                // part of the view is on screen.
                if (view == null || (view.isAttachedToWindow && view.isShown && view.getGlobalVisibleRect(Rect()))) {
                    impressionSent = true
                    mImpressionLookupId = mLookupId
                    AdfurikunEventTracker.sendVideoImpression(adNetworkKey = getAdNetworkKey(), customParams = getCustomParams(), getInfo = eventGetInfo())
                } else {
                    // Checks again every 500 ms until the view is visible or the check is stopped.
                    handler.postDelayed(this, VIEWABLE_CHECK_INTERVAL_MILLIS)
                }
            }
        })
    }

    /** Stops checking, as while the ad is paused. */
    fun stopViewableChecker() {
        // running stays true, so startViewableChecker can resume the check later.
        viewableCheck++
    }

    /** Sends the network's load error; isRetry: the network was retried before giving up. */
    fun sendLoadFail(adNetworkKey: String?, errorCode: Int = 0, errorMessage: String? = null, isRetry: Boolean = false) {
        // A null key falls back to this worker's own key.
        AdfurikunEventTracker.sendLoadError(adNetworkKey = adNetworkKey ?: getAdNetworkKey(), option = EventErrorInfo(
            errorType = if (isRetry) "load_error_retried" else "load_error", errorCode = errorCode, errorMessage = errorMessage),
            getInfo = eventGetInfo(), adActionId = mLookupId)
    }

    /** The network's SDK could not start: reported as a severe notice of the app. */
    fun notifyInitFailed(message: String) {
        LogUtil.debug_e("adfurikun", message)
        AdfurikunEventTracker.sendSevereError(message = message, getInfo = eventGetInfo())
    }

    /**
     * Null, empty and whitespace-only values count as invalid.
     */
    fun isAdNetworkParamsValid(value: String?): Boolean = !value.isNullOrBlank()

    /**
     * Example: Maio[7005]; a null name prints as "null".
     */
    fun logTag(): String = "${getAdNetworkName()}[${getAdNetworkKey()}]"

    fun setGid(gid: String) {
        this.gid = gid
    }

    fun getGid(): String? = gid

    fun setTid(tid: String) {
        this.tid = tid
    }

    fun setWorksAppVersion(worksAppVersion: Int) {
        this.worksAppVersion = worksAppVersion
    }

    fun createLookupId() {
        // A random UUID, new on every call.
        mLookupId = UUID.randomUUID().toString()
    }

    fun getCustomParams(): Map<String, String>? = mCustomParams

    fun resetPlaying() {
        mIsPlaying = false
    }
}

/** The ad is on screen. (Not a member: some workers declare their own startPlaying.) */
fun AdNetworkWorkerCommon.startPlaying() {
    mIsPlaying = true
}

/** The ad played to its end. (Not a member: some workers declare their own finishPlaying.) */
fun AdNetworkWorkerCommon.finishPlaying() {
    mIsPlaying = false
}
