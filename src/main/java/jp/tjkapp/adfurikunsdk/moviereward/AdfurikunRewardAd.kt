/*
 * Takes its worker from the companion in onCreate and reports back to it: start, one finish,
 * failure, close and click, plus played-interval, close-button and app-state events. One
 * main-thread handler runs both the close timer and the repeating played-interval task. onDestroy
 * cancels both and clears the companion only if it still points at this worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import java.io.File

/**
 * Shows the in-house reward ad that AdNetworkWorker_9998.play() hands over: its image, or its video
 * and then the end card image. Close shows after closeSec (after skipSec where the ad can be
 * skipped); a tap on the content opens the landing page as clickValidTiming allows.
 */
class AdfurikunRewardAd : Activity() {
    companion object {
        /** The worker to show; AdNetworkWorker_9998.play() sets it before starting the Activity. */
        var sAdNetworkWorker: AdNetworkWorker_9998? = null
    }

    private val handler = Handler(Looper.getMainLooper())
    private var worker: AdNetworkWorker_9998? = null
    private lateinit var content: FrameLayout
    private lateinit var closeButton: Button
    private var played = false
    private var paused = false
    /**
     * Running total reported by the played-interval task.
     */
    private var playedSeconds = 0

    /**
     * Each run adds the interval to the total, reports the total and schedules itself again. With
     * interval 5, it reports 5, 10 and 15 at 5 s, 10 s and 15 s, and so on until onDestroy cancels
     * it.
     */
    private val playedIntervalTask = object : Runnable {
        override fun run() {
            val interval = worker?.playedEventInterval ?: return
            playedSeconds += interval
            worker?.sendPlayedIntervalEvent(playedSeconds)
            handler.postDelayed(this, interval * 1000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val worker = sAdNetworkWorker
        val files = worker?.preparedAdList().orEmpty()
        // A video needs two files, the video and its end card; an image needs one. Too few ends
        // the ad as failed before any view is built.
        if (worker == null || files.size < (if (worker.isImageContents == 0) 2 else 1)) {
            worker?.failedPlaying()
            finish()
            return
        }
        this.worker = worker
        content = FrameLayout(this)
        content.setOnClickListener { onContentClick() }
        closeButton = Button(this).apply {
            text = "Close"
            visibility = View.GONE
            setOnClickListener { close() }
        }
        setContentView(FrameLayout(this).apply {
            addView(content)
            addView(closeButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        })
        // When the image can't be read, showImage has already reported the failure and finished,
        // so startPlaying is never sent.
        if (worker.isImageContents == 0) playVideo(files[0], files[1]) else if (!showImage(files[0])) return
        worker.startPlaying()
        // With skipping on, the earlier time wins; for example, skipSec 5 and closeSec 30 shows
        // Close after 5 s.
        val closeSec = if (worker.isSkipEnable) minOf(worker.skipSec, worker.closeSec) else worker.closeSec
        handler.postDelayed({
            // An image has played once its close time is reached.
            if (worker.isImageContents == 1) finishPlaying()
            closeButton.visibility = View.VISIBLE
            worker.sendDisplayedCloseButtonEvent()
        }, closeSec * 1000L)
        // An interval of 0 or less sends no played-interval events.
        if (worker.playedEventInterval > 0) handler.postDelayed(playedIntervalTask, worker.playedEventInterval * 1000L)
    }

    /** False, and the ad ends as failed, when the image can't be read. */
    private fun showImage(file: File): Boolean {
        val bitmap = BitmapFactory.decodeFile(file.path)
        if (bitmap == null) {
            worker?.failedPlaying()
            finish()
            return false
        }
        content.removeAllViews()
        content.addView(ImageView(this).apply { setImageBitmap(bitmap) })
        return true
    }

    private fun playVideo(video: File, endCard: File) {
        val videoView = VideoView(this)
        content.addView(videoView)
        // finishPlaying runs before the end card is decoded, so the finish is reported even if the
        // end card then fails.
        videoView.setOnCompletionListener {
            finishPlaying()
            showImage(endCard)
        }
        // Returning true marks the error as handled, so the completion listener doesn't also run
        // and report a finish.
        videoView.setOnErrorListener { _, _, _ ->
            worker?.failedPlaying()
            finish()
            true
        }
        videoView.setVideoPath(video.path)
        videoView.start()
    }

    /**
     * The flag makes repeated calls notify only once. It also allows landing-page taps when
     * clickValidTiming is FINISH.
     */
    private fun finishPlaying() {
        if (!played) {
            played = true
            worker?.finishPlaying()
        }
    }

    private fun onContentClick() {
        val worker = worker ?: return
        worker.onClick()
        // onClick is reported on every tap, even when no page opens. Under FINISH, the page opens
        // only after the ad has played.
        if (worker.lpUrl.isBlank() || (worker.clickValidTiming == AdNetworkWorker_9998.ClickValidTiming.FINISH && !played)) return
        // With adCloseBeforeTransition 1, the ad reports its close and finishes before the page
        // opens.
        if (worker.adCloseBeforeTransition == 1) close()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(worker.lpUrl)))
    }

    private fun close() {
        // Once finish() has run, further Close or Back presses don't report adClose again.
        if (isFinishing) return
        worker?.adClose()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The first onResume sends nothing; only a resume that follows a pause reports the
        // foreground state.
        if (paused) {
            paused = false
            worker?.sendApplicationStateEvent(true)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
        worker?.sendApplicationStateEvent(false)
    }

    @Deprecated("Back closes the ad only once Close shows.")
    override fun onBackPressed() {
        // onCreate can return before closeButton is set. Until Close shows, Back does nothing.
        if (::closeButton.isInitialized && closeButton.visibility == View.VISIBLE) close()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        // Cleared only when it is still this worker, so a worker set for a newer Activity stays in
        // place.
        if (sAdNetworkWorker === worker) sAdNetworkWorker = null
    }
}
