/*
 * Wraps the Mintegral splash SDK as an app-open ad worker. initWorker reads app_key, app_id,
 * placement_id and unit_id from the network params, starts the SDK and builds one MBSplashHandler,
 * and every later call relies on that handler. preload asks the handler to fetch an ad, and a load
 * listener built on first use turns the result into notifyLoadSuccess or notifyLoadError. play
 * passes this worker to AdfurikunAppOpenAdActivity through a static field and starts that
 * activity, while onAdClose settles the playing state. initWorker must therefore run before
 * preload, isPrepared or play can do anything, and destroy releases the handler and the listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

internal class AppOpenAdWorker_Mintegral(private val adNetworkKey: String) : AppOpenAdWorker() {
    internal var mbSplashHandler: MBSplashHandler? = null
    private var splashLoadListener: MBSplashLoadListener? = null
    /**
     * Builds the load listener on first use and returns the same instance after that; destroy
     * clears it, so a later call would build a fresh one. The callbacks go through that so they
     * notify this worker and not the anonymous listener object.
     */
    private fun getSplashLoadListener(): MBSplashLoadListener {
        if (splashLoadListener == null) {
            val that = this

            splashLoadListener = object : MBSplashLoadListener {
                // Zoom-out support is only logged and has no effect on the load state.
                override fun isSupportZoomOut(mBridgeIds: MBridgeIds?, isSupport: Boolean) {
                    LogUtil.debug("adfurikun", "${that.logTag()}: MBSplashLoadListener.isSupportZoomOut")
                }

                override fun onLoadFailed(mBridgeIds: MBridgeIds?, message: String?, code: Int) {
                    LogUtil.debug("adfurikun", "${that.logTag()}: MBSplashLoadListener.onLoadFailed code: $code, message: $message")
                    that.notifyLoadError(code, message)
                }

                override fun onLoadSuccessed(mBridgeIds: MBridgeIds?, code: Int) {
                    LogUtil.debug("adfurikun", "${that.logTag()}: MBSplashLoadListener.onLoadSuccessed")
                    that.notifyLoadSuccess()
                }
            }
        }
        return splashLoadListener!!
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun destroy() {
        super.destroy()

        // The handler's own onDestroy runs before both references are dropped; after that preload
        // does nothing and isPrepared returns false, because the handler is null.
        mbSplashHandler?.onDestroy()

        mbSplashHandler = null
        splashLoadListener = null
    }

    override fun getAdNetworkName(): String {
        return "Mintegral"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // With no application context the whole setup is skipped, and mbSplashHandler stays null.
        AdfurikunSdk.appContext?.let { context ->
            val appKey = getAdNetworkParams()?.getString("app_key")?: ""
            val appId = getAdNetworkParams()?.getString("app_id")?: ""

            // Blank credentials stop initialization after a severe error is reported; for example,
            // an app_id of "  " counts as missing, because isBlank treats whitespace as empty.
            if (appKey.isBlank() || appId.isBlank()) {
                val errorMes = "${logTag()}: init is failed. app_key is empty or app_id is empty"
                LogUtil.debug("adfurikun", errorMes)
                AdfurikunEventTracker.sendSevereError(errorMessage = errorMes, getInfo = mGetInfo)
                return@let
            }
            val placementId = getAdNetworkParams()?.getString("placement_id")?: ""
            val unitId = getAdNetworkParams()?.getString("unit_id")?: ""
            if (placementId.isBlank() || unitId.isBlank()) {
                val errorMes = "${logTag()}: init is failed. placement_id is empty or unit_id is empty"
                LogUtil.debug("adfurikun", errorMes)
                AdfurikunEventTracker.sendSevereError(errorMessage = errorMes, getInfo = mGetInfo)
                return@let
            }

            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            // If the SDK returns no configuration map, the block exits silently without creating a
            // handler or reporting an error.
            val map = sdk.getMBConfigurationMap(appId, appKey) ?: return@let

            // Consent is passed only when the publisher has set it: true maps to 1 and false to 0,
            // and null leaves the SDK default in place.
            AdfurikunMovieOptions.hasUserConsent?.also { hasUserConsent ->
                sdk.setConsentStatus(context, if (hasUserConsent) { 1 } else { 0 })
            }
            sdk.init(map, context, object : SDKInitStatusListener {
                override fun onInitFail(message: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: SDKInitStatusListener.onInitFail message: $message")
                }

                override fun onInitSuccess() {
                    LogUtil.debug("adfurikun", "${logTag()}: SDKInitStatusListener.onInitSuccess")
                }
            })

            // The handler is created right after init is requested, without waiting for
            // onInitSuccess, and is fixed to portrait orientation.
            mbSplashHandler = MBSplashHandler(placementId, unitId).also {
                it.setOrientation(Configuration.ORIENTATION_PORTRAIT)
                it.setSplashLoadListener(getSplashLoadListener())
            }
        }
    }

    /**
     * The params are accepted only when all four Mintegral keys pass isAdNetworkParamsValid; a
     * null bundle, or any exception while reading, yields false.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var checkOk = false
        try {
            checkOk = params?.run {
                isAdNetworkParamsValid(this.getString("app_key")) &&
                        isAdNetworkParamsValid(this.getString("app_id")) &&
                        isAdNetworkParamsValid(this.getString("placement_id")) &&
                        isAdNetworkParamsValid(this.getString("unit_id"))
            } ?: false
        } catch (ignored : Exception) {}

        return checkOk
    }

    override fun isPrepared(): Boolean {
        // Readiness comes from the handler itself, so it is false until initWorker has built one.
        val isPrepared = mbSplashHandler?.isReady() ?: false
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * The playing state is reset only when play did not fail, but the close is notified in both
     * cases.
     */
    fun onAdClose() {
        if (!mIsFailedPlaying) {
            resetPlaying()
        }
        notifyAdClose()
    }

    override fun play() {
        super.play()
        AdfurikunSdk.currentActivity?.let {
            mIsFailedPlaying = false
            mIsPlaying = true
            // The activity finds the worker through this static field, so the field is set before
            // startActivity; with no current activity nothing starts and the playing flags stay
            // unchanged.
            AdfurikunAppOpenAdActivity.sAdWorker = this@AppOpenAdWorker_Mintegral
            val intent = Intent(it, AdfurikunAppOpenAdActivity::class.java)
            it.startActivity(intent)
        }
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }
        // super.preload runs only when a handler exists, so a worker whose init stopped early
        // never enters the loading path.
        mbSplashHandler?.let {
            super.preload()
            it.preLoad()
        }
    }

    companion object
}
