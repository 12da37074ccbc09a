/*
 * Adapts one Mintegral native advanced ad unit to the adfurikun NativeAdWorker lifecycle.
 * initWorker reads four network parameters, optionally starts the Mintegral SDK, and builds an
 * MBNativeAdvancedHandler with a shared listener and a view size fitted to a 1.28 aspect ratio.
 * preload asks the handler to load, and the listener turns Mintegral callbacks into worker
 * notifications, storing adInfo on success. isPrepared depends on that adInfo and on the handler's
 * view group, while play, pause, resume and destroy pass the lifecycle on to the handler, with
 * destroy clearing all three private fields.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBMultiStateEnum
import com.mbridge.msdk.out.MBNativeAdvancedHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.NativeAdvancedAdListener
import com.mbridge.msdk.out.SDKInitStatusListener

class NativeAdWorker_Mintegral(adNetworkKey: String): NativeAdWorker() {
    private val adNetworkKey: String = adNetworkKey
    override fun getAdNetworkKey(): String = adNetworkKey
    override fun getAdNetworkName(): String = "Mintegral"
    override fun isProvideTestMode(): Boolean = false
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // With no current activity, init stops here without calling notifyInitFailed, so
        // nativeAdHandler stays null and later preload calls do nothing.
        val act = AdfurikunSdk.getCurrentActivity() ?: return

        // A null params bundle or a missing key gives an empty string, which the blank checks
        // below reject through notifyInitFailed.
        val appKey = getAdNetworkParams()?.getString("app_key") ?: ""
        val appId = getAdNetworkParams()?.getString("app_id") ?: ""
        val placementId = getAdNetworkParams()?.getString("placement_id") ?: ""
        val unitId = getAdNetworkParams()?.getString("unit_id") ?: ""
        if (appKey.isBlank() || appId.isBlank()) {
            val msg =  "${logTag()}: init is failed. app_key is empty or app_id is empty"
            LogUtil.debug("adfurikun", msg)
            notifyInitFailed(msg)
            return
        }
        if (placementId.isBlank() || unitId.isBlank()) {
            val msg =  "${logTag()}: init is failed. placement_id is empty or unit_id is empty"
            LogUtil.debug("adfurikun", msg)
            notifyInitFailed(msg)
            return
        }

        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)
        // The handler below is created even when the map is null. The init listener only logs, so
        // loading never waits for onInitSuccess.
        if (map != null)  {
            // Consent is sent only when the option is set: true becomes 1 and false becomes 0.
            // When it is null, setConsentStatus is not called.
            AdfurikunMovieOptions.hasUserConsent?.let {
                sdk.setConsentStatus(act, if (it) { 1 } else { 0 })
            }
            val worker = this
            sdk.init(map, act.applicationContext, object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: SDKInitStatusListener.onInitSuccess")
                }
                override fun onInitFail(message: String?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: SDKInitStatusListener.onInitFail message: $message")
                }
            })
        }
        nativeAdHandler = MBNativeAdvancedHandler(act, placementId, unitId)
        // The listener is attached before any load, so a load's success or failure always reaches
        // getAdListener's callbacks.
        nativeAdHandler?.setAdListener(getAdListener())

        // At a density of 1 this gives 320x180 px. Because 320/180 ≈ 1.78 is above 1.28,
        // fitAspectSize narrows it to 230x180.
        val width = Util.convertDpToPx(act, 320)
        val height = Util.convertDpToPx(act, 180)
        val sizeArray = fitAspectSize(width, height)
        nativeAdHandler?.let {
            it.setNativeViewSize(sizeArray[0], sizeArray[1])
            it.setCloseButtonState(MBMultiStateEnum.negative)
            // The handler starts at state 1, the same value play() sets for Sound.DISABLE.
            it.setPlayMuteState(1)
            it.autoLoopPlay(3)
        }
    }
    override fun isCheckParams(bundle: Bundle?): Boolean {
        try {
            // A null bundle gives false, any exception gives false, and all four keys must pass
            // isAdNetworkParamsValid for the result to be true.
            return bundle?.run {
                if (!isAdNetworkParamsValid(getString("app_key"))) { return false }
                if (!isAdNetworkParamsValid(getString("app_id"))) { return false }
                if (!isAdNetworkParamsValid(getString("placement_id"))) { return false }
                if (!isAdNetworkParamsValid(getString("unit_id"))) { return false }
                return true
            } ?: false
        } catch (e: Exception) {
            return false
        }
    }
    override fun pause() {
        super.pause()
        nativeAdHandler?.onPause()
    }
    override fun play() {
        super.play()

        val options = AdfurikunMovieOptions
        // Any sound status other than ENABLE or DISABLE leaves the current mute state unchanged.
        if (AdfurikunSdk.Sound.ENABLE == options.soundStatus) {
            nativeAdHandler?.setPlayMuteState(2)
        } else if (AdfurikunSdk.Sound.DISABLE == options.soundStatus) {
            nativeAdHandler?.setPlayMuteState(1)
        }

        nativeAdHandler?.onResume()

        // The view is centered only when its layout params are FrameLayout ones. Assigning them
        // back makes the view apply the new gravity.
        val lp = getNativeAdView()?.layoutParams as? FrameLayout.LayoutParams
        if (lp != null) {
            lp.gravity = Gravity.CENTER
            getNativeAdView()?.layoutParams = lp
        }
    }
    override fun preload() {
        // The handler is null when init returned early or after destroy. In that case
        // super.preload is skipped as well.
        if (nativeAdHandler == null) {
            return
        }
        super.preload()
        nativeAdHandler?.load()
    }
    override fun resume() {
        super.resume()
        nativeAdHandler?.onResume()
    }
    override fun destroy() {
        super.destroy()
        // Clearing adInfo makes isPrepared false. Clearing adListener makes getAdListener build a
        // new listener on the next init.
        nativeAdHandler?.release()
        nativeAdHandler = null
        adListener = null
        adInfo = null
    }
    override fun isPrepared(): Boolean {
        // adInfo is set only in onLoadSuccessed, so an ad counts as ready only after a successful
        // load that has a view group.
        val isReady = nativeAdHandler?.getAdViewGroup() != null && adInfo != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isReady")
        return isReady
    }
    override fun setup(width: Int, height: Int) {
        // The size is passed on unconverted, and FrameLayout.LayoutParams treats it as pixels.
        applyLayoutSize(width, height)
    }
    override fun changeAdSize(widthDp: Int, heightDp: Int) {
        // The dp values are converted with the ad view's context. With no handler, that context is
        // null, and applyLayoutSize's assignment also does nothing.
        val context = nativeAdHandler?.adViewGroup?.context
        applyLayoutSize(Util.convertDpToPx(context, widthDp), Util.convertDpToPx(context, heightDp))
    }
    override fun getNativeAdView(): View? {
        return nativeAdHandler?.getAdViewGroup()
    }

    private var adListener: NativeAdvancedAdListener? = null
    private var adInfo: AdfurikunNativeAdInfo? = null
    private var nativeAdHandler: MBNativeAdvancedHandler? = null

    private fun getAdListener(): NativeAdvancedAdListener {
        // The listener is built once and reused until destroy clears it.
        if (adListener == null) {
            val worker = this
            adListener = object : NativeAdvancedAdListener {
                override fun onLoadSuccessed(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.onLoadSuccessed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // A success callback with null ids stores no adInfo and sends no notification.
                    ids?.let {
                        val complete = AdfurikunNativeAdInfo(worker, worker.adNetworkKey, it.placementId)
                        // adInfo is assigned before notifyLoadSuccess, so code reached from that
                        // notification sees this load as prepared.
                        worker.adInfo = complete
                        worker.notifyLoadSuccess(complete)
                    }
                }
                override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.onLoadFailed placementId: ${ids?.placementId}, unitId: ${ids?.unitId}, message: $message")
                    // A failure is both sent as a load-fail report and passed to the load-fail
                    // notification, with the Mintegral message attached.
                    worker.sendLoadFail(worker.adNetworkKey, errorMessage = message)
                    worker.notifyLoadFail(AdNetworkError(worker.adNetworkKey, errorMessage = message))
                }
                override fun onLogImpression(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.onLogImpression placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    // Mintegral's impression callback is the signal this worker reports as the
                    // movie start.
                    worker.notifyMovieStart()
                }
                override fun onClick(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.onClick placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                    worker.notifyClick()
                }
                // The full-screen, leave-app and close callbacks only log and send no
                // notification.
                override fun showFullScreen(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.showFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
                override fun closeFullScreen(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.closeFullScreen placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
                override fun onLeaveApp(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.onLeaveApp placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
                override fun onClose(ids: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${worker.logTag()}: NativeAdvancedAdListener.onClose placementId: ${ids?.placementId}, unitId: ${ids?.unitId}")
                }
            }
        }
        return adListener!!
    }

    // Shrinks the given size so that it keeps a 1.28 aspect ratio
    private fun fitAspectSize(widthPx: Int, heightPx: Int): IntArray {
        val sizeArray = intArrayOf(0, 0)

        val widthF = widthPx.toFloat()
        val heightF = heightPx.toFloat()
        // The narrower side is chosen from the ratio. For 320x180 the ratio 1.78 takes the first
        // branch, giving 180*1.28 = 230 by 180. For 300x300 the ratio 1 takes the second branch,
        // giving 300 by 300/1.28 = 234.
        val aspectRatio = widthF / heightF
        val defaultAspectRatio = 1.28f
        if (aspectRatio > defaultAspectRatio) {
            // A height of 0 with a positive width gives an infinite ratio, so this branch yields
            // 0x0. Both sides 0 also end as 0x0 through the else branch.
            sizeArray[0] = (widthF / aspectRatio * defaultAspectRatio).toInt()
            sizeArray[1] = heightPx
        } else {
            sizeArray[0] = widthPx
            sizeArray[1] = (heightF / defaultAspectRatio * aspectRatio).toInt()
        }
        return sizeArray
    }
    private fun applyLayoutSize(widthDp: Int, heightDp: Int) {
        val sizeArray = fitAspectSize(widthDp, heightDp)
        // The fitted size is applied centered to the ad view group. Nothing happens when the
        // handler is null.
        val lp = FrameLayout.LayoutParams(sizeArray[0], sizeArray[1])
        lp.gravity = Gravity.CENTER
        nativeAdHandler?.adViewGroup?.layoutParams = lp
    }
    companion object {

    }
}
