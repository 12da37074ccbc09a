/*
 * Wraps a native video ad network behind the NativeAdWorker base class. initWorker reads the "sid"
 * parameter, has the SDK's shared view manager prepare that sid, and builds a main video view.
 * preload then renders into that view on the main thread, so it needs initWorker to have run
 * first, or the null view manager makes it do nothing. The lazily built listeners turn SDK
 * callbacks into load, click, start and finish notifications. The adReady flag is set by the image
 * callback and read by isPrepared and setup.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.amoad.AMoAdNativeFailureListener
import com.amoad.AMoAdNativeListener
import com.amoad.AMoAdNativeMainVideoView
import com.amoad.AMoAdNativeViewManager

class NativeAdWorker_AmoAd(private val adNetworkKey: String): NativeAdWorker() {

    private var sid: String? = null
    private var viewManager: AMoAdNativeViewManager? = null
    private var mainVideoView: AMoAdNativeMainVideoView? = null

    companion object {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Override
    //////////////////////////////////////////////////////////////////////////////////////////////
    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Only a bundle whose "sid" passes isAdNetworkParamsValid gives true; a null bundle, or an
     * exception while reading it, gives false.
     */
    override fun isCheckParams(optData: Bundle?): Boolean {

        if (optData != null) {
            try {
                val sid = optData.getString("sid")
                return isAdNetworkParamsValid(sid)
            } catch (e: Exception) {
            }
        }

        return false
    }

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: AfiO init")

        // With no app context the block is skipped entirely: sid stays null, no failure is
        // notified, and preload later does nothing.
        AdfurikunSdk.appContext?.let { context ->
            sid = getAdNetworkParams()?.getString("sid")

            // Null and whitespace-only values such as "  " both count as empty and end init with a
            // failure notice.
            if (sid == null || sid?.isBlank() == true) {
                val message = "${logTag()}: init is failed. sid is empty"
                LogUtil.debug("adfurikun", message)
                notifyInitFailed(message)
                return
            }

            try {
                // getInstance hands back a shared manager; prepareAd registers the sid before any
                // render call for it.
                viewManager = AMoAdNativeViewManager.getInstance(context).also {
                    it.prepareAd(sid, true, true)
                }

                mainVideoView = AMoAdNativeMainVideoView(context).also {
                    // The tag must equal the literal that renderAd and updateAd pass, since the
                    // SDK finds the view by sid and tag.
                    it.tag = "AMoAdNativeViewMainVideo"
                    it.setListener(videoListener)
                }

                mSdkVersion = "5.2.18"
                LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:${mSdkVersion}")
            } catch (e: Exception) {
                val message = "${logTag()}: init is failed. sid is invalid"
                LogUtil.debug("adfurikun", message)
                notifyInitFailed(message)
                return
            }
        }
    }

    /**
     * Runs only on the main thread via preload. super.preload comes first, then the view is bound
     * to the listeners, and updateAd requests an ad for the same sid and tag.
     */
    private fun renderAd(viewManager: AMoAdNativeViewManager) {
        super.preload()
        viewManager.renderAd(sid, "AMoAdNativeViewMainVideo",
                mainVideoView, failureListener, nativeListener, null, null)
        viewManager.updateAd(sid, "AMoAdNativeViewMainVideo")
    }

    override fun preload() {
        // A missing sid, view manager or main handler makes preload a silent no-op with no failure
        // notice.
        if (sid != null && sid?.isBlank() != true) {
            viewManager?.also { viewManager ->
                AdfurikunSdk.mainThreadHandler?.let { handler ->
                    handler.post {
                        renderAd(viewManager)
                    }
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // True only once the image callback has reported success, not merely after the view
        // exists.
        val ret = mainVideoView != null && adReady
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $ret")
        return ret
    }

    override fun getNativeAdView(): View? {
        return mainVideoView
    }

    /**
     * setup sizes the view only after the ad is ready, while changeAdSize below applies the size
     * at any time.
     */
    override fun setup(width: Int, height: Int) {
        if (adReady) {
            mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    override fun changeAdSize(width: Int, height: Int) {
        mainVideoView?.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    /**
     * Clearing nativeListener to null does not stop later reads: its getter builds a fresh
     * listener on the next access.
     */
    override fun destroy() {
        super.destroy()

        viewManager = null
        mainVideoView?.removeAllViews()
        mainVideoView?.setListener(null)
        mainVideoView = null
        nativeListener = null
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // lazy load
    //////////////////////////////////////////////////////////////////////////////////////////////
    private var adReady = false

    /**
     * Each listener property is built on first read by its getter, so callers always receive a
     * non-null object unless the getter is bypassed.
     */
    private var nativeListener: AMoAdNativeListener? = null
        get() {
            if (field == null) {
                field = object : AMoAdNativeListener {
                    override fun onClicked(sid: String, tag: String, templateView: View) {
                        LogUtil.debug("adfurikun", "${logTag()}: AMoAdNativeListener.onClicked")
                        notifyClick()
                    }

                    override fun onIconReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
                        LogUtil.debug("adfurikun", "${logTag()}: AMoAdNativeListener.onIconReceived")
                    }

                    override fun onImageReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
                        LogUtil.debug("adfurikun", "${logTag()}: AMoAdNativeListener.onImageReceived : ${result.name}")

                        // Example: a first Success marks the ad ready and reports one load
                        // success; a second Success is ignored. A failure result leaves adReady
                        // false, so a later image callback can still report.
                        if (!adReady) {
                            val isSuccess = when (result) {
                                AMoAdNativeListener.Result.Success -> {
                                    val adInfo = AdfurikunNativeAdInfo(this@NativeAdWorker_AmoAd, adNetworkKey, sid).also {
                                        it.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Movie.name
                                    }
                                    // Ready before the report, so the listener finds it prepared.
                                    adReady = true
                                    notifyLoadSuccess(adInfo)
                                    true
                                }
                                else -> {
                                    sendLoadFail(adNetworkKey, 0, result.name)
                                    notifyLoadFail(AdNetworkError(adNetworkKey, message = result.name))
                                    false
                                }
                            }
                            adReady = isSuccess
                        }
                    }

                    override fun onReceived(sid: String, tag: String, templateView: View, result: AMoAdNativeListener.Result) {
                        LogUtil.debug("adfurikun", "${logTag()}: AMoAdNativeListener.onReceived : ${result.name}")

                        // Only failures are reported here; success is left to the image callback,
                        // which also builds the ad info.
                        if (AMoAdNativeListener.Result.Success != result) {
                            sendLoadFail(adNetworkKey, 0, result.name)
                            notifyLoadFail(AdNetworkError(adNetworkKey, message = result.name))
                        }
                    }
                }
            }
            return field
        }

    private var failureListener: AMoAdNativeFailureListener? = null
        get() {
            if (field == null) {
                // Failures passed to this listener are ignored; load failures reach the worker
                // through the result checks above.
                field = AMoAdNativeFailureListener { }
            }
            return field
        }

    private var videoListener: AMoAdNativeMainVideoView.Listener? = null
        get() {
            if (field == null) {
                field = object : AMoAdNativeMainVideoView.Listener {
                    override fun onComplete(view: AMoAdNativeMainVideoView?) {
                        LogUtil.debug("adfurikun", "${logTag()}: AMoAdNativeMainVideoViewListener.onComplete")
                        // The finished flag guards the finish notice, so repeated completions
                        // report only once while the flag stays set.
                        if (!isMovieFinished()) {
                            notifyMovieFinish(true)
                            setMovieFinished(true)
                        }
                    }

                    override fun onFailed(view: AMoAdNativeMainVideoView?) {
                        LogUtil.debug("adfurikun", "${adNetworkKey}: AMoAdNativeMainVideoViewListener.onComplete")
                        // Playback failure is reported as a load failure carrying only the network
                        // key.
                        notifyLoadFail(AdNetworkError(adNetworkKey))
                    }

                    override fun onStart(view: AMoAdNativeMainVideoView?) {
                        LogUtil.debug("adfurikun", "${logTag()}: AMoAdNativeMainVideoViewListener.onStart")
                        // mIsPlaying makes the start notice fire once, however many times the view
                        // restarts.
                        if (!mIsPlaying) {
                            notifyMovieStart()
                            mIsPlaying = true
                        }
                    }
                }
            }
            return field
        }
}
