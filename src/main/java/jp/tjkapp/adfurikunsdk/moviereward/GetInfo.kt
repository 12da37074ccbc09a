package jp.tjkapp.adfurikunsdk.moviereward

import java.io.File
import java.io.IOException
import java.util.UUID
import org.json.JSONObject

/**
 * Fetches an app's ad info as JSON from <baseUrl>adinfo/<appId>.json, keeps it, caches it in a file
 * (adInfoCache) and tells the listener.
 */
class GetInfo(val appId: String, val mUserAgent: String?, val adType: Int, val sessionId: String?) {
    interface GetInfoListener {
        fun updateSuccess(adInfo: AdInfo?)
        fun updateFail(code: Int, message: String?, exception: Exception?)
    }

    companion object {
        /** The ad info server; a setting so that an app or a test can point it elsewhere. */
        @JvmStatic
        var baseUrl = "https://adinfo.example/"
    }

    @JvmField
    var adInfo: AdInfo? = null
    /** The advertising-id info sent with events, when the app has one. */
    var trackingIdInfo: Any? = null
    var loadId: String? = null
        private set
    private var listener: GetInfoListener? = null
    private var destroyed = false

    /** The ad info cached by the last successful fetch for this app, or null. */
    val adInfoCache: AdInfo?
        get() = try {
            // A missing file or app context, or any read or parse failure, reads as no cache.
            cacheFile()?.takeIf { it.isFile }?.let { AdInfo(JSONObject(it.readText())) }
        } catch (e: Exception) {
            null
        }

    fun getAdInfo(): AdInfo? = adInfo

    fun setAdInfo(adInfo: AdInfo) {
        this.adInfo = adInfo
    }

    fun setGetInfoListener(listener: GetInfoListener?) {
        this.listener = listener
    }

    fun createLoadId() {
        // A fresh random id on every call.
        loadId = UUID.randomUUID().toString()
    }

    fun destroy() {
        destroyed = true
        listener = null
    }

    fun forceUpdate() {
        GlossomAdsDataLoader(object : GlossomAdsLoader.OnLoaderFinishListener {
            override fun finishLoad(response: GlossomAdsResponse) {
                // After destroy a late answer is dropped: no cache write, no new ad info and no
                // callback.
                if (destroyed) return
                val info = try {
                    // A failed request, bad JSON or a failing cache write all end in updateFail
                    // with the server's code and message.
                    if (!response.isSuccess) throw IOException(response.errorMessage)
                    AdInfo(JSONObject(response.data ?: "")).also {
                        // The file is written only after the JSON parses as AdInfo, so an answer
                        // that fails to parse never replaces the cached one.
                        cacheFile()?.writeText(response.data ?: "")
                        FileUtil.saveSevereEventUrl(appId, it.severeEventUrl)
                    }
                } catch (e: Exception) {
                    LogUtil.debug_e("adfurikun", "GetInfo $appId failed: $e")
                    listener?.updateFail(response.responseCode, response.errorMessage, e)
                    return
                }
                // adInfo changes only on success; a failure keeps the previous one.
                adInfo = info
                AdfurikunEventTracker.sendOwedSevereErrors(this@GetInfo)
                listener?.updateSuccess(info)
            }
        }, "${baseUrl}adinfo/$appId.json", GlossomAdsLoader.HttpMethod.GET).execute()
    }

    private fun cacheFile(): File? = AdfurikunSdk.getAppInfo()?.getFilesPath()?.let { File(it, "adInfoCache_$appId.json") }
}
