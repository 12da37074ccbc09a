/*
 * Adapts the Tapjoy SDK to the AdNetworkWorker contract for rewarded video. initWorker checks
 * sdk_key and placement_id, applies GDPR consent and starts a limited connect whose success
 * callback builds the TJPlacement. preload then asks that placement for content, polling every 300
 * ms while the placement is still null. The placement listener clears mIsLoading and reports ready
 * content or load failures, and play attaches a video listener before showing content. The
 * placement field and the mIsLoading and mIsPlaying flags are shared between these calls and the
 * asynchronous SDK callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

open class AdNetworkWorker_Tapjoy(
        private val adNetworkKey: String
) : AdNetworkWorker() {

    /**
     * Stays null until a limited connect succeeds or was already up, and is set back to null when
     * the connect fails; requestContentWithRetry polls on it.
     */
    private var placement: TJPlacement? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "Tapjoy"
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Both sdk_key and placement_id must be present and valid; a null bundle or any exception
     * while reading them gives false.
     */
    override fun isCheckParams(adNetworkParams: Bundle?): Boolean {
        try {
            return adNetworkParams != null &&
                    isAdNetworkParamsValid(adNetworkParams.getString("sdk_key")) &&
                    isAdNetworkParamsValid(adNetworkParams.getString("placement_id"))
        } catch (e: Exception) {
            return false
        }
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        // Without a current activity the method returns quietly, without notifying init failure,
        // so no connect or placement is attempted.
        val currentActivity = AdfurikunSdk.getCurrentActivity() ?: return

        val sdkKey = getAdNetworkParams()?.getString("sdk_key")
        if (sdkKey == null) {
            val message = "${logTag()}: init is failed. sdk_key is empty"
            LogUtil.debug_e("adfurikun", message)
            notifyInitFailed(message)
            return
        }

        val placementId = getAdNetworkParams()?.getString("placement_id")
        if (placementId == null) {
            val message = "${logTag()}: init is failed. placement_id is empty"
            LogUtil.debug_e("adfurikun", message)
            notifyInitFailed(message)
            return
        }

        // Consent is forwarded only when the app has set it: true becomes "1" and false becomes
        // "0", and the user is then marked as subject to GDPR; a null value leaves the privacy
        // policy untouched.
        val hasUserConsent = AdfurikunMovieOptions.hasUserConsent
        if (hasUserConsent != null) {
            val consent = if (hasUserConsent) "1" else "0"
            Tapjoy.getPrivacyPolicy().setSubjectToGDPR(true)
            Tapjoy.getPrivacyPolicy().setUserConsent(consent)
        }

        Tapjoy.setActivity(currentActivity)

        // limitedConnect is asynchronous, so on a first connect placement is still null when
        // initWorker returns; onConnectSuccess fills it in later, and preload covers the gap by
        // retrying. The saved state is INITIALIZING here and goes back to NOTHING on either
        // outcome.
        if (!Tapjoy.isLimitedConnected()) {
            FileUtil.saveAdnwState(appId(), adNetworkKey, FileUtil.AdnwState.INITIALIZING)
            Tapjoy.limitedConnect(currentActivity.applicationContext, sdkKey, object : TJConnectListener {
                override fun onConnectSuccess() {
                    FileUtil.saveAdnwState(appId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.detail("adfurikun", "${logTag()}: connect Success")
                    placement = createPlacement(placementId)
                }
                override fun onConnectFailure() {
                    FileUtil.saveAdnwState(appId(), adNetworkKey, FileUtil.AdnwState.NOTHING)
                    LogUtil.detail("adfurikun", "${logTag()}: connect Failure")
                    placement = null
                }
            })
        } else if (placement == null) {
            placement = createPlacement(placementId)
        }

        // Resets the budget that requestContentWithRetry uses while it waits for a null placement.
        setRetryCount(0)

        Tapjoy.setDebugEnabled(AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode)

        mSdkVersion = Tapjoy.getVersion()
        LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:" + mSdkVersion)
    }

    /**
     * Each preload starts from a retry count of zero, so it gets the full timeoutSeconds() window
     * to wait for the placement.
     */
    override fun preload() {
        setRetryCount(0)
        requestContentWithRetry()
    }

    override fun isPrepared(): Boolean {
        return try {
            // Gives false while playing even if content is ready, and false when there is no
            // placement yet or the SDK throws.
            val isPrepared = (placement?.isContentReady ?: false) && !mIsPlaying
            LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared, isContentReady:${placement?.isContentReady}")
            isPrepared
        } catch (e: Exception) {
            false
        }
    }
    
    override fun play() {
        super.play()
        placement?.run {
            // The video listener is attached before showContent, so callbacks fired by the show
            // reach it. onVideoError reports code 0 because this callback supplies only a message.
            setVideoListener(object: TJPlacementVideoListener {
                override fun onVideoStart(tjPlacement: TJPlacement) {
                    LogUtil.debug("adfurikun", "${logTag()}: Video Start: ${tjPlacement.name}")
                    notifyStartPlaying()
                }

                override fun onVideoError(tjPlacement: TJPlacement, errorMessage: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: Video Error: Message=$errorMessage")
                    notifyFailedPlaying(0, errorMessage)
                }

                override fun onVideoComplete(tjPlacement: TJPlacement) {
                    LogUtil.debug("adfurikun", "${logTag()}: Video Complete: ${tjPlacement.name}")
                    notifyFinishPlaying()
                }
            })

            // Set before showContent so that isPrepared reports false during playback. Without a
            // placement, play does nothing beyond super.play().
            mIsPlaying = true
            showContent()
        }
    }

    /**
     * Content Listener Methods
     */
    private fun createPlacement(placement: String) =
            Tapjoy.getLimitedPlacement(placement, object: TJPlacementListener {
                override fun onContentDismiss(placement: TJPlacement) {
                    LogUtil.detail("adfurikun", "${logTag()}: Content Dismiss: ${placement.name}")
                    notifyAdClose()
                    resetPlaying()
                }

                override fun onPurchaseRequest(tjPlacement: TJPlacement, tjActionRequest: TJActionRequest, s: String) {
                    LogUtil.detail("adfurikun", "${logTag()}: Content Purchase Request: ${tjPlacement.name}")
                }

                override fun onRewardRequest(tjPlacement: TJPlacement, tjActionRequest: TJActionRequest, s: String, i: Int) {
                    LogUtil.detail("adfurikun", "${logTag()}: Content Reward Request: ${tjPlacement.name}")
                }

                override fun onClick(nullablePlacement: TJPlacement?) {
                    LogUtil.detail("adfurikun", "${logTag()}: Content onClick: ${nullablePlacement?.name}")
                }

                // A successful request does not mean the content is ready. When content is
                // available, success waits for onContentReady; otherwise the request counts as a
                // no-fill load failure with retry.
                override fun onRequestSuccess(placement: TJPlacement) {
                    mIsLoading = false
                    if (placement.isContentAvailable) {
                        LogUtil.detail("adfurikun", "${logTag()}: onRequestSuccess: placement request success. " +
                                "ad available for placement. " +
                                "stand-by wait for requestContent...")
                    } else {
                        LogUtil.detail("adfurikun", "${logTag()}: onRequestSuccess: placement request success. " +
                                "but no ad available for this placement")

                        sendLoadFail(adNetworkKey, isRetry = true)
                    }
                }

                // Passes the Tapjoy error code and message to sendLoadFail and marks the failure
                // for retry.
                override fun onRequestFailure(placement: TJPlacement, error: TJError) {
                    mIsLoading = false
                    error.run {
                        LogUtil.detail("adfurikun", "${logTag()}: onRequestFailure: " +
                                "placement request failed. " +
                                "Message: $message")

                        sendLoadFail(adNetworkKey, code, message, true)
                    }
                }

                override fun onContentShow(tjPlacement: TJPlacement) {
                    LogUtil.detail("adfurikun", "${logTag()}: Content Show: ${tjPlacement.name}")
                }

                // Success is reported only here, once the content is downloaded; a placement that
                // is not ready is reported through both sendLoadFail and notifyLoadFail. Any
                // exception is swallowed, and mIsLoading stays cleared because it is set first.
                override fun onContentReady(placement: TJPlacement) {
                    try {
                        mIsLoading = false
                        if (placement.isContentReady) {
                            LogUtil.detail("adfurikun", "${logTag()}: onContentReady: ad download success. isContentReady=true ${placement.name}")
                            notifyPrepareSuccess()
                        } else {
                            LogUtil.detail("adfurikun", "${logTag()}: onContentReady: ad download failed. isContentReady=false ${placement.name}")
                            sendLoadFail(adNetworkKey, isRetry = true)
                            notifyLoadFail(AdNetworkError(adNetworkKey))
                        }
                    } catch (e: Exception) {}
                }
            }).apply {
        // getLimitedPlacement may return null, so the mediation name and adapter version are set
        // only on a non-null placement. A null result is stored in placement and keeps
        // requestContentWithRetry polling.
        this?.run {
            setMediationName("adfully")
            setAdapterVersion("1.0.0")
        }
    }
    /**
     * Clears mIsLoading before retrying so that a delayed retry is not skipped as already loading.
     */
    private fun resetLoadingAndRetry() {
        mIsLoading = false
        requestContentWithRetry()
    }
    /**
     * mIsLoading guards against duplicate requests, and super.preload() runs before each real
     * requestContent. With no placement yet, the method schedules itself again until the retry
     * budget runs out.
     */
    private fun requestContentWithRetry() {
        val nullablePlacement = placement
        if (nullablePlacement != null) {
            if (!mIsLoading) {
                super.preload()
                nullablePlacement.requestContent()
                LogUtil.detail("adfurikun", "${logTag()}: Request Content")
            } else {
                LogUtil.detail("adfurikun", "${logTag()}: content already loading... skip")
            }
        } else {
            // Gives up once the retry count times the 300 ms step reaches timeoutSeconds() seconds; for
            // example, if timeoutSeconds() is 10, the limit is 34 retries, since 34 * 300 = 10200 >= 10000.
            if (retryCount() * 300L >= timeoutSeconds() * 1000L) {
                LogUtil.detail("adfurikun", "${logTag()}: Retry Time Out")
            } else {
                setRetryCount(retryCount() + 1)
                // Each scheduled attempt first raises the retry count, so the timeout check above
                // eventually ends the chain.
                AdfurikunSdk.runOnMainThread({
                    resetLoadingAndRetry()
                }, 300L)
                LogUtil.detail("adfurikun", "${logTag()}: mPlacement is null. Retry")
            }
        }
    }

    companion object
}
