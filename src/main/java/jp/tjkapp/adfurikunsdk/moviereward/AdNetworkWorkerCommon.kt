package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import java.util.UUID

/**
 * What every ad network worker shares: its network, its parameters from the ad info, the ids its
 * events carry, and its loading and playing state.
 */
abstract class AdNetworkWorkerCommon {
    /** What an ad shows, as its ad info reports it. */
    enum class MediaType { Image, Movie, Unknown }

    companion object {
        /** True when the network's SDK is in the app. */
        fun isEnable(adNetworkKey: String, sdkClassName: String): Boolean {
            return try {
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
    }

    /** Takes the network's parameters from its ad info; test mode where the network offers one. */
    fun initCommon(adInfoDetail: AdInfoDetail?) {
        adNetworkParams = adInfoDetail?.convertParamToBundle()
        mIsTestMode = isProvideTestMode() && AdfurikunSdk.isAdNetworkTestMode()
    }

    fun getAdNetworkParams(): Bundle? = adNetworkParams

    /** The ad info the worker's events go with. */
    protected open fun eventGetInfo(): GetInfo? = null

    /** The network's SDK could not start: reported as a severe notice of the app. */
    fun notifyInitFailed(message: String) {
        LogUtil.debug_e("adfurikun", message)
        AdfurikunEventTracker.sendSevereError(message = message, getInfo = eventGetInfo())
    }

    fun isAdNetworkParamsValid(value: String?): Boolean = !value.isNullOrBlank()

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
