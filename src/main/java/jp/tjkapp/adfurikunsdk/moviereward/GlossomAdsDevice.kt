package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.webkit.WebSettings

internal object GlossomAdsDevice {
    /** The device's web user agent, else the HTTP client's. */
    @JvmStatic
    fun getUserAgent(context: Context?): String? {
        return try {
            // Any exception from WebSettings falls back to the http.agent system property, which
            // may itself be null.
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            System.getProperty("http.agent")
        }
    }
}
