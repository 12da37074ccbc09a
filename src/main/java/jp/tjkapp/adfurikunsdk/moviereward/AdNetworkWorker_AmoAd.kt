/*
 * Adapts the AMoAd interstitial video to the AdNetworkWorker base. initWorker reads the sid and an
 * optional tag, obtains the video instance and attaches a listener. That listener turns load,
 * show, complete, failure and dismiss callbacks into base notifications. preload posts loadVideo
 * to the main-thread handler, which starts a load only when the video is not already loaded.
 * isPrepared and play both depend on the video that initWorker creates.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import com.amoad.AMoAdInterstitialVideo
import com.amoad.AdResult

/**
 * アモアドワーカー
 *
 */
open class AdNetworkWorker_AmoAd(private val adNetworkKey: String) : AdNetworkWorker() {

    /**
     * Created in initWorker when a sid is present; dismissed and cleared in destroy.
     */
    private var video: AMoAdInterstitialVideo? = null
    private var sid: String? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun destroy() {
        super.destroy()

        // Without an app context, the video is neither dismissed nor cleared.
        val context = AdfurikunSdk.appContext ?: return
        video?.dismiss(context)
        video = null
    }

    /* *****************************************************************
     *	public override fun
     	**************************************************************** */

    override fun getAdNetworkName(): String {
        return "AmoAd"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", logTag() + ": init")

        val context = AdfurikunSdk.appContext ?: return

        // The literal string "null" is treated the same as a missing tag.
        val tag = getAdNetworkParams()?.getString("tag")?.let {
            if (it == "null") null else it
        }

        val sid = getAdNetworkParams()?.getString("sid")
        this.sid = sid
        // A blank or missing sid fails init and leaves video null, so later preload, isPrepared
        // and play have nothing to act on.
        if (sid.isNullOrBlank()) {
            val msg = "${logTag()}: init is failed. sid is empty"
            LogUtil.debug("adfurikun", msg)
            notifyInitFailed(msg)
        } else {
            createVideo(context, sid, tag)
            // The version string is fixed here rather than read from the SDK.
            mSdkVersion = "5.2.18"
            LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:${mSdkVersion}")
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            bundle?.run {
                // Only sid is required; tag is optional.
                isAdNetworkParamsValid(getString("sid"))
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        val v = video
        // isLoaded comes from the AMoAd instance, so readiness follows the SDK's own state,
        // combined with the playing flag.
        val prepared = (v != null && v.isLoaded && !mIsPlaying)
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun play() {
        super.play()

        // Without an app context, mIsPlaying stays false and nothing is shown, although super.play
        // has already run.
        val context = AdfurikunSdk.appContext ?: return
        mIsPlaying = true
        video?.show(context)
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logTag()} : preload() already loading. skip")
            return
        }

        // The mIsLoading check runs on the caller's thread, and the load itself is posted to the
        // main thread. If no handler is returned, nothing happens.
        AdfurikunSdk.getMainThreadHandler()?.run {
            post {
                loadVideo()
            }
        }
    }

    /* *****************************************************************
     *	private fun
     	**************************************************************** */

    private fun createVideo(context: Context, sid: String, tag: String?) {
        // Obtained through sharedInstance and then configured once with cancellability and the
        // listener below.
        video = AMoAdInterstitialVideo.sharedInstance(context, sid, tag)

        video?.run {
            // Cancellability is the inverse of the base's isNotCancellable setting.
            setCancellable(!isNotCancellable())
            setListener(object : AMoAdInterstitialVideo.Listener {
                override fun onLoad(amoadInterstitialVideo: AMoAdInterstitialVideo, result: AdResult) {
                    LogUtil.debug("adfurikun", "${logTag()}: AMoAdInterstitialVideo.Listener().onLoad : ${result.name}")
                    // Success notifies prepared. Failure and Empty both send a load failure with
                    // the result name, and any other result is ignored.
                    when (result) {
                        AdResult.Success -> notifyPrepareSuccess()
                        AdResult.Failure, AdResult.Empty -> {
                            sendLoadFail(getAdNetworkKey(), 0, "onLoad : ${result.name}", true)
                            notifyLoadFail(AdNetworkError(getAdNetworkKey(), message = "onLoad : "+ result.name))
                        }
                        else -> {}
                    }
                }

                override fun onShown(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${logTag()} AMoAdInterstitialVideo.Listener() onShown")
                    notifyStartPlaying()
                }

                override fun onFailed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${logTag()} AMoAdInterstitialVideo.Listener() onFailed")
                    // Failures outside a playback are dropped, so an onFailed during loading does
                    // not signal a playback failure.
                    if (mIsPlaying) {
                        notifyFailedPlaying()
                        resetPlaying()
                    }
                }

                override fun onStart(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${logTag()} AMoAdInterstitialVideo.Listener() onStart")
                }

                override fun onComplete(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${logTag()} AMoAdInterstitialVideo.Listener() onComplete")
                    // Finish is notified only while the flag is unset, and the flag is then set so
                    // repeats are skipped.
                    if (!isAdEventNotified()) {
                        notifyFinishPlaying()
                        setAdEventNotified(true)
                    }
                }

                override fun onDismissed(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${logTag()} AMoAdInterstitialVideo.Listener() onDismissed")
                    // Dismissal always closes and resets, whether or not completion was reached.
                    notifyAdClose()
                    resetPlaying()
                }

                override fun onClick(amoadInterstitialVideo: AMoAdInterstitialVideo) {
                    LogUtil.detail("adfurikun", "${logTag()} AMoAdInterstitialVideo.Listener() onClick")
                }
            })
        }
    }

    private fun loadVideo() {
        val context = AdfurikunSdk.appContext ?: return
        val v = video
        // A video that is already loaded is not reloaded, and super.preload runs only when a load
        // actually starts.
        if (v != null && !v.isLoaded) {
            super.preload()
            v.load(context)
        }
    }

    companion object
}
