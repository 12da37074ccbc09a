/*
 * Connects the Mintegral SDK's reward-video and interstitial ads to the AdNetworkWorker lifecycle.
 * initWorker reads four bundle parameters, starts the SDK with the user's consent status, and
 * creates one handler, chosen by isInterstitial. preload asks that handler to load. Its listener
 * turns SDK callbacks into the base class's notify calls. isPrepared and play check the handler's
 * isReady, and destroy clears its caches. The two handler fields and the inherited mIsPlaying and
 * mIsLoading flags are the state these methods share.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.os.Bundle

import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * adNetworkKey is returned by getAdNetworkKey and is also attached to every load-failure report
 * and AdNetworkError raised by the listeners.
 */
internal open class AdNetworkWorker_Mintegral(private val adNetworkKey: String) : AdNetworkWorker() {
    override fun getAdNetworkKey(): String = adNetworkKey

    override fun getAdNetworkName(): String = "Mintegral"

    /**
     * Set only by setupRewardVideo when the worker is not interstitial. It stays null until
     * initWorker passes validation and becomes null again after destroy; while it is null,
     * isPrepared returns false and play and preload do nothing.
     */
    private var rewardVideoHandler: MBRewardVideoHandler? = null
    /**
     * The interstitial counterpart of rewardVideoHandler, set only by setupInterstitial. Exactly
     * one of the two fields is non-null after a successful initWorker.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null

    /**
     * The base destroy runs first, then the SDK caches are cleared. Both handlers are nulled, so
     * later preload or play calls fall through until initWorker creates a handler again.
     */
    override fun destroy() {
        super.destroy()
        rewardVideoHandler?.clearBitmapCache()
        rewardVideoHandler?.clearVideoCache()
        rewardVideoHandler = null
        interstitialHandler?.clearVideoCache()
        interstitialHandler = null
    }

    /**
     * Validation runs in two stages: app_key and app_id, then placement_id and unit_id. A missing
     * bundle or key becomes "", and blank strings (including whitespace-only ones) fail. Each
     * stage reports its own message through notifyInitFailed. When AdfurikunSdk.appContext is
     * null, nothing runs and no failure is reported.
     */
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: mintegral init")

        AdfurikunSdk.appContext?.let { context ->
            val appKey = getAdNetworkParams()?.getString("app_key") ?: ""
            val appId = getAdNetworkParams()?.getString("app_id") ?: ""
            if (appKey.isNotBlank() && appId.isNotBlank()) {
                val placementId = getAdNetworkParams()?.getString("placement_id") ?: ""
                val unitId = getAdNetworkParams()?.getString("unit_id") ?: ""

                if (placementId.isNotBlank() && unitId.isNotBlank()) {
                    val sdk = MBridgeSDKFactory.getMBridgeSDK()
                    // When getMBConfigurationMap returns null, both the consent call and sdk.init
                    // are skipped, but the handler below is still created. The init result is only
                    // logged and never reaches the notify methods.
                    sdk.getMBConfigurationMap(appId, appKey)?.apply {
                        // A null hasUserConsent leaves the SDK's consent status untouched; true
                        // maps to 1 and false to 0. Consent is set before init so the SDK starts
                        // with it.
                        AdfurikunMovieOptions.hasUserConsent?.let { hasUserConsent ->
                            sdk.setConsentStatus(context, if (hasUserConsent) 1 else 0)
                        }
                        sdk.init(this, context, object : SDKInitStatusListener {
                            override fun onInitSuccess() {
                                LogUtil.debug("adfurikun", "${logTag()}: SDKInitStatusListener.onInitSuccess")
                            }
                            override fun onInitFail(message: String?) {
                                LogUtil.debug("adfurikun", "${logTag()}: SDKInitStatusListener.onInitFail message: $message")
                            }
                        })
                    }

                    // The handler is built right after sdk.init is called, without waiting for
                    // onInitSuccess.
                    if (isInterstitial) {
                        setupInterstitial(context, placementId, unitId)
                    } else {
                        setupRewardVideo(context, placementId, unitId)
                    }

                } else {
                    "${logTag()}: init is failed. placement_id is empty or unit_id is empty".let { message ->
                        LogUtil.debug("adfurikun", message)
                        // Reached only when both app values are present but a placement or unit id
                        // is blank.
                        notifyInitFailed(message)
                    }
                }

            } else {
                "${logTag()}: init is failed. app_key is empty or app_id is empty".let { message ->
                    LogUtil.debug("adfurikun", message)
                    notifyInitFailed(message)
                }
            }
        }
    }

    private fun setupRewardVideo(context: Context, placementId: String, unitId: String) {
        // A new handler replaces any earlier one, and its listener maps SDK events onto the
        // worker: show → start, video loaded → prepared, complete → finish, close → close plus
        // reset, and failures → load-fail or play-fail notifications.
        rewardVideoHandler = MBRewardVideoHandler(context, placementId, unitId).also {
            it.setRewardVideoListener(object : RewardVideoListener {
                override fun onAdShow(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onAdShow placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyStartPlaying()
                }

                // Only logged; readiness is reported later, from onVideoLoadSuccess.
                override fun onLoadSuccess(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onLoadSuccess placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }

                override fun onVideoLoadSuccess(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onVideoLoadSuccess placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyPrepareSuccess()
                }

                // The failure is reported twice, in order: first to sendLoadFail with isRetry =
                // true, then to notifyLoadFail. A null message becomes "" in both.
                override fun onVideoLoadFail(mIds: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onVideoLoadFail placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}, message: $message")
                    sendLoadFail(adNetworkKey, errorMessage = message ?: "", isRetry = true)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = message ?: ""))
                }

                // notifyAdClose runs before resetPlaying. mRewardInfo is not read, so the reward
                // does not depend on its contents.
                override fun onAdClose(mIds: MBridgeIds?, mRewardInfo: RewardInfo?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onAdClose placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyAdClose()
                    resetPlaying()
                }

                // Completion is signalled here, not on close, so a video closed before it ends
                // never produces notifyFinishPlaying from this listener.
                override fun onVideoComplete(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onVideoComplete placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyFinishPlaying()
                }

                // A null message is passed on as "".
                override fun onShowFail(mIds: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onShowFail placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}, message: $message")
                    notifyFailedPlaying(message = message ?: "")
                }

                override fun onEndcardShow(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onEndcardShow placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }

                override fun onVideoAdClicked(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: RewardVideoListener.onVideoAdClicked placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }
            })
        }
    }

    /**
     * Same mapping as the reward listener, with different signals. Preparation is reported on
     * onResourceLoadSuccess, and onLoadCampaignSuccess only logs, so notifyPrepareSuccess waits
     * until the resources have loaded.
     */
    private fun setupInterstitial(context: Context, placementId: String, unitId: String) {
        interstitialHandler = MBNewInterstitialHandler(context, placementId, unitId).also {
            it.setInterstitialVideoListener(object : NewInterstitialListener {
                override fun onShowFail(mIds: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onShowFail placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}, message: $message")
                    notifyFailedPlaying(message = message ?: "")
                }

                // Uses the same two-step failure report as the reward listener's onVideoLoadFail.
                override fun onResourceLoadFail(mIds: MBridgeIds?, message: String?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onResourceLoadFail placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}, message: $message")
                    sendLoadFail(adNetworkKey, errorMessage = message ?: "", isRetry = true)
                    notifyLoadFail(AdNetworkError(adNetworkKey, message = message ?: ""))
                }

                // Closing is handled here; onAdCloseWithNIReward below only logs, so notifyAdClose
                // and resetPlaying each run once per close from this listener.
                override fun onAdClose(mIds: MBridgeIds?, mRewardInfo: RewardInfo?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onAdClose placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyAdClose()
                    resetPlaying()
                }

                override fun onAdClicked(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onAdClicked placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }

                override fun onVideoComplete(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onVideoComplete placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyFinishPlaying()
                }

                override fun onEndcardShow(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onEndcardShow placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }

                override fun onLoadCampaignSuccess(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onLoadCampaignSuccess placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }

                override fun onAdShow(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onAdShow placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyStartPlaying()
                }

                override fun onAdCloseWithNIReward(mIds: MBridgeIds?, mRewardInfo: RewardInfo?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onAdCloseWithNIReward placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                }

                override fun onResourceLoadSuccess(mIds: MBridgeIds?) {
                    LogUtil.debug("adfurikun", "${logTag()}: NewInterstitialListener.onResourceLoadSuccess placementId: ${mIds?.placementId}, unitId: ${mIds?.unitId}")
                    notifyPrepareSuccess()
                }

            })
        }
    }

    override fun isProvideTestMode(): Boolean = true

    /**
     * All four keys must pass isAdNetworkParamsValid; the && chain stops at the first failure. A
     * null bundle gives false through the elvis operator, and any exception is swallowed, falling
     * through to the final false.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        try {
            return bundle?.let {
                isAdNetworkParamsValid(it.getString("app_key")) &&
                        isAdNetworkParamsValid(it.getString("app_id")) &&
                        isAdNetworkParamsValid(it.getString("placement_id")) &&
                        isAdNetworkParamsValid(it.getString("unit_id"))
            } ?: false

        } catch (e: Exception) {
            /* no operation */
        }
        return false
    }

    /**
     * The two ad types differ here. An interstitial counts as prepared whenever the SDK reports
     * isReady, but a reward video also needs mIsPlaying to be false. For example, a ready reward
     * handler during playback gives false, while a ready interstitial handler still gives true.
     */
    override fun isPrepared(): Boolean {
        val prepared = if (isInterstitial) {
                            interstitialHandler?.let {
                                it.isReady
                            } ?: false
                        } else {
                            rewardVideoHandler?.let {
                                it.isReady && !mIsPlaying
                            } ?: false
                        }
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    /**
     * super.play runs first. If the handler is null or not ready, nothing else happens and
     * mIsPlaying is left unchanged.
     */
    override fun play() {
        super.play()

        if (isInterstitial) {
            interstitialHandler?.let {
                if (it.isReady) {
                    // Sound options map to SDK values: ENABLE → 2 and DISABLE → 1. Any other
                    // status skips playVideoMute and leaves the SDK's setting as it is.
                    when (AdfurikunMovieOptions.soundStatus) {
                        AdfurikunSdk.Sound.ENABLE -> {
                            // 2: play with sound
                            it.playVideoMute(2)
                        }
                        AdfurikunSdk.Sound.DISABLE -> {
                            // 1: play muted
                            it.playVideoMute(1)
                        }
                        else -> {}
                    }
                    // mIsPlaying is set before show() here, after the mute call; the reward branch
                    // sets it before the mute call. In both cases it is true before the SDK can
                    // start calling back.
                    mIsPlaying = true
                    it.show()
                }
            }

        } else {
            rewardVideoHandler?.let {
                if (it.isReady) {
                    mIsPlaying = true
                    when (AdfurikunMovieOptions.soundStatus) {
                        AdfurikunSdk.Sound.ENABLE -> {
                            // 2: play with sound
                            it.playVideoMute(2)
                        }
                        AdfurikunSdk.Sound.DISABLE -> {
                            // 1: play muted
                            it.playVideoMute(1)
                        }
                        else -> {}
                    }
                    it.show()

                }
            }
        }
    }

    /**
     * A load already in progress (mIsLoading) skips the whole call. A handler that is already
     * ready is not reloaded, and then super.preload is not called either. Otherwise the base
     * preload runs before the SDK load is issued, and a null handler makes the call a no-op.
     */
    override fun preload() {
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logTag()} : preload() already loading. skip")
        } else if (isInterstitial) {
            interstitialHandler?.let {
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        } else {
            rewardVideoHandler?.let {
                if (!it.isReady) {
                    super.preload()
                    it.load()
                }
            }
        }
    }

    companion object
}
