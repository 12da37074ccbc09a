/*
 * Adapts AdColony interstitials to the AdNetworkWorker base. initWorker reads app_id and the zone
 * ids from the network params, then configures the AdColony SDK with consent and test-mode
 * options. preload requests an interstitial for the stored zone. One lazily created listener keeps
 * the filled ad and forwards load, open and close events to the base notify methods. isPrepared
 * checks that the kept ad is unexpired and not playing, and play shows it, so initWorker must set
 * zoneId before preload can do anything.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone

class AdNetworkWorker_AdColony(private val adNetworkKey: String) : AdNetworkWorker() {
    /**
     * Set only by onRequestFilled for the matching zone. It is cleared by destroyInterstitial
     * before each new request and on destroy.
     */
    private var interstitial: AdColonyInterstitial? = null
    /**
     * Created once in getAdListener and reused for every request, so the callbacks filter by zone
     * id.
     */
    private var adListener: AdColonyInterstitialListener? = null
    /**
     * zone_id from the params. Without it preload returns early, and the listener ignores events
     * for any other zone.
     */
    private var zoneId: String? = null
    private var allZones: Array<String>? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun destroy() {
        super.destroy()

        destroyInterstitial()
    }

    private fun destroyInterstitial() {
        interstitial?.destroy()
        interstitial = null
    }

    override fun getAdNetworkName(): String {
        return "AdColony"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        // With no current activity it returns silently, and no init failure is notified.
        val activity = AdfurikunSdk.currentActivity ?: return

        // initWithAppId is null when the params or app_id are missing, and that triggers the
        // failure below.
        val initWithAppId = getAdNetworkParams()?.getString("app_id")?.let { appId ->

            // Zone_id確認
            allZones = getAdNetworkParams()?.getStringArray("all_zones")
            zoneId = getAdNetworkParams()?.getString("zone_id")
            val noZones = allZones.isNullOrEmpty()
            val noZoneId = zoneId.isNullOrBlank()
            // Init fails only when both are empty. For example, all_zones present with a blank
            // zone_id still configures the SDK, but preload later returns early.
            if (noZones && noZoneId) {
                // zone_id、all_zone_id共に空白の場合は失敗。
                val msg = "${logTag()}: init is failed. zone_id & all_zones is empty"
                LogUtil.debug_e("adfurikun", msg)
                notifyInitFailed(msg)
            } else {
                val options = AdColonyAppOptions()
                // Consent is passed only when it is known: true sends "1" and false sends "0". A
                // null value leaves the GDPR options unset.
                AdfurikunMovieOptions.hasUserConsent?.let {
                    options.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
                    options.setPrivacyConsentString(AdColonyAppOptions.GDPR, if (it) "1" else "0")
                }

                // Test mode is on if either the SDK-wide flag or this worker's flag is set.
                val isTestMode = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
                options.setTestModeEnabled(isTestMode)
                AdColony.configure(activity, options, appId)
            }

            // This also runs on the empty-zone failure path.
            mSdkVersion = AdColony.getSDKVersion()
            LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:${mSdkVersion}")
        }

        if (initWithAppId == null) {
            val msg = "${logTag()}: init is failed. app_id is empty"
            LogUtil.debug_e("adfurikun", msg)
            notifyInitFailed(msg)
        }
    }

    override fun isCheckParams(bundle: Bundle?): Boolean {
        return try {
            // Both app_id and zone_id must pass. A null bundle or any thrown exception yields
            // false.
            bundle?.run {
                isAdNetworkParamsValid(getString("app_id"))
                        && isAdNetworkParamsValid(getString("zone_id"))
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun isPrepared(): Boolean {
        // Needs an ad that AdColony has not expired and no playback in progress, so a shown ad is
        // not reported ready again.
        val prepared = (interstitial != null
                && interstitial?.run { !isExpired && !mIsPlaying } ?: false)
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun play() {
        super.play()
        // Set before show so that isPrepared turns false at once.
        mIsPlaying = true
        interstitial?.show()
    }

    override fun preload() {

        // While a request is pending, a second preload is dropped instead of issuing a parallel
        // request.
        if (mIsLoading) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - already loading... skip")
            return
        }

        // Releases the previous ad so a stale one is not reported prepared while the new request
        // runs.
        destroyInterstitial()

        val zone = zoneId
        if (zone.isNullOrBlank()) {
            LogUtil.debug("adfurikun", "${logTag()}: preload - zone_id is null. can not init")
            return
        }
        // Reached only once a zone exists, so the early return leaves the base loading state
        // untouched.
        super.preload()

        AdColony.requestInterstitial(zone, getAdListener())
    }

    fun getAdListener(): AdColonyInterstitialListener {
        if (adListener == null) {
            adListener = object : AdColonyInterstitialListener() {
                override fun onRequestFilled(adColonyInterstitial: AdColonyInterstitial) {
                    // Fills for any zone other than this worker's are ignored.
                    if (!zoneId.isNullOrBlank() && zoneId == adColonyInterstitial.zoneID) {
                        LogUtil.detail("adfurikun", "${logTag()}: adListener.onRequestFilled")
                        interstitial = adColonyInterstitial
                        notifyPrepareSuccess()
                    }
                }

                override fun onRequestNotFilled(zone: AdColonyZone?) {
                    if (!zoneId.isNullOrBlank() && zoneId == zone?.zoneID) {
                        LogUtil.detail("adfurikun", "${logTag()}: adListener.onRequestNotFilled")
                        // Reports the no-fill and then notifies the base of a load failure; no ad
                        // is stored.
                        sendLoadFail(getAdNetworkKey(), 0, null, true)
                        notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                    }
                }

                override fun onOpened(interstitial: AdColonyInterstitial?) {
                    LogUtil.detail("adfurikun", "${logTag()}: adListener.onOpened")
                    // notifyStartPlaying runs only while the adEventNotified flag is unset, and
                    // the flag is set first.
                    if (!isAdEventNotified()) {
                        setAdEventNotified(true)
                        notifyStartPlaying()
                    }
                }

                override fun onExpiring(interstitial: AdColonyInterstitial?) {
                    LogUtil.detail("adfurikun", "${logTag()}: adListener.onExpiring")
                }

                override fun onClosed(interstitial: AdColonyInterstitial?) {
                    // A close of the ad AdColony hands back counts as a finished playback.
                    if (interstitial != null) {
                        LogUtil.detail("adfurikun", "${logTag()}: adListener.onClosed Success")
                        notifyFinishPlaying()
                    } else {
                        LogUtil.detail("adfurikun", "${logTag()}: adListener.onClosed Failed")
                        notifyFailedPlaying()
                    }
                    // notifyAdClose and resetPlaying run on both branches.
                    notifyAdClose()
                    resetPlaying()
                }

                override fun onClicked(interstitial: AdColonyInterstitial?) {
                    LogUtil.detail("adfurikun", "${logTag()}: adListener.onClicked")
                }
            }
        }
        // The non-null cast holds because the field was assigned just above whenever it was null.
        return adListener as AdColonyInterstitialListener
    }

    companion object
}
