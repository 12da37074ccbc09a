/*
 * Native ad callbacks: a successful load delivers the NativeAd and a hasVideo flag, while a
 * failure gives only a code.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.google.android.gms.ads.nativead.NativeAd

/** What AdMobHighNativeAd's caller hears. */
interface AdMobHighNativeAdListener {
    fun onLoadSuccess(nativeAd: NativeAd, hasVideo: Boolean)

    fun onLoadFail(code: Int)

    fun onAdImpression()

    fun onClick()

    fun onVideoStart()

    fun onVideoFinish()
}
