/*
 * Loads one AdMob native ad per instance and shows it in two ways. load() builds an AdLoader whose
 * loaded-listener keeps the delivered NativeAd and whose AdListener forwards failures, impressions
 * and opens to the AdMobHighNativeAdListener. setup() binds the stored ad into an inflated
 * NativeAdView, and changeAdSize() sizes it from the given width and height. createCarouselView()
 * builds a separate view tree in code for whatever ad object it is given, without reading or
 * writing the stored state. The expected order is setListener, then load, then setup after
 * onLoadSuccess, and destroy() at the end.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

class AdMobHighNativeAd {

    /**
     * Created lazily and reused by every load() call; destroy() clears it, so the next load builds
     * a fresh one.
     */
    private var nativeAdLoadedListener: NativeAd.OnNativeAdLoadedListener? = null
    private var adListener: AdListener? = null

    /**
     * The latest delivered ad, owned by this instance: it is destroyed when a newer ad arrives or
     * in destroy(). isPrepared reads it.
     */
    private var nativeAd: NativeAd? = null
    private var adLoader: AdLoader? = null
    /**
     * Set only by setup() after all assets are bound; changeAdSize() does nothing while this is
     * null.
     */
    private var adView: NativeAdView? = null
    /**
     * Callbacks read this field when an event fires, so a listener set after load() still receives
     * later events.
     */
    private var listener: AdMobHighNativeAdListener? = null

    /**
     * Compares the requested aspect ratio with 16:9. For 600x300 the result is 2 / 1.778 = 1.125,
     * and for 720x720 it is 0.5625. A zero or negative dimension gives 1.
     */
    private fun computeScale(adWidth: Int, adHeight: Int): Float {

        val scale: Float =
            if (adWidth > 0 && adHeight > 0) {
                ((adWidth.toFloat() / adHeight) / (16f / 9f))
            } else {
                1f
            }

        return scale
    }
    /**
     * Null until setup() succeeds, and null again after destroy().
     */
    val nativeAdView: View?
        get() = adView

    /**
     * Returns without any callback when the activity is null or the ad unit id is null or blank.
     * Each call builds a new AdLoader but reuses the same two listener objects.
     */
    fun load(activity: Activity?,
             adUnitId: String?,
             adChoicesPlacement: Int,
             npa: Boolean?
             ) {

        if (activity == null || (adUnitId == null || adUnitId.isBlank())) return

        val builder = AdLoader.Builder(activity, adUnitId)

        val options =
            NativeAdOptions.Builder().setAdChoicesPlacement(adChoicesPlacement)
                .build()

        builder.withNativeAdOptions(options)
        // The getter always assigns before returning, so in practice this registration always
        // happens.
        getNativeAdLoadedListener()?.let { builder.forNativeAd(it) }

        getAdListener().apply {
            builder.withAdListener(this)
        }

        adLoader = builder.build()
        val requestBuilder = AdRequest.Builder()
        // A null npa adds no extras bundle, so the request carries no npa value. True sends "1"
        // and false sends "0" under the "npa" key for the AdMob adapter.
        if (npa != null) {
            val npaStr: String = if (npa) "1" else "0"
            val bundle = Bundle()
            bundle.putString("npa", npaStr)
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }
        adLoader?.loadAd(requestBuilder.build())
    }

    /**
     * Returns silently if the activity is null or no ad has loaded yet. Call it only after
     * onLoadSuccess has fired.
     */
    fun setup(activity: Activity?, width: Int, height: Int) {
        if (activity == null) {
            return
        }
        val nativeAd = this.nativeAd ?: return

        val adView = NativeAdView(activity)
        val inflater = LayoutInflater.from(activity)

        // Inflating with a null root ignores the layout's own root params; changeAdSize() later
        // sets params on admob_native_parent.
        val view = inflater.inflate(R.layout.adf_admob_native_layout, null)
        adView.addView(view)
        val mediaArea = adView.findViewById<View>(R.id.admob_native_media_view_area) as RelativeLayout

        //add mediaView
        val personalMediaView = MediaView(activity)
        // findViewById(101) just below must find this MediaView, so no view in the inflated layout
        // may use the same id.
        personalMediaView.id = 101
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        personalMediaView.layoutParams = layoutParams
        mediaArea.addView(personalMediaView)

        adView.findViewById<MediaView>(101).let { adView.mediaView = it }

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.admob_native_headline)
        adView.bodyView = adView.findViewById(R.id.admob_native_body)
        adView.callToActionView = adView.findViewById(R.id.admob_native_call_to_action)
        adView.iconView = adView.findViewById(R.id.admob_native_icon)
        adView.advertiserView = adView.findViewById(R.id.admob_native_advertiser)
        // Star rating, price and store are deliberately left unregistered, so those assets are
        // never shown.
        adView.starRatingView = null
        adView.priceView = null
        adView.storeView = null

        (adView.headlineView as TextView).text = nativeAd.headline ?: ""
        (adView.bodyView as TextView).text = nativeAd.body ?: ""
        (adView.advertiserView as TextView).text = nativeAd.advertiser ?: ""

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.

        nativeAd.callToAction?.let {
            (adView.callToActionView as TextView).text = it
            // The CTA and the icon become visible only when their asset exists; otherwise they
            // keep the layout's visibility. changeAdSize() uses that visibility to decide what to
            // resize.
            adView.callToActionView?.visibility = View.VISIBLE
        }

        nativeAd.icon?.drawable?.let {
            (adView.iconView as ImageView).setImageDrawable(it)
            adView.iconView?.visibility = View.VISIBLE
        }

        nativeAd.mediaContent?.let {
            adView.mediaView?.setMediaContent(it)
        }

        // Called after every asset view is assigned, so the SDK registers the complete set of
        // views.
        adView.setNativeAd(nativeAd)

        // Video lifecycle events
        setupVideoCallbacks(nativeAd)

        // Stored only after binding is complete, so the changeAdSize() call below works on this
        // new view.
        this.adView = adView

        changeAdSize(width, height)
    }

    /**
     * Everything scales from the height. For 600x300 the scale is 1.125 and drawWidth is 300 * 0.2
     * * 1.125 = 67.5, which gives an icon and CTA size of 54px, a 20.25px headline and 13.5px body
     * and advertiser text.
     */
    fun changeAdSize(width: Int, height: Int) {
        adView?.let {adView ->
            val drawableHeight = height
            val drawWidth = drawableHeight * 0.2f * computeScale(width, height)
            val strPaddingSize = drawWidth * 0.8f
            val headlineFontSize = drawWidth * 0.3f
            val bodyFontSize = drawWidth * 0.2f

            (adView.findViewById<View>(R.id.admob_native_parent) as RelativeLayout).layoutParams = FrameLayout.LayoutParams(width, height)
            // The media area is always 80% of the height, whatever the width (240px for a height
            // of 300).
            adView.mediaView?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(drawableHeight * 0.8f).toInt())

            (adView.iconView as ImageView).let {iconView ->
                if ( iconView.visibility == View.VISIBLE ) {
                    // A hidden icon keeps its layout size. The existing params are changed in
                    // place rather than replaced.
                    iconView.layoutParams.width = strPaddingSize.toInt()
                    iconView.layoutParams.height = strPaddingSize.toInt()
                }
            }
            (adView.headlineView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize)
            (adView.bodyView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize)
            (adView.advertiserView as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyFontSize)

            (adView.callToActionView as TextView).let {
                // The CTA text size and height change only when a callToAction asset made it
                // visible.
                if (it.visibility == View.VISIBLE) {
                    it.layoutParams.height = strPaddingSize.toInt()
                    it.setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize)
                }
            }
        }
    }

    /**
     * Afterwards isPrepared is false and nativeAdView is null. Both listeners are rebuilt lazily,
     * so the instance can call load() again.
     */
    fun destroy() {
        adView?.destroy()
        adView = null
        nativeAd?.destroy()
        nativeAd = null
        adLoader = null
        adListener = null
        nativeAdLoadedListener = null
        listener = null
    }

    /**
     * Created once and shared by all loads. The overrides that only call super forward nothing.
     */
    private fun getAdListener(): AdListener {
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
                    // Only the numeric LoadAdError code reaches the listener.
                    listener?.onLoadFail(adError.code)
                }

                override fun onAdImpression() {
                    super.onAdImpression()

                    // 動画素材がない場合のみここでimp
                    nativeAd?.mediaContent?.let {
                        // When mediaContent is null, no impression is forwarded at all. For video
                        // ads this listener forwards no impression; only video start and finish
                        // are reported, through setupVideoCallbacks.
                        if (!it.hasVideoContent()) {
                            listener?.onAdImpression()
                        }
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    // An ad opening, not onAdClicked, is what gets reported as a click.
                    listener?.onClick()
                }
            }
        }
        return adListener!!
    }

    
    /**
     * Attaches callbacks only when the video controller reports video content. It runs at load and
     * again in setup, and each run replaces the controller's callbacks with an equal set. Only
     * start and end reach the listener.
     */
    private fun setupVideoCallbacks(nativeAd: NativeAd) {
        nativeAd.mediaContent?.videoController?.let { control ->

            if (control.hasVideoContent()) {
                control.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() {
                        super.onVideoEnd()
                        listener?.onVideoFinish()
                    }

                    override fun onVideoMute(isMuted: Boolean) {
                        super.onVideoMute(isMuted)
                    }

                    override fun onVideoPause() {
                        super.onVideoPause()
                    }

                    override fun onVideoPlay() {
                        super.onVideoPlay()
                    }

                    override fun onVideoStart() {
                        super.onVideoStart()
                        listener?.onVideoStart()
                    }
                }
            }
        }
    }

    private fun getNativeAdLoadedListener(): NativeAd.OnNativeAdLoadedListener? {
        if (nativeAdLoadedListener == null) {
            nativeAdLoadedListener = object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    // A newer loaded ad replaces the stored one and destroys the earlier ad.
                    this@AdMobHighNativeAd.nativeAd?.destroy()
                    this@AdMobHighNativeAd.nativeAd = nativeAd
                    // Attached before the listener is told of success, so the callbacks are
                    // already in place whichever view later shows this ad.
                    setupVideoCallbacks(nativeAd)
                    listener?.onLoadSuccess(
                        nativeAd,
                        nativeAd.mediaContent?.hasVideoContent() ?: false
                    )
                }
            }
        }

        return nativeAdLoadedListener
    }

    /**
     * True from the first onNativeAdLoaded until destroy().
     */
    val isPrepared: Boolean
        get() = nativeAd != null

    fun setListener(listener: AdMobHighNativeAdListener?) {
        this.listener = listener
    }

    /**
     * Returns null when _nativeAd is not a NativeAd. The parent's weightSum is 7.3, split between
     * the media block (parentWeight), the text block (titleWeight) and the CTA (btnWeight), each
     * with a height of 0. With 4.3/2/1 and a viewHeight of 730, they get 430, 200 and 100px. With
     * the default weights of 0, all three get no height.
     */
    fun createCarouselView(context: Context, _nativeAd: Any?, viewWidth: Int, viewHeight: Int, parentWeight: Float = 0f,
                           titleWeight: Float = 0f, btnWeight: Float = 0f):  HashMap<String, View>? {
        val weight = parentWeight
        val titleWeight = titleWeight
        val ctaWeight = btnWeight
        val nativeAdView = NativeAdView(context)
        nativeAdView.parent?.let{
            (it as? ViewGroup)?.removeView(nativeAdView)
        }
        val nativeAd = _nativeAd as? NativeAd ?: return null

        //親要素
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        //開発時インチ変化対応
        parent.weightSum = 7.3f
        parent.layoutParams = LinearLayout.LayoutParams(viewWidth, viewHeight)
        parent.removeAllViews()

        // 外枠
        val weightLayout = LinearLayout(context)
        val mediaHolderParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight)
        mediaHolderParam.gravity = Gravity.CENTER
        weightLayout.orientation = LinearLayout.VERTICAL
        //開発時インチ変化対応
        weightLayout.weightSum = 10f
        weightLayout.layoutParams = mediaHolderParam
        weightLayout.setPadding(2,2,2,-2)
        weightLayout.removeAllViews()

        //view1 メディアと縁取りし
        val  view1 = View(context)
        view1.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f)
        //角丸の領域を設置
        val shapeBack = GradientDrawable()
        shapeBack.setColor(Color.parseColor("#eeeeee"))
        shapeBack.shape = GradientDrawable.RECTANGLE
        // 間を0にしてあるため、視覚的にも座標的にも間がなくなる
        shapeBack.cornerRadii = floatArrayOf(0f, 15f, 15f, 15f, 15f, 0f, 0f, 0f)
        // 小細工
        val drawableBack = LayerDrawable(arrayOf(shapeBack))
        // The background is inset 2px from the left and right edges of view1.
        drawableBack.setLayerInset(0, 2, 0, 2, 0)
        // Below API 16 only the deprecated setter exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) view1.background = drawableBack else @Suppress("DEPRECATION") view1.setBackgroundDrawable(drawableBack)

        // メディア設置
        val mediaHolder = LinearLayout(context)
        val mediaHolderParam1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 6f)
        mediaHolder.layoutParams = mediaHolderParam1
        mediaHolder.orientation = LinearLayout.VERTICAL
        // It shares view1's and view2's colour, so the three stacked pieces read as one frame
        // around the media.
        mediaHolder.setBackgroundColor(Color.parseColor("#eeeeee"))
        //開発時インチ変化対応
        mediaHolder.weightSum = 10f

        //view2 メディアと縁取りし
        val  view2 = View(context)
        view2.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f)
        view2.setBackgroundColor(Color.parseColor("#eeeeee"))

        weightLayout.addView(view1,0)
        weightLayout.addView(mediaHolder,1)
        weightLayout.addView(view2,2)

        parent.removeView(weightLayout)
        // Index 0 keeps the media block above the text block (index 1) and the CTA (index 2) added
        // later.
        parent.addView(weightLayout,0)

        //メディア設置
        val mediaParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val mediaView = MediaView(context)
        mediaView.layoutParams = mediaParam
        mediaHolder.addView(mediaView)

        //下部　レイアウト
        val underLayout = RelativeLayout(context)
        val underParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, titleWeight)
        underLayout.layoutParams = underParams
        underLayout.setPadding(12,5,12,5)


        // タイトル設置
        val title = TextView(context)
        val layoutParams = RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        title.layoutParams = layoutParams

        title.setTextColor(Color.BLACK)
        title.setLineSpacing(0.5f, 1.0f)
        title.typeface = Typeface.create("sans-serif", Typeface.BOLD)
        title.id = 232342
        title.maxLines = 3
        title.ellipsize = TextUtils.TruncateAt.END

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dpToPx(context, 14).toFloat()
        )

        underLayout.addView(title,0)

        // pr設置
        val pr = TextView(context)

        val prLayoutParams = RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        prLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        prLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        prLayoutParams.setMargins(0, 0, 3, 0)
        pr.layoutParams = prLayoutParams

        pr.setTextColor(Color.parseColor("#888888"))
        pr.text = "PR"
        // The advertiser's RIGHT_OF rule refers to id 100, so the two values must stay the same.
        pr.id = 100
        pr.setPadding(6,6,6,6)
        //角丸の領域を設置
        val shapePr = GradientDrawable()
        shapePr.cornerRadius = 9f
        //枠線の色と太さを指定
        shapePr.setStroke(3, Color.parseColor("#eeeeee"))
        //背景色を指定
        shapePr.setColor(Color.parseColor("#eeeeee"))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pr.background = shapePr
        } else {
            @Suppress("DEPRECATION")
            pr.setBackgroundDrawable(shapePr)
        }

        pr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            dpToPx(context, 10).toFloat()
        )

        underLayout.addView(pr,1)

        // 広告主　設置
        val advertiser = TextView(context)

        val advertiserParams = RelativeLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

        advertiserParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Places the advertiser text just to the right of the PR badge, on the bottom row.
        advertiserParams.addRule(RelativeLayout.RIGHT_OF, 100)
        advertiserParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        advertiser.layoutParams = advertiserParams

        advertiser.setTextColor(Color.parseColor("#888888"))
        advertiser.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            dpToPx(context, 10).toFloat()
        )

        underLayout.addView(advertiser,2)

        // cta設置
        val directionCta = createFrame(context, ctaWeight)

        // cta　設置
        val cta = TextView(context)

        val ctaLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        ctaLayoutParams.gravity = Gravity.CENTER
        ctaLayoutParams.setMargins(0, 3, 0, 0)
        cta.layoutParams = ctaLayoutParams

        cta.setTextColor(Color.parseColor("#466DB2"))
        // The label is fixed text; the ad's callToAction asset is not read here.
        cta.text = "詳しくはこちら"
        cta.gravity = Gravity.CENTER
        cta.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            dpToPx(context, 13).toFloat()
        )
        cta.typeface = Typeface.create("sans-serif", Typeface.NORMAL)

        directionCta.removeView(cta)
        directionCta.addView(cta)

        parent.addView(underLayout,1)
        parent.addView(directionCta,2)

        // The title shows the ad's body text, yet it is registered below as the headline view.
        title.text = nativeAd.body
        advertiser.text = nativeAd.advertiser

        nativeAd.mediaContent?.let { mediaView.setMediaContent(it) }
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
        nativeAdView.headlineView = title
        // The static "PR" badge is what is registered as the body view.
        nativeAdView.bodyView = pr
        nativeAdView.advertiserView = advertiser
        // The whole CTA frame is registered, so a tap anywhere in it counts as the call to action.
        nativeAdView.callToActionView = directionCta
        nativeAdView.mediaView = mediaView
        // Registered after all asset views are assigned, as in setup().
        nativeAdView.setNativeAd(nativeAd)

        // The wrapper now has nativeAdView as its parent, so callers must attach NATIVE_AD_VIEW
        // and use WRAPPER only for reference or sizing.
        nativeAdView.addView(parent)

        return hashMapOf(Pair("WRAPPER", parent),
            Pair("NATIVE_AD_VIEW", nativeAdView)
        )
    }
    
    companion object {

        /**
         * Truncates toward zero: 14dp at density 2.75 gives 38.5, which becomes 38. A missing
         * context or display metrics gives 0.
         */
        private fun dpToPx(context: Context?, dp: Int): Int {
            if (context == null) return 0

            val displayMetrics = context.resources?.displayMetrics ?: return 0
            return (dp * displayMetrics.density).toInt()
        }

        /**
         * Builds a frame of height 0 sized by its weight, with a white background and a 2px
         * #dddddd outline.
         */
        private fun createFrame(context: Context, weight: Float): FrameLayout {
            val directionCta = FrameLayout(context)
            val ctaLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight)
            ctaLayoutParams.gravity = Gravity.CENTER
            directionCta.layoutParams = ctaLayoutParams

            //角丸の領域を設置
            val shapeCta = GradientDrawable()
            shapeCta.setStroke(2, Color.parseColor("#dddddd"))
            shapeCta.setColor(Color.WHITE)
            shapeCta.shape = GradientDrawable.RECTANGLE
            // Both top corners are rounded only horizontally (y radius 0), while both bottom
            // corners get 15px on both axes.
            shapeCta.cornerRadii = floatArrayOf(15f, 0f, 15f, 0f, 15f, 15f, 15f, 15f)

            // 小細工
            val drawableCta = LayerDrawable(arrayOf(shapeCta))
            // The 6px top inset leaves an unpainted gap above the CTA box, separating it from the
            // text block.
            drawableCta.setLayerInset(0, 0, 6, 0, 0)
            // 角丸設置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) directionCta.background = drawableCta else @Suppress("DEPRECATION") directionCta.setBackgroundDrawable(drawableCta)
            return directionCta
        }
    }
}
