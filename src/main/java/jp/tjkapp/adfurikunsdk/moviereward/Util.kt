/*
 * Shared static helpers for the ad SDK: unit and size conversions, weight-based ordering of ad
 * entries, byte-limited string truncation, manifest meta-data lookup, network and display queries,
 * and opening URLs in a browser. Every member is in the companion object, so callers use them
 * without an instance. Region resolution feeds the ad sorting: compareByWeight looks up each
 * entry's weight under the code from getCountryCodeFromRegion, which defers to
 * getCurrentCountryCode when no fixed region is set. getDisplaySize backs screenWidthSize, and the
 * String overload of openExternalBrowser delegates to the Uri one.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Pattern

class Util {

    companion object {

        /**
         * Orders higher weights first, with a missing map or key counted as 0. Ties go by earlier
         * startImpressionTime first. With weights 5 and 3, the entry weighted 5 yields -1 and
         * sorts ahead.
         */
        private fun compareByWeight(a: AdInfoDetail, b: AdInfoDetail): Int {
            val aWeight = a.weight?.get(getCountryCodeFromRegion()) ?: 0
            val bWeight = b.weight?.get(getCountryCodeFromRegion()) ?: 0
            return when {
                aWeight < bWeight -> 1
                aWeight != bWeight -> -1
                // 時間の大きいほうを後へ.
                a.startImpressionTime < b.startImpressionTime -> -1
                a.startImpressionTime > b.startImpressionTime -> 1
                else -> 0
            }
        }

        @JvmStatic
        fun convertDpToPx(context: Context?, dp: Int): Int {
            // A null context or missing metrics yields 0. At density 2.5, 10 dp gives 25 px,
            // truncated rather than rounded.
            return context?.resources?.displayMetrics?.let { (dp * it.density).toInt() } ?: 0
        }

        /**
         * An Int is returned as it is, without checking it against bit. A numeric String equal to
         * bit gives bit and any other number gives defaultValue. A non-numeric String throws
         * inside toInt and falls to defaultBit. Booleans map true to bit and false to
         * defaultValue.
         */
        fun convertJSONBooleanToInt(json: Any, defaultValue: Int, bit: Int, defaultBit: Int): Int {
            return try {
                if (json is Int) {
                    json
                } else if (json is String) {
                    if (json.toInt() == bit) bit else defaultValue
                } else if (json is Boolean) {
                    if (json) bit else defaultValue
                } else {
                    defaultBit
                }
            } catch (e: Exception) {
                defaultBit
            }
        }

        fun convertMoviePlayerSizeByScreen(maxW: Int, maxH: Int, videoW: Int, videoH: Int): Point {
            var newW = maxW
            var newH = maxH

            // A portrait video is scaled to fill maxH and a landscape or square one to fill maxW,
            // keeping the aspect ratio. A 720x1280 video in 1080x1920 scales by 1.5, giving a
            // width of 1080.
            if (videoW < videoH) {
                val resizeH = maxH * 1.0f / videoH * 1.0f
                newW = (videoW * 1.0f * resizeH).toInt()
            } else {
                val resizeW = maxW * 1.0f / videoW * 1.0f
                newH = (videoH * 1.0f * resizeW).toInt()
            }

            val point = Point()
            point.set(newW, newH)
            return point
        }

        @JvmStatic
        fun convertNativeAdSize16_9(width: Int, height: Int): IntArray {
            val widthFloat = width.toFloat()
            var heightFloat = height.toFloat()
            val ratio = widthFloat / heightFloat
            val standardRatio = 16f/9f
            // A box wider than 16:9 keeps its height and takes width = height*16/9, so 1920x900
            // becomes 1600x900. Otherwise the width is kept and height = width*9/16, so 800x600
            // becomes 800x450.
            val size = if (ratio > standardRatio) { // ratioは16:9より大きい
                intArrayOf((widthFloat / ratio * standardRatio).toInt(), height)
            } else {
                intArrayOf(width, (heightFloat / standardRatio * ratio).toInt())
            }
            return size
        }

        @JvmStatic
        fun convertNativeAdSize9_16(width: Int, height: Int): IntArray {
            val widthFloat = width.toFloat()
            var heightFloat = height.toFloat()
            val ratio = widthFloat / heightFloat
            val standardRatio = 9f/16f
            // A box wider than 9:16 keeps its height and takes width = height*9/16, so 1080x1080
            // becomes 607x1080. Otherwise the width is kept and height = width*16/9.
            val size = if (ratio > standardRatio) { // ratioは9:16より大きい
                intArrayOf((heightFloat * standardRatio).toInt(), height)
            } else {
                intArrayOf(width, (widthFloat / standardRatio).toInt())
            }
            return size
        }

        @JvmStatic
        fun convertPxToDp(context: Context, px: Int): Int {
            val metrics = context.resources.displayMetrics
            // Adding 0.5 before truncating rounds half up: 25 px at density 2 is 12.5, which gives
            // 13 dp.
            return  ((px / metrics.density) + 0.5).toInt()
        }

        @JvmStatic
        fun convertSameAdNetworkWeight(targetList: ArrayList<AdInfoDetail>): ArrayList<AdInfoDetail> {
            val infoArray = ArrayList<AdInfoDetail>()
            try {
                if (targetList.size > 0) {
                    // The result is a new list and the input is left unsorted. Kotlin's sortedWith
                    // is stable, so fully tied entries keep their input order. If anything throws,
                    // the exception is swallowed and an empty list is returned.
                    infoArray.addAll(targetList.sortedWith(Comparator{ a, b -> compareByWeight(a, b)}))
                }
            } catch (e: Exception) {}
            return infoArray
        }

        @JvmStatic
        fun createViewHolder(context: Context?, width: Int, height: Int): AdfurikunViewHolder {
            val def_width = 480
            val def_height = 270
            var _width = width
            var _height = height
            // With a context, only non-positive dimensions are replaced by 160x90 dp converted to
            // pixels. Without one, both are forced to 480x270 pixels whatever was passed.
            if (context != null) {
                val defaultWidth = 160
                val defaultHeight = 90
                if (width <= 0) _width = GlossomAdsUtils.convertDpToPixel(context, defaultWidth).toInt()
                if (height <= 0) _height = GlossomAdsUtils.convertDpToPixel(context, defaultHeight).toInt()
            } else {
                _width = def_width
                _height = def_height
            }
            return AdfurikunViewHolder(_width, _height)
        }

        @JvmStatic
        fun cutMaxStringFromBytesSize(target: String, charset: Charset, maxSize: Int): String {
            val byteArray = target.toByteArray(charset)
            if (byteArray.size > maxSize) {
                // Decoding a byte prefix can split a multibyte character into a replacement char.
                // The loop walks back from the last index to the last position whose decoded char
                // equals the original one and cuts just after it. For UTF-8 "あい" with maxSize 4,
                // index 1 differs and index 0 matches, so the result is "あ".
                val str = String(byteArray, 0, maxSize, charset)
                var n = minOf(target.length, str.length) - 1
                while (n >= 0) {
                    if (str[n] == target[n]) {
                        return str.substring(0, n+1)
                    }
                    n--
                }
                // Reached when no position matches, for example when even the first character does
                // not fit.
                return ""
            }
            return target
        }

        @JvmStatic
        fun getBundle(context: Context): Bundle? {
            return try {
                // Reads the application's manifest meta-data; a failed lookup gives null, as does
                // an app with no meta-data.
                val app = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                app.metaData
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun getConnectionState(connectivityManager: ConnectivityManager?): Int {
            // Returns 1 for a connection that is not mobile and 0 for mobile. A null manager
            // counts as 1.
            if (connectivityManager != null) {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val networkInfo = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // On API 23+, missing capabilities count as non-mobile (1).
                    if (networkInfo != null) { // モバイル回線でない場合は1
                        if (!networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) 1 else 0
                    } else 1
                } else {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    // コネクションが有効な場合
                    if (activeNetworkInfo != null) { // Wi-Fi接続の場合は1
                        // Before API 23, having no active network gives 0, and any active type
                        // other than Wi-Fi also gives 0.
                        if (activeNetworkInfo.type != ConnectivityManager.TYPE_WIFI) 0 else 1
                    } else 0
                }
            }
            return 1
        }

        /**
         * 地域情報として、根本的に設定されている言語情報をそのまま返す.
         * @return countryCode(String型)
         */
        @JvmStatic
        fun getCountryCodeFromRegion(): String {
            // A fixed region set in the movie options takes priority over the device locale.
            return when (AdfurikunMovieOptions.getRegion()) {
                AdfurikunSdk.Region.JAPAN -> "ja"
                AdfurikunSdk.Region.FOREIGN -> "en"
                else ->{
                    getCurrentCountryCode()
                }
            }
        }

        /**
         * デバイスの言語情報に応じて、日本とそれ以外で言語コードを返す.
         *
         * @return currentCountryCode(String型)
         */
        @JvmStatic
        fun getCurrentCountryCode(): String {
            val defaultLanguage = Locale.getDefault().language
            // Every language other than Japanese collapses to "en", so only two codes are ever
            // returned.
            val lang = if (defaultLanguage == "ja") "ja" else "en"
            return lang
        }

        fun getDisplaySize(context: Context?): Point {
            val point = Point()
            context?.let {
                val windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // On API 30+ the size is the window bounds minus navigation-bar and display-cutout
                // insets. Older versions report the full display size instead, with no inset
                // removal. A null context leaves the point at (0,0).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowMetrics = windowManager.currentWindowMetrics
                    val insets = windowMetrics.windowInsets
                        .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                    val insetsWidth: Int = insets.right + insets.left
                    val insetsHeight: Int = insets.top + insets.bottom

                    val bounds = windowMetrics.bounds
                    point.set(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
                } else {
                    val defaultDisplay = windowManager.defaultDisplay
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        defaultDisplay.getRealSize(point)
                    } else {
                        defaultDisplay.getSize(point)
                    }
                }
            }
            return point
        }

        @JvmStatic
        fun getNativeAdRatioFromRelative(adWidth: Int, adHeight: Int): Float {
            var ratio = 1f    // 16:9と同じ縦横比...とする.
            if (adWidth > 0 && adHeight > 0) {  // 0より大きいサイズが取れたとき.
                // The result is relative to 16:9, so 1 means exactly 16:9. 1280x720 gives 1.0 and
                // 720x720 gives 0.5625. A non-positive size falls back to 1.
                ratio = (adWidth.toFloat() / adHeight.toFloat()) / (16f / 9f)
            }
            return ratio
        }

        @JvmStatic
        fun getUNIXTime(): Int {
            // Seconds since the epoch, narrowed to Int.
            return (System.currentTimeMillis() / 1000L).toInt()
        }

        @JvmStatic
        fun isAdMobHighVersion(): Boolean {
            var res = true
            try {
                // Whether this class can be loaded decides the result: if it is present, the
                // installed AdMob counts as the older line and the method returns false.
                Class.forName("com.google.android.gms.ads.doubleclick.PublisherAdView")
                res = false
            } catch (e: ClassNotFoundException) {
                // ロードできなかったので、AdMob高バージョンである
            }

            return res
        }

        @JvmStatic
        fun isConnected(connectivityManager: ConnectivityManager?): Boolean {
            return if (connectivityManager != null) {
                // On API 29+ only Wi-Fi, cellular or VPN transports count as connected; no active
                // network gives false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val networkInfo = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    networkInfo?.let {
                        with(it) {
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    hasTransport(NetworkCapabilities.TRANSPORT_VPN) }
                    } ?: false
                } else {
                    // getActiveNetworkInfo() API廃止のバージョン対策(API29以降使用)
                    @Suppress("DEPRECATION")
                    val activeNetwork = connectivityManager.activeNetworkInfo
                    activeNetwork != null && activeNetwork.isConnected
                }
            } else {
                false
            }
        }

        /**
         * 文字列が正規表現パターンに一致するかをチェック
         *
         * @param text    確認したい文字列
         * @param pattern 正規表現パターン
         * @return  true:パターンに一致する
         * false :パターンに一致しない
         */
        @JvmStatic
        fun isValidText(text: String, pattern: String): Boolean {
            // The pattern is compiled on every call, and matches() requires the whole text to
            // match, not just part of it. An invalid pattern throws PatternSyntaxException to the
            // caller.
            val regex = Pattern.compile(pattern)
            return regex.matcher(text).matches()
        }

        @JvmStatic
        fun openExternalBrowser(uri: Uri?): Boolean {
            return if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // The activity is started from the application context rather than an Activity,
                // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    // ブラウザアプリが見つからない場合の例外対策
                    AdfurikunSdk.getAppContext()?.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    LogUtil.debug_e("adfurikun", e.message.toString())
                    // False means no app could handle the intent, such as no installed browser.
                    return false
                }
                true
            } else false
        }

        @JvmStatic
        fun openExternalBrowser(url: String): Boolean {
            // Uri.parse does not validate the URL, so a bad string only fails later, when no
            // activity accepts the intent.
            return openExternalBrowser(Uri.parse(url))
        }

        fun screenWidthSize(activity: Activity?): Int {
            // A null activity gives 0, because getDisplaySize leaves the point unset.
            val size = getDisplaySize(activity)
            return size.x
        }
    }

}
