/*
 * Adapts the IronSource demand-only SDK to the worker base class. It loads and shows either an
 * interstitial or a rewarded video for a single instance id, and turns IronSource callbacks into
 * the base class's notify calls. initWorker reads app_key and instance_id from the network params,
 * initializes IronSource and applies consent, age and gender settings. preload and play then
 * register the listener for the current format, which is created lazily, before they call load or
 * show. While an ad plays, the first activity created is passed to IronSource.onPause, and
 * IronSource.onResume is called when an activity of that same class is destroyed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * networkKey is returned unchanged by getAdNetworkKey and tags every load failure this worker
 * reports.
 */
class AdNetworkWorker_IronSource(private val networkKey: String) : AdNetworkWorker() {

    /**
     * Set only inside initWorker, and only when app_key is present. If it stays null or blank,
     * every listener callback below is ignored.
     */
    private var instanceId: String? = null
    private var rewardedVideoListener: ISDemandOnlyRewardedVideoListener? = null
    private var interstitialListener: ISDemandOnlyInterstitialListener? = null
    /**
     * Class name of the activity handed to IronSource.onPause during playback. A null value means
     * nothing is paused, and play clears it so a new pause can be recorded.
     */
    private var pausedActivityName: String? = null

    /**
     * The listener is built once and reused, so each preload or play registers the same object
     * with IronSource.
     */
    private fun getInterstitialListener(): ISDemandOnlyInterstitialListener? {
        if (null == interstitialListener) {
            interstitialListener = object : ISDemandOnlyInterstitialListener {
                override fun onInterstitialAdReady(instanceId: String?) {
                    // Every callback uses the same guard. If the stored id is "A" and the callback
                    // carries "B", or the stored id is blank, the event is dropped.
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyInterstitialListener.onInterstitialAdReady instanceId: $instanceId")
                        // Interstitial readiness is pushed from this callback. Rewarded video
                        // readiness is only learned through isPrepared.
                        notifyPrepareSuccess()
                    }
                }

                override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyInterstitialListener.onInterstitialAdLoadFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                        // A null error is reported as code 0 with an empty message. sendLoadFail
                        // runs before notifyLoadFail, and both carry the same values.
                        sendLoadFail(
                            getAdNetworkKey(), error?.errorCode ?: 0, error?.errorMessage ?: "", true
                        )
                        notifyLoadFail(
                            AdNetworkError(
                                getAdNetworkKey(), error?.errorCode ?: 0, error?.errorMessage ?: ""
                            )
                        )
                    }
                }

                override fun onInterstitialAdOpened(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyInterstitialListener.onInterstitialAdOpened instanceId: $instanceId")
                        notifyStartPlaying()
                    }
                }

                override fun onInterstitialAdClosed(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyInterstitialListener.onInterstitialAdClosed instanceId: $instanceId")
                        // resetPlaying runs before notifyAdClose. Clearing mIsLoading afterwards
                        // lets the next preload get past its already-loading check.
                        resetPlaying()
                        notifyAdClose()
                        mIsLoading = false
                    }
                }

                override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyInterstitialListener.onInterstitialAdShowFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                        // A show failure reports only notifyFailedPlaying and leaves mIsLoading
                        // untouched, unlike the close path.
                        notifyFailedPlaying(
                            error?.errorCode ?: 0,
                            error?.errorMessage ?: ""
                        )
                    }
                }

                override fun onInterstitialAdClicked(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyInterstitialListener.onInterstitialAdClicked instanceId: $instanceId")
                    }
                }
            }
        }
        return interstitialListener
    }

    /**
     * Lazily built like the interstitial listener, with the same instance-id guard on every
     * callback.
     */
    private fun getRewardedVideoListener(): ISDemandOnlyRewardedVideoListener? {
        if (null == rewardedVideoListener) {
            rewardedVideoListener = object : ISDemandOnlyRewardedVideoListener {
                override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdShowFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                        notifyFailedPlaying(
                            error?.errorCode ?: 0,
                            error?.errorMessage ?: ""
                        )
                    }
                }

                override fun onRewardedVideoAdClicked(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClicked instanceId: $instanceId")
                    }
                }

                override fun onRewardedVideoAdOpened(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdOpened instanceId: $instanceId")
                        notifyStartPlaying()
                    }
                }

                override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadFailed instanceId: $instanceId, errorCode: ${error?.errorCode}, errorMessage: ${error?.errorMessage}")
                        // Same failure reporting as the interstitial path: code 0 and an empty
                        // message when IronSource passes no error.
                        sendLoadFail(
                            getAdNetworkKey(), error?.errorCode ?: 0, error?.errorMessage ?: "", true
                        )
                        notifyLoadFail(
                            AdNetworkError(
                                getAdNetworkKey(), error?.errorCode ?: 0, error?.errorMessage ?: ""
                            )
                        )
                    }
                }

                override fun onRewardedVideoAdClosed(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdClosed instanceId: $instanceId")
                        // Same close sequence as the interstitial: playback state is reset, the
                        // close is notified, then loading is allowed again.
                        resetPlaying()
                        notifyAdClose()
                        mIsLoading = false
                    }
                }

                // For rewarded video, readiness is not reported from here; it is learned by
                // polling isPrepared.
                override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdLoadSuccess instanceId: $instanceId")
                    }
                }

                // The reward grant maps to notifyFinishPlaying. The later close callback is what
                // triggers notifyAdClose.
                override fun onRewardedVideoAdRewarded(instanceId: String?) {
                    if (!this@AdNetworkWorker_IronSource.instanceId.isNullOrBlank() &&
                        this@AdNetworkWorker_IronSource.instanceId == instanceId) {
                        LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyRewardedVideoListener.onRewardedVideoAdRewarded instanceId: $instanceId")
                        notifyFinishPlaying()
                    }
                }
            }
        }
        return rewardedVideoListener
    }

    override fun getAdNetworkKey(): String {
        return networkKey
    }

    override fun getAdNetworkName(): String {
        return "IronSource"
    }

    /**
     * Returns true only when the bundle is non-null and both app_key and instance_id pass
     * isAdNetworkParamsValid. Any exception thrown while reading yields false.
     */
    override fun isCheckParams(adNetworkParams: Bundle?): Boolean {
        return try {
            adNetworkParams != null &&
            isAdNetworkParamsValid(adNetworkParams.getString("app_key")) &&
            isAdNetworkParamsValid(adNetworkParams.getString("instance_id"))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * If there is no current activity, this returns without calling notifyInitFailed, so the
     * caller hears nothing.
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        val activity = AdfurikunSdk.getCurrentActivity()
        if (null == activity) {
            return
        }

        // The let block runs only for a non-null app_key. When app_key is null, instanceId is
        // never read and isInitialized is false.
        val isInitialized = getAdNetworkParams()?.getString("app_key")?.let {
            instanceId = getAdNetworkParams()?.getString("instance_id")
            // IronSource is initialized with the application context and registers rewarded video,
            // interstitial and banner units. Consent and segment settings are applied right after
            // this.
            IronSource.initISDemandOnly(activity.applicationContext, it,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.BANNER
            )
            setConsentAndForChild()
            true
        } ?: false

        if (!isInitialized) {
            val tag = logTag()
            LogUtil.debug_e("adfurikun", "${tag}: init is failed. app_key is empty")
            // The same text is logged and passed to notifyInitFailed.
            notifyInitFailed("${tag}: init is failed. app_key is empty")
        }
    }

    /**
     * Consent is forwarded only when hasUserConsent is non-null. The segment is sent only if age
     * or gender changed it.
     */
    private fun setConsentAndForChild() {
        AdfurikunMovieOptions.hasUserConsent?.apply {
            IronSource.setConsent(this)
        }

        var setSegment = false
        val segment = IronSourceSegment()
        // A commonUserAge of 10 sets the segment age to 10 and is_child_directed to "true". An age
        // of 20 sets "false". An age of 0 or less sets neither.
        if (AdfurikunMovieOptions.commonUserAge > 0) {
            segment.age = AdfurikunMovieOptions.commonUserAge
            IronSource.setMetaData(
                "is_child_directed",
                if (AdfurikunMovieOptions.commonUserAge < 13) {
                    "true"
                } else {
                    "false"
                }
            )
            setSegment = true
        }

        AdfurikunMovieOptions.commonUserGender.apply {
            if (AdfurikunSdk.Gender.OTHER != this) {
                // Any gender other than OTHER is sent. MALE maps to "Male", and every other value
                // maps to "female".
                segment.gender = if ( AdfurikunSdk.Gender.MALE == this) "Male" else "female"
                setSegment = true
            }
        }

        if (setSegment) {
            IronSource.setSegment(segment)
        }
    }

    /**
     * mIsPlaying is set before show so that activities created during the show are caught by
     * notifyActivityCreated.
     */
    override fun play() {
        super.play()

        mIsPlaying = true
        pausedActivityName = null
        if (isInterstitial()) {
            // The listener is registered before the show call so that open, close and failure
            // callbacks from this show reach this worker.
            IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener())
            IronSource.showISDemandOnlyInterstitial(instanceId)
        } else {
            IronSource.setISDemandOnlyRewardedVideoListener(getRewardedVideoListener())
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        }
    }

    /**
     * A preload already in progress is skipped. A missing activity returns before super.preload,
     * so the base class is not told a load started.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }
        val activity = AdfurikunSdk.getCurrentActivity()
        if (null == activity) {
            return
        }
        super.preload()
        if (isInterstitial()) {
            IronSource.setISDemandOnlyInterstitialListener(getInterstitialListener())
            // The activity is passed to load, while instanceId is whatever initWorker stored,
            // possibly null.
            IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
        } else {
            IronSource.setISDemandOnlyRewardedVideoListener(getRewardedVideoListener())
            IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
        }
    }

    /**
     * Only the first activity created while mIsPlaying holds is recorded and paused. Later ones
     * are ignored until pausedActivityName is cleared.
     */
    override fun notifyActivityCreated(activity: Activity?) {
        super.notifyActivityCreated(activity)
        if (null != activity && mIsPlaying) {
            if (pausedActivityName.isNullOrBlank()) {
                pausedActivityName = activity.javaClass.name
                IronSource.onPause(activity)
            }
        }
    }

    /**
     * Activities are matched by class name, not identity. A null activity yields "", which never
     * equals a recorded non-blank name, so nothing is resumed.
     */
    override fun notifyActivityDestroyed(activity: Activity?) {
        super.notifyActivityDestroyed(activity)
        var activityName = ""
        if (null != activity) {
            activityName = activity.javaClass.name
        }

        if (!pausedActivityName.isNullOrBlank() && pausedActivityName == activityName) {
            IronSource.onResume(activity)
            // Clearing the name lets a later playback pause another activity.
            pausedActivityName = null
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    /**
     * Queries IronSource directly for the current format with the stored instanceId. For rewarded
     * video, this is the only readiness signal this worker gives.
     */
    override fun isPrepared(): Boolean {
        val isReady = if (isInterstitial()) {
            IronSource.isISDemandOnlyInterstitialReady(instanceId)
        } else {
            IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
        }
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isReady")
        return isReady
    }

    /**
     * Empty companion, with no members.
     */
    companion object
}
