package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

/**
 * The in-house native ad's view: the content NativeAdWorker_9998 downloaded, an image or a video
 * with its end card. It tells the worker when the content starts, has played, fails or is tapped.
 */
class AdfurikunInHouseNativeAd(private val context: Context) {
    companion object {
        /** The worker whose content to show; NativeAdWorker_9998 sets it before making the view. */
        var sAdNetworkWorker: NativeAdWorker_9998? = null
    }

    /**
     * Read once at construction; a later change to sAdNetworkWorker does not reach this view.
     */
    private val worker = sAdNetworkWorker
    private val handler = Handler(Looper.getMainLooper())
    private val mainView = FrameLayout(context).apply { setOnClickListener { onClick() } }
    private var videoView: VideoView? = null
    private var played = false

    fun getMainView(): View? = mainView

    /** Puts the content in the view; once it can play, the worker hears the movie start. */
    fun setupMediaPlayer() {
        val files = worker?.preparedAdList().orEmpty()
        if (worker == null || files.isEmpty()) {
            worker?.failedPlaying()
            return
        }
        played = false
        // A video needs two files, the video and then its end card. With fewer files, the first is
        // shown as an image.
        if (worker.isImageContents == 0 && files.size > 1) {
            val video = VideoView(context)
            videoView = video
            mainView.removeAllViews()
            mainView.addView(video)
            // The worker hears the start when the video is ready, not when it plays; movieStart
            // plays it.
            video.setOnPreparedListener { worker.notifyMovieStart() }
            video.setOnCompletionListener {
                showImage(files[1].path)
                finish()
            }
            video.setOnErrorListener { _, _, _ ->
                worker.failedPlaying()
                true
            }
            video.setVideoPath(files[0].path)
        } else if (showImage(files[0].path)) {
            worker.notifyMovieStart()
        } else {
            worker.failedPlaying()
        }
    }

    /** Plays the content: the video, or the image for the worker's close time. */
    fun movieStart() {
        val video = videoView
        if (video != null) {
            video.start()
        } else {
            // For example, closeSec 5 calls finish after 5000 ms.
            handler.postDelayed({ finish() }, (worker?.closeSec ?: NativeAdWorker_9998.DEFAULT_CLOSE_SEC) * 1000L)
        }
    }

    fun pause() {
        videoView?.pause()
    }

    fun resume() {
        // A video that has already finished is not started again.
        videoView?.takeIf { !played }?.start()
    }

    private fun showImage(path: String): Boolean {
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        mainView.removeAllViews()
        mainView.addView(ImageView(context).apply { setImageBitmap(bitmap) })
        return true
    }

    private fun finish() {
        // The worker hears finishPlaying at most once.
        if (!played) {
            played = true
            worker?.finishPlaying()
        }
    }

    private fun onClick() {
        val worker = worker ?: return
        worker.onClick()
        // The tap reaches the worker even with no landing page. NEW_TASK lets a context that is
        // not an Activity start the view.
        if (worker.lpUrl.isNotBlank()) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(worker.lpUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
