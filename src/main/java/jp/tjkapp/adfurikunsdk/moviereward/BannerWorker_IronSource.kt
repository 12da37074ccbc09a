/*
 * Drives the IronSource demand-only banner API for one instance id behind the BannerWorker
 * contract. initWorker initializes IronSource with the app key and applies consent, age and gender
 * settings. preload destroys any previous banner, creates a new layout whose listener reacts only
 * to this worker's instance id, and starts loading. The load callback sets bannerReady, which
 * isPrepared and play both require. The banner layout and a session counter live in the companion
 * object, so every worker of this class shares one layout slot, and destroy tears that slot down
 * only when this worker was the last one initialized.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class BannerWorker_IronSource(
    private val adNetworkKey: String
) : BannerWorker() {

    /**
     * Read from instance_id in initWorker. Callbacks are matched against it and are ignored while
     * it is null or blank.
     */
    private var instanceId: String? = null
    /**
     * Holds the value of the shared sessionCounter at this worker's initWorker; destroy compares
     * the two to decide who owns the shared banner.
     */
    private var ownerSession: Long = 0
    /**
     * True only between onBannerAdLoaded and the next preload; together with a live layout it
     * makes isPrepared true.
     */
    private var bannerReady = false

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "IronSource"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        // With no current activity, initWorker does nothing and reports no failure.
        AdfurikunSdk.currentActivity?.let {
            // Only nullness of app_key is checked. Inside run the receiver is the key itself, and
            // that is what is passed as the second argument of initISDemandOnly.
            getAdNetworkParams()?.getString("app_key")?.run {
                // Example: worker A initializes (counter 1, ownerSession 1), then worker B
                // (counter 2); A.destroy then sees 2 != 1 and leaves B's banner alone.
                sessionCounter++
                ownerSession = sessionCounter

                // In Mediation, use instanceID as instanceId
                instanceId = getAdNetworkParams()?.getString("instance_id")

                // All three ad units are initialized here, not only banners.
                IronSource.initISDemandOnly(
                    it.applicationContext,
                    this,
                    arrayOf(IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL,
                        IronSource.AD_UNIT.BANNER)
                )

                // AdfurikunOptions
                with(AdfurikunMovieOptions) {
                    hasUserConsent?.let {
                        IronSource.setConsent(it)
                    }

                    // A segment is sent only when age is positive or gender is not OTHER;
                    // otherwise no segment call is made.
                    if (0 < commonUserAge || commonUserGender != AdfurikunSdk.Gender.OTHER) {
                        IronSourceSegment().run {
                            if (0 < commonUserAge) {
                                age = commonUserAge

                                // Also sets the child-directed flag on IronSource
                                IronSource.setMetaData("is_child_directed", if (13 > commonUserAge) "true" else "false")
                            }
                            if (commonUserGender != AdfurikunSdk.Gender.OTHER) {
                                // MALE maps to "Male"; every other value that is not OTHER maps to
                                // "female".
                                gender = if (commonUserGender == AdfurikunSdk.Gender.MALE) {
                                    "Male"
                                } else {
                                    "female"
                                }
                            }
                            IronSource.setSegment(this)
                        }
                    }
                }
            } ?: run {
                val msg = "${logTag()}: init is failed. app_key is empty"
                LogUtil.debug_e("adfurikun", msg)
                notifyInitFailed(msg)
            }
        }
    }

    /**
     * Both app_key and instance_id must pass isAdNetworkParamsValid, and an exception while
     * reading the bundle counts as invalid.
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        try {
            if (null != bundle &&
                isAdNetworkParamsValid(bundle.getString("app_key")) &&
                isAdNetworkParamsValid(bundle.getString("instance_id"))
            ) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * The mIsLoading guard stops a second preload from destroying a banner that is still loading;
     * the flag is set to true here before a new banner is made.
     */
    override fun preload() {
            // adfurikun debug notice
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }

        // With no current activity nothing is loaded.
        AdfurikunSdk.currentActivity?.let { activity ->
            super.preload()

            mIsLoading = true

            // All workers share one banner slot, so an existing layout is destroyed under this
            // worker's instance id before it is replaced.
            bannerLayoutRef.get()?.let {
                IronSource.destroyISDemandOnlyBanner(instanceId)
            }
            bannerLayoutRef = WeakReference(null)
            // isPrepared stays false until the new banner reports a load.
            bannerReady = false

            // Banner size
            val sz = if (isRectangle()) ISBannerSize.RECTANGLE else ISBannerSize.BANNER

            // The layout is held only weakly. If nothing else keeps it alive it can be collected,
            // after which isPrepared, play and getNativeAdView see null.
            bannerLayoutRef = WeakReference(IronSource.createBannerForDemandOnly(activity, sz).apply {
                bannerDemandOnlyListener = object : ISDemandOnlyBannerListener {
                    override fun onBannerAdLoaded(instanceId: String?) {
                        // Events whose instance id differs from this worker's, or that arrive
                        // while its own id is blank, are ignored; the same filter guards every
                        // callback below.
                        if (false == this@BannerWorker_IronSource.instanceId.isNullOrBlank() &&
                            instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyBannerListener.onBannerAdLoaded instanceId: $instanceId")

                            // Note the order here is the opposite of Fyber: isRectangle() true means
                            // rectangle, matching the size chosen above.
                            val adInfo = if (isRectangle()) {
                                AdfurikunRectangleAdInfo(this@BannerWorker_IronSource, adNetworkKey, this@BannerWorker_IronSource.instanceId)
                            } else {
                                AdfurikunBannerAdInfo(this@BannerWorker_IronSource, adNetworkKey, this@BannerWorker_IronSource.instanceId)
                            }
                            // adfurikun notifyLoadSuccess
                            // Not set name and size to adInfo
                            notifyLoadSuccess(adInfo)

                            bannerReady = true
                        }
                    }

                    override fun onBannerAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
                        if (false == this@BannerWorker_IronSource.instanceId.isNullOrBlank() &&
                            instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyBannerListener.onBannerAdLoadFailed instanceId: $instanceId, errorCode: ${ironSourceError?.errorCode}, errorMessage: ${ironSourceError?.errorMessage}")

                            // adfurikun sendLoadFail
                            this@BannerWorker_IronSource.sendLoadFail(adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: "")

                            // adfurikun notifyLoadFail
                            notifyLoadFail(AdNetworkError(adNetworkKey, ironSourceError?.errorCode ?: 0, ironSourceError?.errorMessage ?: ""))
                        }
                    }

                    override fun onBannerAdShown(instanceId: String?) {
                        if (false == this@BannerWorker_IronSource.instanceId.isNullOrBlank() &&
                            instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyBannerListener.onBannerAdShown instanceId: $instanceId")
                        }
                    }

                    override fun onBannerAdLeftApplication(instanceId: String?) {
                        if (false == this@BannerWorker_IronSource.instanceId.isNullOrBlank() &&
                            instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyBannerListener.onBannerAdLeftApplication instanceId: $instanceId")
                        }
                    }

                    override fun onBannerAdClicked(instanceId: String?) {
                        if (false == this@BannerWorker_IronSource.instanceId.isNullOrBlank() &&
                            instanceId == this@BannerWorker_IronSource.instanceId) {
                            LogUtil.debug("adfurikun", "${logTag()}: ISDemandOnlyBannerListener.onBannerAdClicked instanceId: $instanceId")
                            notifyClick()
                        }
                    }
                }
            })
            // Loading starts on the layout just stored, and results arrive through the listener
            // above.
            IronSource.loadISDemandOnlyBanner(activity, bannerLayoutRef.get(), instanceId)
        }
    }

    override fun isPrepared(): Boolean {
        val isAvailable = null != bannerLayoutRef.get() && bannerReady

        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isAvailable")

        return isAvailable
    }

    override fun play() {
        // Two failure paths report PLAYER_ITEM_PLAY_FAILURE: the layout has been released or
        // collected, or it exists but has not finished loading.
        bannerLayoutRef.get()?.let {
            if (bannerReady) {
                // The first call after a load starts viewability tracking; repeated calls do
                // nothing.
                if (!isPlayStarted()) {
                    setPlayStarted(true)

                    createViewableChecker()
                }
            } else {
                // adfurikun error
                notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
            }
        } ?: run {
            // adfurikun error
            notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun destroy() {
        super.destroy()

        // Only the worker with the latest session tears down the shared banner, so destroying an
        // older worker leaves a newer worker's banner in place.
        if (sessionCounter == ownerSession) {
            bannerLayoutRef.get()?.let {
                // The listener is removed before the banner is destroyed so that no further
                // callbacks reach this worker.
                it.removeBannerListener()
                IronSource.destroyISDemandOnlyBanner(instanceId)
            }
            bannerLayoutRef = WeakReference(null)
        }
    }

    override fun getNativeAdView(): View? {
        // Returns null once the weak reference has been cleared by collection, destroy or a new
        // preload.
        return bannerLayoutRef.get()
    }

    // for IronSource
    companion object {
        /**
         * Static, so all IronSource banner workers share this single layout reference.
         */
        private var bannerLayoutRef: WeakReference<ISDemandOnlyBannerLayout> = WeakReference(null)
        /**
         * Incremented by each initWorker that finds an app key; this class never resets it.
         */
        private var sessionCounter = 0L
    }
}
