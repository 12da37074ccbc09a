/*
 * Wraps the nend native video loader in the SDK's native ad worker lifecycle. initWorker reads
 * api_key and adspot_id from the network params and builds the loader; preload then starts a load
 * through a cached callback that stores the video and reports ad info. After a successful load,
 * setup builds a media view sized to the video's orientation and attaches a cached listener that
 * reports playback start and finish once each. Views passed to registerClickableViews count only
 * if set before setup; changeAdSize resizes an existing view, and destroy releases the video and
 * loader.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import net.nend.android.NendAdNativeMediaView
import net.nend.android.NendAdNativeMediaViewListener
import net.nend.android.NendAdNativeVideo
import net.nend.android.NendAdNativeVideo.VideoClickOption
import net.nend.android.NendAdNativeVideoLoader

open class NativeAdWorker_Nend internal constructor(private val adNetworkKey: String) : NativeAdWorker() {
    private var adspotId : String? = null
    private var videoLoader: NendAdNativeVideoLoader? = null
    private var nativeVideo: NendAdNativeVideo? = null
    private var mediaView: NendAdNativeMediaView? = null
    private var loaderCallback: NendAdNativeVideoLoader.Callback? = null
    private var mediaViewListener: NendAdNativeMediaViewListener? = null
    private var clickableViews: ArrayList<View>? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", logTag() + ": nend init")
        AdfurikunSdk.getAppContext()?.let {context ->
            val apiKey = getAdNetworkParams()?.getString("api_key")
            adspotId = getAdNetworkParams()?.getString("adspot_id")

            // If either value is missing or blank, init fails and videoLoader stays null, so later
            // preload calls request nothing.
            if (apiKey.isNullOrBlank() || adspotId.isNullOrBlank()) {
                val message = logTag() + ": init is failed. api_key or spot_id is empty"
                LogUtil.debug("adfurikun", message)
                notifyInitFailed(message)
                return
            }

            // click_action is compared as a string with LP's integer value; any other value,
            // including a missing one, selects FullScreen.
            val action = if (getAdNetworkParams()?.getString("click_action") == VideoClickOption.LP.intValue().toString()) {
                VideoClickOption.LP
            } else {
                VideoClickOption.FullScreen
            }

            // adspotId is non-blank at this point, so the elvis fallback is not reached; toInt
            // expects the numeric adspot_id that isCheckParams requires.
            videoLoader = NendAdNativeVideoLoader(context, (adspotId ?: VideoClickOption.FullScreen.intValue().toString()).toInt(), apiKey, action)
        }
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Nend"
    }

    /**
     * Returns true only when the bundle is non-null, api_key passes isAdNetworkParamsValid and
     * adspot_id parses as an Int; a null bundle or any thrown exception yields false.
     */
    override fun isCheckParams(extraParams: Bundle?): Boolean {
        try {
            extraParams?.let {
                val apiKeyStr = it.getString("api_key")
                if (!isAdNetworkParamsValid(apiKeyStr)) {
                    return false
                }

                val adspotIdStr = it.getString("adspot_id")
                if (adspotIdStr?.toIntOrNull() == null) {
                    return false
                }

                return true
            }
        } catch (e: Exception) {
            // no operation.
        }

        return false
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // Becomes true once the loader callback has stored a video, and false again after destroy
        // clears it.
        return nativeVideo != null
    }

    override fun getNativeAdView(): View? {
        return mediaView
    }

    override fun setup(width: Int, height: Int) {
        // Does nothing until both the app context and a loaded video exist, so it must follow a
        // successful preload.
        AdfurikunSdk.getAppContext()?.let {context ->
            nativeVideo?.let {video ->
                calculateAdSize(width, height, video.videoOrientation).let { size ->
                    mediaView = NendAdNativeMediaView(context).apply {
                        // size[0] is taken as the width and size[1] as the height, centered in the
                        // parent FrameLayout.
                        layoutParams = FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)
                        setMedia(nativeVideo)
                        // Clickable views are registered on the video only if
                        // registerClickableViews ran before this setup call.
                        if (null != clickableViews) {
                            video.registerInteractionViews(clickableViews)
                        }
                        setMediaViewListener(getMediaViewListener())
                    }
                }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // The video and loader are released before their references are cleared; the cached
        // callback and listener objects are kept for reuse.
        nativeVideo?.deactivate()
        videoLoader?.releaseLoader()
        nativeVideo = null
        // With videoLoader null, preload cannot load again unless initWorker rebuilds the loader.
        videoLoader = null
        mediaView = null
        clickableViews = null
    }

    override fun preload() {
        // Skipped while a video is held, so repeated preload calls do not send overlapping
        // requests.
        if (null == nativeVideo) {
            super.preload()
            videoLoader?.loadAd(getLoaderCallback())
        }
    }

    override fun changeAdSize(width: Int, height: Int) {
        nativeVideo?.let {video ->
            calculateAdSize(width, height, video.videoOrientation).let {size ->
                mediaView?.let {
                    it.layoutParams = FrameLayout.LayoutParams(size[0], size[1], Gravity.CENTER)
                }
            }
        }
    }

    fun registerClickableViews(views: ArrayList<View>?) {
        // Only the reference is stored; the list is read later in setup.
        clickableViews = views
    }

    // private
    // orientation 1 is portrait (9:16), anything else is landscape (16:9)
    private fun calculateAdSize(
        width: Int,
        height: Int,
        orientation: Int
    ): IntArray {
        // Any orientation value other than 1, such as 0 or 2, takes the 16:9 branch.
        return if (1 == orientation) {
            Util.convertNativeAdSize9_16(width, height)
        } else {
            Util.convertNativeAdSize16_9(width, height)
        }
    }

    private fun getLoaderCallback(): NendAdNativeVideoLoader.Callback {
        // Created once and reused, so every loadAd call receives the same callback instance.
        if (null == loaderCallback) {
            loaderCallback = object : NendAdNativeVideoLoader.Callback {
                override fun onSuccess(adNativeVideo: NendAdNativeVideo) {

                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeVideoLoader.Callback.onSuccess")

                    // The first result is always accepted; a later result replaces the stored
                    // video only when it contains a video.
                    if (null == nativeVideo || adNativeVideo.hasVideo()) {
                        nativeVideo = adNativeVideo
                        nativeVideo?.let {
                            // Fullscreen mute is set only for ENABLE or DISABLE; a null or other
                            // status leaves the nend default in place.
                            AdfurikunMovieOptions.soundStatus?.let { it1 ->
                                if (it1 == AdfurikunSdk.Sound.ENABLE) {
                                    it.setMutePlayingFullscreen(false)
                                } else if (it1 == AdfurikunSdk.Sound.DISABLE) {
                                    it.setMutePlayingFullscreen(true)
                                }
                            }
                            val adnw_app_key = adspotId
                            val title: String = it.titleText
                            val desc: String = it.descriptionText
                            // Load success is reported with network id "6009", adspotId as the app
                            // key and media type Movie.
                            val nativeAdInfo = AdfurikunNativeAdInfo(this@NativeAdWorker_Nend, "6009", adnw_app_key, title, desc)
                            nativeAdInfo.mediaTypeStatus = AdNetworkWorkerCommon.MediaType.Movie.name
                            notifyLoadSuccess(nativeAdInfo)
                        }
                    }
                }

                override fun onFailure(errCode: Int) {

                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeVideoLoader.Callback.onFailure errorCode: " + errCode)

                    // A failure is reported only while no video is held; after a success, later
                    // failures are only logged.
                    if (null == nativeVideo) {
                        sendLoadFail(getAdNetworkKey(), errCode)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey(), errCode))
                    }
                }
            }
        }

        return loaderCallback as NendAdNativeVideoLoader.Callback
    }

    private fun getMediaViewListener(): NendAdNativeMediaViewListener {
        if (null == mediaViewListener) {
            mediaViewListener = object : NendAdNativeMediaViewListener {
                override fun onStartPlay(view: NendAdNativeMediaView) {
                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeMediaViewListener.onStartPlay")
                    // mIsPlaying is never cleared in this listener, so only the first onStartPlay
                    // triggers notifyMovieStart and replays are not re-reported.
                    if (!mIsPlaying) {
                        notifyMovieStart()
                        mIsPlaying = true
                    }
                }

                override fun onCloseFullScreen(view: NendAdNativeMediaView) {
                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeMediaViewListener.onCloseFullScreen")
                }

                override fun onCompletePlay(view: NendAdNativeMediaView) {
                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeMediaViewListener.onCompletePlay")
                    // The finish is reported once, as a completed play, guarded by the
                    // movie-finished flag.
                    if (!isMovieFinished()) {
                        notifyMovieFinish(true)
                        setMovieFinished(true)
                    }
                }

                override fun onError(code: Int, message: String) {
                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeMediaViewListener.onError errorCode: " + code + ", errorMessage: " + message)
                    // A playback error is reported as a load failure carrying only the network
                    // key, without the nend error code or message.
                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                }

                override fun onOpenFullScreen(view: NendAdNativeMediaView) {
                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeMediaViewListener.onOpenFullScreen")
                }

                override fun onStopPlay(view: NendAdNativeMediaView) {
                    LogUtil.debug("adfurikun", logTag() + ": NendAdNativeMediaViewListener.onStopPlay")
                }
            }
        }

        return mediaViewListener as NendAdNativeMediaViewListener
    }

    companion object
}
