/*
 * Manages a banner ad shown through a PublisherAdView. Each load call builds a new request and a
 * new view, sized as a standard banner or a medium rectangle, and can add custom-event extras and
 * a non-personalized flag. A lazily created AdListener forwards load failures, the first load
 * success and ad openings to the listener. The loaded flag and the view together decide
 * isPrepared. destroy resets all of this, while pause and resume only forward to the current view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.mediation.customevent.CustomEvent

class AdMobLowerBanner {

    private var bannerView: PublisherAdView? = null
    private var loaded: Boolean = false

    private var listener: AdMobLowerBannerListener? = null
    private var adListener: AdListener? = null
    /**
     * Created once and shared by every view this class builds; destroy clears it so the next load
     * gets a new instance.
     */
    private val bannerListener: AdListener?
        get() {
            if (adListener == null) {
                adListener = object : AdListener() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        listener?.onLoadFail(errorCode)
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // onAdLoaded can fire again for the same view, but this guard lets the
                        // listener hear only the first success until destroy resets loaded.
                        if (!loaded) {
                            listener?.onLoadSuccess()
                            loaded = true
                        }
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                        // Opening the ad is reported to the listener as a click.
                        listener?.onClick()
                    }
                }
            }
            return adListener
        }

    private var builder: PublisherAdRequest.Builder? = null

    fun load(activity: Activity?,
             adUnitId: String?,
             medium: Boolean = false,
             extra: Boolean = false,
             customEventClass: Class<out CustomEvent>? = null,
             customEventExtras: Bundle? = null,
             npa: Boolean?
    ) {
        if (activity != null
            && adUnitId != null
            && adUnitId.isNotBlank()) {

            builder = PublisherAdRequest.Builder()

            // Each load makes a new view and destroys the previous one.
            bannerView?.destroy()
            bannerView = PublisherAdView(activity)
            bannerView?.adUnitId = adUnitId
            // medium true gives MEDIUM_RECTANGLE (300x250); false gives BANNER (320x50).
            val size = if (medium) {
                AdSize.MEDIUM_RECTANGLE
            } else {
                AdSize.BANNER
            }
            bannerView?.setAdSizes(size)
            bannerView?.adListener = bannerListener

            // Only when extra is true is the custom-event bundle added, with the class and extras
            // passed as given, even if null.
            if (extra) {
                builder?.addCustomEventExtrasBundle(customEventClass, customEventExtras)
            }

            // Non-personalized ads flag
            if (npa != null) {
                val extras = Bundle()
                extras.putString("npa", if (npa) "1" else "0")
                builder?.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            bannerView?.loadAd(builder?.build())
        }
    }

    fun destroy() {
        bannerView?.destroy()
        bannerView = null
        // Reset so that, after destroy, the next successful load reports onLoadSuccess again.
        loaded = false

        adListener = null

        builder = null
    }

    fun pause() {
        bannerView?.pause()
    }

    fun resume() {
        bannerView?.resume()
    }

    fun isPrepared(): Boolean {
        // False while a view exists but has not yet loaded; a later load failure does not clear
        // loaded, so this can stay true.
        return bannerView != null && loaded
    }

    /**
     * Lets the caller attach the current view to its layout; it is a different object after each
     * load.
     */
    fun getBannerView(): View? = bannerView

    fun setListener(listener: AdMobLowerBannerListener?) {
        this.listener = listener
    }
}
