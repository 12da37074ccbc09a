/*
 * Adapts AdColony banner and medium-rectangle views to the banner worker. initWorker configures
 * AdColony with the app_id from the network params and keeps the zone_id, and preload requests a
 * view for that zone in the size that isRectangle picks. The cached view listener stores the
 * filled view and wraps it in banner or rectangle ad info, which it passes to notifyLoadSuccess.
 * getNativeAdView and isPrepared both read that stored view, and play starts the viewable checker
 * for it. Initialization needs a current activity, and destroy tears down the view while the
 * listener stays cached.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyZone

internal open class BannerWorker_AdColony(private val adNetworkKey: String) : BannerWorker() {
    private var zoneId: String? = null
    private var allZoneIds: Array<String>? = null

    private var adView: AdColonyAdView? = null
    private var adListener: AdColonyAdViewListener? = null


    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
    }

    /**
     * The listener is built on first use and kept for the worker's lifetime; destroy does not
     * clear it.
     */
    fun getAdListener(): AdColonyAdViewListener {
        if (adListener == null) {
            val that = this

            adListener = object : AdColonyAdViewListener() {
                override fun onClicked(ad: AdColonyAdView?) {
                    super.onClicked(ad)
                    LogUtil.debug("adfurikun", "${that.logTag()}: onClicked")
                    that.notifyClick()
                }

                override fun onClosed(ad: AdColonyAdView?) {
                    super.onClosed(ad)
                    LogUtil.debug("adfurikun", "${that.logTag()}: onClosed")
                }

                override fun onLeftApplication(ad: AdColonyAdView?) {
                    super.onLeftApplication(ad)
                    LogUtil.debug("adfurikun", "${that.logTag()}: onLeftApplication")
                }

                override fun onOpened(ad: AdColonyAdView?) {
                    super.onOpened(ad)
                    LogUtil.debug("adfurikun", "${that.logTag()}: onOpened")
                }

                override fun onRequestFilled(ad: AdColonyAdView) {
                    LogUtil.debug("adfurikun", "${that.logTag()}: onRequestFilled")
                    // A filled view replaces any earlier one, and the info object carries that
                    // view's zone id, so isRectangle decides whether rectangle or banner info is
                    // built.
                    that.adView = ad
                    val info: AdfurikunNativeAdInfo = if (that.isRectangle()) {
                        AdfurikunRectangleAdInfo(that, that.getAdNetworkKey(), ad.zoneId)
                    } else {
                        AdfurikunBannerAdInfo(that, that.getAdNetworkKey(), ad.zoneId)
                    }
                    that.notifyLoadSuccess(info)
                }

                // A no-fill is reported twice with the same message: through sendLoadFail, and to
                // listeners as an AdNetworkError.
                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    super.onRequestNotFilled(zone)
                    LogUtil.debug("adfurikun", "${that.logTag()}: onRequestNotFilled")
                    that.sendLoadFail(that.getAdNetworkKey(), errorMessage = "no fill")
                    that.notifyLoadFail(AdNetworkError(that.getAdNetworkKey(), errorMessage = "no fill"))
                }
            }
        }
        return adListener!!
    }

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String {
        return "AdColony"
    }

    override fun getNativeAdView(): View? {
        return adView
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // Nothing happens when there is no current activity, because AdColony.configure receives
        // the activity.
        AdfurikunSdk.currentActivity?.run {
            val appId = getAdNetworkParams()?.getString("app_id")
            appId?.let {
                allZoneIds = getAdNetworkParams()?.getStringArray("all_zones")
                zoneId = getAdNetworkParams()?.getString("zone_id")

                // Either zone source is enough to configure: a non-empty all_zones with a blank
                // zone_id passes here, though preload later needs zone_id itself.
                if (allZoneIds.isNullOrEmpty() && zoneId.isNullOrBlank()) {
                    val errorMes = "${logTag()}: init is failed. zone_id & all_zones is empty"
                    LogUtil.debug_e("adfurikun", errorMes)
                    notifyInitFailed(errorMes)
                } else {
                    val appOptions = AdColonyAppOptions()
                    // When consent is set, GDPR is marked as required and "1" or "0" is passed;
                    // null consent leaves the privacy options unset.
                    AdfurikunMovieOptions.hasUserConsent?.let {
                        appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                        appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (it) {"1"} else { "0" })
                    }
                    appOptions.setTestModeEnabled(if (AdfurikunSdk.isAdNetworkTestMode()) { true } else { mIsTestMode })

                    AdColony.configure(this, appOptions, it)
                }

                // The SDK version is recorded whenever app_id exists, even when the zone check
                // above failed.
                mSdkVersion = AdColony.getSDKVersion()
                LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:" + mSdkVersion)
            } ?: run {
                val errorMes = "${logTag()}: init is failed. app_id is empty"
                LogUtil.debug_e("adfurikun", errorMes)
                notifyInitFailed(errorMes)
            }
        }
    }
    
    /**
     * Only app_id and zone_id are checked; all_zones plays no part in this check.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        var checkOk = false
        try {
            checkOk = params?.run {
                isAdNetworkParamsValid(this.getString("app_id")) &&
                        isAdNetworkParamsValid(this.getString("zone_id"))

            } ?: false
        } catch (ignored : Exception) {}

        return checkOk
    }


    override fun isPrepared(): Boolean {
        val isPrepared = adView != null
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun play() {
        // With a view present, the running flag means repeated play calls start only one viewable
        // checker; with no view, play reports a player failure instead.
        adView?.let {
            if (!isViewableCheckerRunning()) {
                setViewableCheckerRunning(true)
                createViewableChecker()
            }
        } ?: notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
    }

    override fun preload() {
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }
        zoneId?.let {
            if (it.isNotBlank()) {
                super.preload()
                // mIsLoading is set here so that a second preload made before the callback arrives
                // is skipped by the check above.
                mIsLoading = true
                AdColony.requestAdView(it, getAdListener(), if (isRectangle()) { AdColonyAdSize.MEDIUM_RECTANGLE } else { AdColonyAdSize.BANNER} )
                return
            }
        }
        // This is reached for a null or blank zone_id, and no request is made.
        LogUtil.debug("adfurikun", "${logTag()}: preload - zone_id is null. can not init")
    }

    companion object
}
