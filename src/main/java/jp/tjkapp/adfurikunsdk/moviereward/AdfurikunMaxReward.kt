/*
 * Bridges one AdfurikunMovieReward into AppLovin MAX as a rewarded adapter: MAX calls initialize,
 * then loadRewardedAd and showRewardedAd, and the private listener turns the reward object's
 * callbacks into MAX listener calls. The MAX listener and the reward object are each kept from the
 * first call that sets them and only onDestroy clears them, so show finds a prepared ad only after
 * a load has succeeded.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity

import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk

class AdfurikunMaxReward(sdk: AppLovinSdk):MediationAdapterBase(sdk), MaxRewardedAdapter {

    override fun getAdapterVersion(): String {
        return "1.0.0"
    }

    override fun getSdkVersion(): String {
        return AdfurikunSdk.getVersion()
    }

    private var rewardListener: MaxRewardedAdapterListener? = null
    private var movieReward: AdfurikunMovieReward? = null
    private var appId: String? = null

    override fun initialize(
        parameters: MaxAdapterInitializationParameters?,
        activity: Activity?,
        listener: MaxAdapter.OnCompletionListener?
    ) {
        LogUtil.debug("adfurikun", "AdfurikunMaxReward: initialize")

        // Success is reported right after initLocal, whatever its outcome, with no message.
        AdfurikunSdk.initLocal(activity)
        listener?.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxRewardedAdapterListener?
    ) {
        appId = parameters?.thirdPartyAdPlacementId
        // Only the first non-null listener is kept; listeners passed to later load or show calls
        // are ignored until onDestroy clears the field.
        if (rewardListener == null) {
            rewardListener = listener
        }
        // A missing parameters object also lands here, since appId is then null; this failure goes
        // to the listener passed in, not the stored one.
        if (appId.isNullOrBlank()) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: loadRewardedAd appId is invalid")
            listener?.onRewardedAdLoadFailed(MaxAdapterError.BAD_REQUEST)
            return
        }

        LogUtil.debug("adfurikun", "AdfurikunMaxReward: loadRewardedAd appId=$appId")
        // The reward object is built once, from the first placement id and activity; later loads
        // reuse it even if appId has changed.
        if (movieReward == null) {
            movieReward = AdfurikunMovieReward(appId, activity)
            movieReward?.setAdfurikunMovieRewardListener(mAdfurikunListener)
        }
        movieReward?.load()
    }

    /**
     * Detaching the listener and nulling both fields lets the next load build a fresh reward
     * object and keep a fresh MAX listener.
     */
    override fun onDestroy() {
        movieReward?.removeAdfurikunMovieRewardListener()
        movieReward = null
        rewardListener = null
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxRewardedAdapterListener?
    ) {
        LogUtil.debug("adfurikun", "AdfurikunMaxReward: showRewardedAd")
        if (rewardListener == null) {
            rewardListener = listener
        }
        // No reward object, or one not prepared, gives the display failure.
        movieReward?.takeIf { it.isPrepared() }?.apply {
            val builder = parameters?.localExtraParameters
            // Non-empty local extra parameters are handed to play; an empty or missing map plays
            // with no arguments.
            if (builder != null && builder.size > 0) {
                play(builder)
            } else {
                play()
            }
        } ?: listener?.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
    }

    private val mAdfurikunListener = object : AdfurikunMovieRewardListener {
        // isFailed is not read; every prepare success is reported to MAX as loaded.
        override fun onPrepareSuccess(isFailed: Boolean) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onPrepareSuccess")
            rewardListener?.onRewardedAdLoaded()
        }

        // No ad reaches MAX as no fill, any other load failure as an internal error.
        override fun onPrepareFailure(error: AdfurikunMovieError?) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onPrepareFailure")
            rewardListener?.onRewardedAdLoadFailed(if (error?.errorType == AdfurikunMovieError.MovieErrorType.NO_AD) MaxAdapterError.NO_FILL else MaxAdapterError.INTERNAL_ERROR)
        }

        override fun onStartPlaying(movie: MovieRewardData) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onStartPlaying appId=${movie.adfurikunAppId}")
            // MAX is told the video started, then that the ad displayed, in that order.
            rewardListener?.apply {
                onRewardedAdVideoStarted()
                onRewardedAdDisplayed()
            }
        }

        override fun onFinishedPlaying(movie: MovieRewardData) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onFinishedPlaying appId=${movie.adfurikunAppId}")
            rewardListener?.onRewardedAdVideoCompleted()
        }

        override fun onFailedPlaying(movie: MovieRewardData) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onFailedPlaying appId=${movie.adfurikunAppId}")
            rewardListener?.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR)
        }

        override fun onAdClose(movie: MovieRewardData) {
            LogUtil.debug("adfurikun", "AdfurikunMaxReward: AdfurikunListener.onAdClose appId=${movie.adfurikunAppId}")
            // The reward is granted on close, before hidden, whether or not onFinishedPlaying ran
            // first.
            rewardListener?.apply {
                onUserRewarded(reward)
                onRewardedAdHidden()
            }
        }
    }
}
