/*
 * Adapts the Nend video ad SDK to the mediation worker contract. initWorker builds either an
 * interstitial or a rewarded NendAdVideo from the api_key and adspot_id parameters, preload asks
 * it to load, and isPrepared and play show it on the current activity. SDK callbacks arrive on one
 * of two inner listener classes, which turn them into the base class notify calls followed by
 * resetPlaying. The ad type captured on load decides where the finish of an interstitial is
 * reported. initWorker must succeed first, because preload and play return early while video is
 * null.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Bundle
import net.nend.android.NendAdInterstitialVideo
import net.nend.android.NendAdRewardItem
import net.nend.android.NendAdRewardedActionListener
import net.nend.android.NendAdRewardedVideo
import net.nend.android.NendAdUserFeature
import net.nend.android.NendAdVideo
import net.nend.android.NendAdVideoActionListener
import net.nend.android.NendAdVideoPlayingStateListener
import net.nend.android.NendAdVideoType

private const val TAG = "adfurikun"

open class AdNetworkWorker_Nend(adNetworkKey: String): AdNetworkWorker() {

    /**
     * Fixed key returned by getAdNetworkKey and attached to every load-failure report.
     */
    private val mAdNetworkKey: String = adNetworkKey

    /**
     * Null until initWorker succeeds and again after destroy; preload and play do nothing while it
     * is null.
     */
    private var video: NendAdVideo? = null
    /**
     * Set from the loaded ad in onLoaded and read by play and onClosed; it keeps its previous
     * value if reading the type throws.
     */
    private var videoType: NendAdVideoType? = null
    /**
     * Cached so that repeated plays register the same listener object instead of a new one each
     * time.
     */
    private var playingListener: NendAdVideoPlayingStateListener? = null

    override fun getAdNetworkKey(): String = mAdNetworkKey

    override fun getAdNetworkName(): String = "Nend"

    override fun isProvideTestMode(): Boolean = false

    override fun destroy() {
        super.destroy()
        // Releasing and then dropping the reference makes later preload and play calls return
        // early.
        video?.releaseAd()
        video = null
    }

    override fun initWorker() {
        LogUtil.debug(TAG, "${logTag()}: init")
        // Without an application context nothing is created and no init failure is notified.
        AdfurikunSdk.appContext?.let {
            val apiKey = getAdNetworkParams()?.getString("api_key")
            val adspotId = getAdNetworkParams()?.getString("adspot_id")

            if (!apiKey.isNullOrBlank() && !adspotId.isNullOrBlank()) {
                // isInterstitial picks both the ad subclass and the listener; only the rewarded
                // path gets the listener that handles onRewarded.
                video = if (isInterstitial) {
                    // adspotId is smart-cast to non-null by the blank check above; toInt still
                    // throws for a non-numeric id such as "12a", which isCheckParams rejects
                    // through toIntOrNull.
                    NendAdInterstitialVideo(it, adspotId.toInt(), apiKey).apply {
                        setActionListener(BaseListener())
                    }
                } else {
                    NendAdRewardedVideo(it, adspotId.toInt(), apiKey).apply {
                        setActionListener(RewardedListener())
                    }
                }
                video?.setMediationName("adfurikun")
                video?.setUserFeature(buildUserFeature())
            } else {
                val message = "${logTag()}: init is failed. api_key or spot_id is empty"
                LogUtil.debug(TAG, message)
                notifyInitFailed(message)
            }
        }
    }

    /**
     * Age is set only when positive, so 0 or -1 leaves it unset; any gender other than male or
     * female also leaves gender unset.
     */
    private fun buildUserFeature(): NendAdUserFeature {
        val builder = NendAdUserFeature.Builder()
        val age = AdfurikunMovieOptions.getCommonUserAge()
        if (age > 0) {
            builder.setAge(age)
        }
        when (AdfurikunMovieOptions.getCommonUserGender()) {
            AdfurikunSdk.Gender.MALE -> builder.setGender(NendAdUserFeature.Gender.MALE)
            AdfurikunSdk.Gender.FEMALE -> builder.setGender(NendAdUserFeature.Gender.FEMALE)
            else -> {
                // no-op
            }
        }
        return builder.build()
    }

    /**
     * Valid only when the bundle exists, api_key passes isAdNetworkParamsValid and adspot_id
     * parses as an Int: "1234" passes, while "abc" or a missing id fails. Any exception yields
     * false.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            bundle != null && isAdNetworkParamsValid(bundle.getString("api_key"))
            && bundle.getString("adspot_id")?.toIntOrNull() != null
        } catch (e: Exception) {
            false
        }
    }

    override fun isPrepared(): Boolean {
        // False while mIsPlaying is set, so an ad that is already showing is not offered again.
        val isPrepared = video?.isLoaded == true && !mIsPlaying
        LogUtil.debug(TAG, "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun play() {
        super.play()

        // super.play() has already run when these early returns skip the show.
        val activity = AdfurikunSdk.currentActivity ?: return
        val video = this.video ?: return
        // The mute option reaches only the interstitial class; a rewarded ad ignores the sound
        // setting.
        when (AdfurikunMovieOptions.getSoundStatus()) {
            AdfurikunSdk.Sound.ENABLE -> {
                (video as? NendAdInterstitialVideo)?.setMuteStartPlaying(false)
            }
            AdfurikunSdk.Sound.DISABLE -> {
                (video as? NendAdInterstitialVideo)?.setMuteStartPlaying(true)
            }
            else -> {}
        }

        // Only NORMAL ads get the playing-state listener, whose onCompleted reports finish for
        // interstitials; PLAYABLE interstitials report finish in onClosed instead.
        if (NendAdVideoType.NORMAL == videoType) {
            video.playingState().setPlayingStateListener(getPlayingStateListener())
        }
        // Set before showAd so that isPrepared already returns false while the ad opens.
        mIsPlaying = true
        video.showAd(activity)
    }

    override fun preload() {
        // super.preload runs only after every early return has passed, so skipped calls leave the
        // base state untouched.
        if (mIsLoading) {
            LogUtil.detail(TAG, "${logTag()} : preload() already loading. skip")
            return
        }

        val video = video ?: return
        if (video.isLoaded) return

        super.preload()
        video.loadAd()
    }

    /**
     * Attached to interstitial ads; it has no reward callback.
     */
    private inner class BaseListener: NendAdVideoActionListener {
        override fun onLoaded(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onLoaded")

            try {
                // The guard ensures that a failure while reading the type still reports
                // preparation success.
                videoType = nendAdVideo.type
            } catch (e: Exception) {
            }

            notifyPrepareSuccess()
        }

        override fun onFailedToLoad(nendAdVideo: NendAdVideo, errorCode: Int) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onFailedToLoad")
            // The SDK error code goes both to sendLoadFail and, wrapped in AdNetworkError, to
            // notifyLoadFail.
            sendLoadFail(mAdNetworkKey, errorCode, null, true)
            notifyLoadFail(AdNetworkError(mAdNetworkKey, errorCode, null))
        }

        override fun onShown(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onShown")
            notifyStartPlaying()
        }

        override fun onFailedToPlay(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onFailedToPlay")
            notifyFailedPlaying()
            // Called after the failure notify, in the same order as in onClosed.
            resetPlaying()
        }

        override fun onAdClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onAdClicked")
        }

        override fun onInformationClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener InformationClicked")
        }

        override fun onClosed(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onClosed")
            // A PLAYABLE interstitial has no completion listener registered in play, so its finish
            // is reported here, just before the close.
            if (isInterstitial && NendAdVideoType.PLAYABLE == videoType) {
                notifyFinishPlaying()
            }
            notifyAdClose()
            resetPlaying()
        }
    }

    /**
     * Attached to rewarded ads; it adds onRewarded on top of the same callbacks as BaseListener.
     */
    private inner class RewardedListener: NendAdVideoActionListener, NendAdRewardedActionListener {
        override fun onLoaded(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onLoaded")

            try {
                videoType = nendAdVideo.type
            } catch (e: Exception) {
            }

            notifyPrepareSuccess()
        }

        override fun onFailedToLoad(nendAdVideo: NendAdVideo, errorCode: Int) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onFailedToLoad")
            sendLoadFail(mAdNetworkKey, errorCode, null, true)
            notifyLoadFail(AdNetworkError(mAdNetworkKey, errorCode, null))
        }

        override fun onShown(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onShown")
            notifyStartPlaying()
        }

        override fun onFailedToPlay(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onFailedToPlay")
            notifyFailedPlaying()
            resetPlaying()
        }

        /**
         * For rewarded ads, finish is reported only when the SDK grants the reward; closing early
         * gives a close with no finish.
         */
        override fun onRewarded(nendAdVideo: NendAdVideo, nendAdRewardItem: NendAdRewardItem) {
            LogUtil.detail(TAG, "${logTag()}: NendAdRewardedListener onRewarded")
            notifyFinishPlaying()
        }

        override fun onAdClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onAdClicked")
        }

        override fun onInformationClicked(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener InformationClicked")
        }

        override fun onClosed(nendAdVideo: NendAdVideo) {
            LogUtil.detail(TAG, "${logTag()}: NendAdVideoListener onClosed")
            if (isInterstitial && NendAdVideoType.PLAYABLE == videoType) {
                notifyFinishPlaying()
            }
            notifyAdClose()
            resetPlaying()
        }
    }

    /**
     * Created on first use and stored in playingListener, so later calls return the same object.
     */
    private fun getPlayingStateListener(): NendAdVideoPlayingStateListener {
        return playingListener
            ?: object : NendAdVideoPlayingStateListener {
                override fun onStarted(nendAdVideo: NendAdVideo) {
                    LogUtil.detail(TAG, "${logTag()}: NendAdVideoPlayingStateListener onStarted")
                }

                override fun onStopped(nendAdVideo: NendAdVideo) {
                    LogUtil.detail(TAG, "${logTag()}: NendAdVideoPlayingStateListener onStopped")
                }

                override fun onCompleted(nendAdVideo: NendAdVideo) {
                    LogUtil.detail(TAG, "${logTag()}: NendAdVideoPlayingStateListener onCompleted")
                    // Finish is reported here only for interstitials; rewarded ads report it
                    // through onRewarded.
                    if (isInterstitial) {
                        notifyFinishPlaying()
                    }
                }
            }.also {
                this.playingListener = it
            }
    }

    companion object {

    }
}
