/*
 * Connects the Zucks SDK to the AdNetworkWorker base class using a single frame_id parameter.
 * Depending on isFullscreenAd(), each preload creates either a new fullscreen interstitial or a
 * new rewarded ad. Each ad object gets a listener that is created once and cached in a field. The
 * listeners turn SDK events into the base notify calls. play shows whichever object the current
 * mode holds, and destroy dismisses and drops all of them. Both preload and play need a current
 * activity.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle

import net.zucks.listener.AdFullscreenInterstitialListener
import net.zucks.sdk.rewardedad.ZucksRewardedAd
import net.zucks.sdk.rewardedad.ZucksRewardedAdException
import net.zucks.view.AdFullscreenInterstitial

class AdNetworkWorker_Zucks(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Stays empty until initWorker reads it. preload does nothing while it is blank.
     */
    private var frameId: String = ""
    private var rewardedListener: ZucksRewardedAd.Listener? = null
    private var rewardedAd: ZucksRewardedAd? = null
    private var fullscreenListener: AdFullscreenInterstitialListener? = null
    private var fullscreenInterstitial: AdFullscreenInterstitial? = null

    override fun getAdNetworkName(): String {
        return "Zucks"
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun isCheckParams(adNetworkParams: Bundle?): Boolean {
        return try {
            // Returns true only for a non-null bundle whose frame_id passes
            // isAdNetworkParamsValid. Any exception yields false.
            adNetworkParams != null && isAdNetworkParamsValid(adNetworkParams.getString("frame_id"))
        } catch (ex: Exception) {
            false
        }
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        val params = getAdNetworkParams()

        frameId = params?.getString("frame_id") ?: ""

        // Init only reports the failure. The blank frameId then makes every later preload a silent
        // no-op.
        if (frameId.isBlank()) {
            val msg = "${logTag()}: init is failed. frame_id is empty"
            LogUtil.debug_e("adfurikun", msg)
            notifyInitFailed(msg)
        }
    }

    override fun preload() {
        val preloadTag = "preload"
        // すでにロード中かチェック
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: $preloadTag - already loading... skip")
            return
        }

        val currentActivity = AdfurikunSdk.getCurrentActivity()
        // With a blank frame id or no current activity, preload returns without notifying success
        // or failure.
        if (frameId.isNotBlank() && currentActivity != null) {
            if (isFullscreenAd()) {
                // 全画面表示の場合
                fullscreenInterstitial = AdFullscreenInterstitial(currentActivity, frameId, obtainFullscreenListener())
                    .apply {
                        // Here super is the worker's base class. Its preload runs after the new
                        // object is built and before loading starts. Each preload replaces any
                        // earlier ad object.
                        super.preload()
                        load()
                    }
            } else {
                // リワード広告の場合
                rewardedAd = ZucksRewardedAd(frameId, obtainRewardedListener())
                    .apply {
                        super.preload()
                        load(currentActivity)
                    }
            }
        }
    }

    override fun play() {
        super.play()

        // Without a current activity nothing is shown and mIsPlaying stays unchanged, although the
        // base play has already run.
        AdfurikunSdk.getCurrentActivity()?.also { activity ->

            // 再生処理
            if (isFullscreenAd()) {
                // 全画面表示の場合
                fullscreenInterstitial?.show()
            } else {
                // リワード広告の場合
                rewardedAd?.show(activity)
            }
            mIsPlaying = true
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // A missing ad object counts as not prepared in either mode.
        val prepared = if (isFullscreenAd()) {
            // 全画面表示の場合
            fullscreenInterstitial?.isLoaded == true
        } else {
            // リワード広告の場合
            rewardedAd?.isAvailable == true
        }

        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")

        return prepared
    }

    override fun destroy() {
        super.destroy()

        rewardedAd = null
        rewardedListener = null
        // The interstitial is dismissed before its reference is dropped. Clearing the listeners
        // means the next preload builds new ones.
        fullscreenInterstitial?.dismiss()
        fullscreenInterstitial = null
        fullscreenListener = null
    }

    private fun obtainRewardedListener(): ZucksRewardedAd.Listener {
        // A cached listener is reused across preloads, so each new ad object reports to the same
        // instance.
        return rewardedListener ?: object : ZucksRewardedAd.Listener {
            override fun onLoaded(ad: ZucksRewardedAd) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onLoaded")
                notifyPrepareSuccess()
            }

            override fun onLoadFailed(ad: ZucksRewardedAd, error: ZucksRewardedAdException) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onLoadFailed code: ${error.code}")
                // The Zucks error code is passed both to the load-fail report and to the
                // AdNetworkError.
                sendLoadFail(getAdNetworkKey(), error.code, null, true)
                notifyLoadFail(AdNetworkError(getAdNetworkKey(), error.code, null))
            }

            override fun onOpened(ad: ZucksRewardedAd) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onOpened")
            }

            override fun onClicked(ad: ZucksRewardedAd) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onClicked")
            }

            override fun onPlaybackFailed(ad: ZucksRewardedAd, error: ZucksRewardedAdException) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onPlaybackFailed code: ${error.code}")
                // Unlike the fullscreen path, playback failures here carry the SDK error code.
                notifyFailedPlaying(error.code)
            }

            override fun onClosed(ad: ZucksRewardedAd) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onClosed")
                notifyAdClose()
                resetPlaying()
            }

            override fun onShouldReward(ad: ZucksRewardedAd) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onShouldReward")
                // Reward completion is reported here. Closing and resetting the playing state
                // happen separately in onClosed.
                notifyFinishPlaying()
            }

            override fun onStarted(ad: ZucksRewardedAd) {
                LogUtil.detail("adfurikun", "${logTag()}: ZucksRewardedAd.Listener.onStarted")
                notifyStartPlaying()
            }

        }.also { rewardedListener = it }
    }

    private fun obtainFullscreenListener(): AdFullscreenInterstitialListener {
        // Cached in the same way as the rewarded listener.
        return fullscreenListener ?: object : AdFullscreenInterstitialListener() {
            override fun onLoadFailure(e: Exception?) {
                super.onLoadFailure(e)
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onLoadFailure")
                // Fullscreen load failures carry no code, so 0 is sent and the AdNetworkError gets
                // null.
                sendLoadFail(getAdNetworkKey(), 0, null, true)
                notifyLoadFail(AdNetworkError(getAdNetworkKey(), null, null))
            }

            override fun onShowFailure(e: Exception?) {
                super.onShowFailure(e)
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onShowFailure")
                notifyFailedPlaying()
            }

            override fun onCloseAd() {
                super.onCloseAd()
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onCloseAd")
                // This listener has no reward event, so a close is treated as a finished play
                // before the close and reset are reported.
                notifyFinishPlaying()
                notifyAdClose()
                resetPlaying()
            }

            override fun onReceiveAd() {
                super.onReceiveAd()
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onReceiveAd")
                notifyPrepareSuccess()
            }

            override fun onCancelDisplayRate() {
                super.onCancelDisplayRate()
                // A cancelled display rate is only logged, so no prepare or fail notification
                // follows from it.
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onCancelDisplayRate")
            }

            override fun onShowAd() {
                super.onShowAd()
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onShowAd")
                notifyStartPlaying()
            }

            override fun onTapAd() {
                super.onTapAd()
                LogUtil.detail("adfurikun", "${logTag()}: AdFullscreenInterstitialListener.onTapAd")
            }
        }.also { fullscreenListener = it }
    }

    companion object
}
