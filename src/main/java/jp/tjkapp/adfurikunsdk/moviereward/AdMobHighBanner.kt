/*
 * Wraps an Ad Manager banner view: load builds a fresh view and request, and one lazily made
 * AdListener turns the view's events into calls on the AdMobHighBannerListener given to
 * setListener. A failed load goes to onLoadFail, the first successful load to onLoadSuccess, and
 * an opened ad to onClick. The view, loaded flag and request builder are shared state that destroy
 * clears, after which isPrepared stays false until a later load succeeds. pause and resume pass
 * through to the current view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.mediation.customevent.CustomEvent

class AdMobHighBanner {

    /**
     * Created once by getAdListener and reused by every view that load makes, until destroy drops
     * it.
     */
    private var adListener: AdListener? = null
    private var adView: AdManagerAdView? = null
    private var requestBuilder: AdManagerAdRequest.Builder? = null
    private var listener: AdMobHighBannerListener? = null
    /**
     * Only destroy resets this, so a second load on the same instance reports no new success until
     * destroy runs.
     */
    private var loaded: Boolean = false

    private fun getAdListener(): AdListener? {
        if (adListener == null) {
            adListener = object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    listener?.onLoadFail(adError.code, adError.message)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Only the first load is reported
                    if (!loaded) {
                        listener?.onLoadSuccess()
                        loaded = true
                    }
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    // An opened ad is reported to the listener as a click, while onAdClicked
                    // reports nothing.
                    listener?.onClick()
                }
            }
        }
        return adListener
    }

    fun destroy() {
        adView?.destroy()
        adView = null
        loaded = false
        adListener = null
        requestBuilder = null
    }

    fun getBannerView(): View? {
        return adView
    }

    fun isPrepared(): Boolean {
        // False after destroy, which clears adView and loaded.
        return adView != null && loaded
    }

    fun load(activity: Activity?,
             unitId: String?,
             isMediumRectangle: Boolean = false,
             set3rdPartyInfo: Boolean = false,
             customEventClass: Class<out CustomEvent>? = null,
             customEventExtras: Bundle? = null,
             npa: Boolean?) {
        // With a null activity or a null or blank unit id, load does nothing and any earlier view
        // stays in place.
        if (activity != null && !unitId.isNullOrBlank()) {
            requestBuilder = AdManagerAdRequest.Builder()
            // The old view is destroyed before it is replaced, since adView is the only reference
            // kept to it.
            adView?.destroy()
            adView = AdManagerAdView(activity).apply {
                adUnitId = unitId ?: ""
                setAdSize(if (isMediumRectangle) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER)
                this@AdMobHighBanner.getAdListener()?.let {
                    setAdListener(it)
                }
            }
            // Custom event extras are added only when the flag, class and bundle are all given;
            // otherwise they are skipped.
            if (set3rdPartyInfo && customEventClass != null && customEventExtras != null) {
                requestBuilder?.addCustomEventExtrasBundle(customEventClass, customEventExtras)
            }
            npa?.let {
                val extras = Bundle()
                // npa true sends "1", false sends "0", and null adds no extras bundle at all.
                extras.putString("npa", if (it) "1" else "0")
                requestBuilder?.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            requestBuilder?.build()?.also {
                adView?.loadAd(it)
            }
        }
    }

    fun pause() {
        adView?.pause()
    }

    fun resume() {
        adView?.resume()
    }

    fun setListener(listener: AdMobHighBannerListener?) {
        this.listener = listener
    }
}
