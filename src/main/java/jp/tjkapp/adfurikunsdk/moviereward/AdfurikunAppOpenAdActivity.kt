/*
 * Shows the Mintegral splash ad held by the worker handed over through sAdWorker in a full-screen
 * activity, and relays show success, show failure and dismiss back to that worker. onCreate checks
 * that the splash handler is ready, attaches playListener, then shows the ad into a bare
 * FrameLayout. Failure and dismiss both go through finishAd, which detaches the listener, clears
 * the handoff and finishes.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

class AdfurikunAppOpenAdActivity : Activity() {

    companion object {
        /**
         * Static handoff of the worker to show, because the Activity is started without a direct
         * reference to it. It is cleared in finishAd().
         */
        internal var sAdWorker: AppOpenAdWorker_Mintegral? = null
    }

    /**
     * Guards finishAd so the detach, clear and finish steps run only once, even when more than one
     * callback arrives.
     */
    private var destroyed = false

    private val playListener = object : MBSplashShowListener {
        override fun onShowSuccessed(ids: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onShowSuccessed")
            sAdWorker?.notifyPlaySuccess()
        }

        override fun onShowFailed(ids: MBridgeIds?, message: String?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onShowFailed")
            sAdWorker?.notifyPlayFail(errorMessage = message)
            finishAd()
        }

        override fun onDismiss(ids: MBridgeIds?, dismissType: Int) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onDismiss")
            sAdWorker?.onAdClose()
            finishAd()
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onAdClicked")
        }

        // Countdown ticks are ignored.
        override fun onAdTick(ids: MBridgeIds?, remainingMillis: Long) = Unit

        override fun onZoomOutPlayStart(ids: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onZoomOutPlayStart")
        }

        override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
            LogUtil.debug("adfurikun", "AdfurikunAppOpenAdActivity: MBSplashShowListener.onZoomOutPlayFinish")
        }

    }

    /**
     * Assigned only when the handler is ready, so it must not be read on the failure path.
     */
    private lateinit var container: FrameLayout

    fun finishAd() {
        if (!destroyed) {
            destroyed = true
            sAdWorker?.mbSplashHandler?.setSplashShowListener(null)
            sAdWorker = null
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val splashHandler = sAdWorker?.mbSplashHandler
        // No handler, or one that is not ready, reports a play failure and closes at once. The
        // listener is attached before show() so no callback is missed.
        if (splashHandler == null || !splashHandler.isReady) {
            sAdWorker?.notifyPlayFail()
            finish()
        } else {
            container = FrameLayout(this)
            setContentView(container)
            sAdWorker?.mbSplashHandler?.setSplashShowListener(playListener)
            sAdWorker?.mbSplashHandler?.show(container)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Skipping super for the back key keeps the Activity's default back handling from starting
        // while the ad is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

}
