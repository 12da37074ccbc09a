/*
 * Serves the "9998" network's image or video reward ads. initWorker reads its settings from the
 * network params bundle and builds the list of content URLs for the device's region code. preload
 * checks a daily playback cap, then downloads the URLs one at a time: downloadNext handles cached
 * URLs inline and starts a download for the rest, and the download listener advances the shared
 * downloadIndex and calls downloadNext again. When the list runs out, the count of prepared files
 * decides between prepare success and load failure. play hands this worker to the
 * AdfurikunRewardAd activity through a static field, and that activity reports back through the
 * public notify-style methods.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Intent
import android.os.Bundle
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class AdNetworkWorker_9998 : AdNetworkWorker() {

    /**
     * initWorker picks ALWAYS only when "click_valid_timing" parses to exactly 1, and FINISH for
     * any other value, including a missing one.
     */
    enum class ClickValidTiming {
        FINISH,
        ALWAYS
    }

    private var downloadManager: AdfurikunAdDownloadManager? = null
    private var downloadListener: AdfurikunAdDownloadManager.Listener? = null
    /**
     * Position in contentUrls of the URL being processed. It is reset to 0 when the list is
     * exhausted, on preload and on destroy.
     */
    private var downloadIndex = 0

    /**
     * Left at -1 by initWorker when the parameter is missing or not a number, which keeps
     * isSkipEnable false.
     */
    var skipSec = 0

    val contentUrls = ArrayList<String>()
    var endCardImageUrl = ""
    /**
     * With 0, contentUrls holds only the first regional URL plus the end card, and exactly 2
     * prepared files are needed. With 1, every regional URL is used and at least one file is
     * enough.
     */
    var isImageContents = 1
    var contentsId = ""
    var isInHouseContents = 0
    var lpUrl = ""
    var privacyPolicyUrl = ""
    var closeSec = DEFAULT_CLOSE_SEC
    var playedEventInterval = 0
    var clickValidTiming = ClickValidTiming.FINISH
    var adCloseBeforeTransition = 0
    var playbackFrequency = 0

    /**
     * Created once and reused. Each finished download sends its event, then advances the index and
     * calls downloadNext, so downloads chain strictly one after another.
     */
    private val downloadListenerInstance: AdfurikunAdDownloadManager.Listener?
        get() {
            if (downloadListener == null) {
                downloadListener = object : AdfurikunAdDownloadManager.Listener {
                    override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                        // The cached case is checked first, so a cached response is reported as
                        // Cached even if it also counts as a success.
                        if (response.isCached) {
                            sendImageRewardDownloadCache(response.contentsUrl)
                        } else if (response.isSuccess) {
                            sendImageRewardDownloadSuccess(response)
                        } else {
                            sendImageRewardDownloadFailed(response)
                        }
                        downloadIndex++
                        downloadNext()
                    }
                }
            }

            return downloadListener
        }

    fun adClose() {
        notifyAdClose()
        resetPlaying()
    }

    /**
     * A cap of 0 means no limit. Example: with a cap of 3, a stored last-impression date equal to
     * today, and a count of 3 for this user ad id, the result is false. If the stored date differs
     * from today, the stored date is removed and playback is allowed without reading the count.
     */
    fun checkFrequency() : Boolean {
        if (playbackFrequency == 0) {
            return true
        }
        // The current date is formatted as a yyyyMMdd string and compared with the stored value as
        // a string.
        val format = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val today = format.format(Date())
        if (today == FileUtil.inHouseAdLastImpDate) {
            val frequency = FileUtil.getInHouseAdFrequency(mUserAdId)
            LogUtil.detail("adfurikun", """${logTag()} : check frequency count $frequency, max: $playbackFrequency""")
            if (frequency >= playbackFrequency) {
                return false
            }
        } else {
            FileUtil.removeInHouseAdLastImpDate()
        }
        return true
    }

    /**
     * Resets the URL list and index, then destroys the manager and drops the listener so a later
     * init builds fresh ones.
     */
    override fun destroy() {
        super.destroy()
        contentUrls.clear()
        downloadIndex = 0
        downloadManager?.destroy()

        downloadManager = null
        downloadListener = null
    }

    private fun downloadNext() {
        // Synchronized on the worker. Because the lock is reentrant, the recursive call for cached
        // URLs and the call from the listener both hold the same monitor.
        synchronized(this) {
            if (contentUrls.size > downloadIndex) {
                // Without a download manager, nothing happens here and neither success nor failure
                // is reported.
                if (downloadManager != null) {
                    val url = contentUrls[downloadIndex]
                    // A URL that is already cached is reported and skipped at once, with recursion
                    // onto the next index. An uncached URL starts a download and returns, and the
                    // listener resumes the chain.
                    if (downloadManager!!.setupValidAdCache(url)) {
                        sendImageRewardDownloadCache(url)
                        downloadIndex++
                        downloadNext()
                    } else {
                        downloadManager!!.startDownload(url)
                    }
                }
            } else {
                downloadIndex = 0
                // && binds tighter than ||. Example: isImageContents 0 with a video and an end
                // card both prepared gives 2 files and success; only one of them gives a load
                // failure.
                if (isImageContents == 0 && preparedAdList().size == 2 || isImageContents == 1 && preparedAdList().isNotEmpty()) {
                    notifyPrepareSuccess()
                } else {
                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                }
            }
        }
    }

    fun failedPlaying() {
        notifyFailedPlaying()
    }

    fun finishPlaying() {
        notifyFinishPlaying()
    }

    override fun getAdNetworkKey(): String {
        return "9998"
    }

    override fun getAdNetworkName(): String {
        return "Own Company Ads"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")

        try {
            // Defaults to 1 when the parameter is missing or not numeric.
            isImageContents = getAdNetworkParams()?.getString(KEY_IS_IMAGE_CONTENTS)?.toIntOrNull() ?: 1
        } catch (e: Exception) {
            // 無視
        }

        // The URL list is keyed by the region's country code. When it is missing or empty,
        // contentUrls stays empty and no download manager is created.
        getAdNetworkParams()
                ?.getStringArrayList(Util.getCountryCodeFromRegion())
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    if (isImageContents == 0) {
                        contentUrls.add(it[0])
                    } else {
                        contentUrls.addAll(it)
                    }
                }
        // The end-card key is "endcard_image_url_" followed by the same country code.
        endCardImageUrl = getAdNetworkParams()?.getString("endcard_image_url_${Util.getCountryCodeFromRegion()}") ?: ""
        contentsId = getAdNetworkParams()?.getString(KEY_CONTENTS_ID) ?: ""
        try {
            skipSec = getAdNetworkParams()?.getString(KEY_SKIP_SEC)?.toIntOrNull() ?: -1
        } catch (e: Exception) {
            // 処理なし
        }
        try {
            isInHouseContents = getAdNetworkParams()?.getString(KEY_IS_IN_HOUSE_CONTENTS)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            // 処理なし
        }
        lpUrl = getAdNetworkParams()?.getString(KEY_LP_URL) ?: ""
        privacyPolicyUrl = getAdNetworkParams()?.getString(KEY_PRIVACY_POLICY_URL) ?: ""
        try {
            closeSec = getAdNetworkParams()?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC
            // Any value of 0 or less falls back to the default. Example: "0" becomes 5, and a
            // non-numeric value also becomes 5 through the elvis default.
            if (closeSec <= 0) {
                closeSec = DEFAULT_CLOSE_SEC
            }
        } catch (e: Exception) {
            // 処理なし
        }
        try {
            playedEventInterval = getAdNetworkParams()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            // 処理なし
        }
        try {
            clickValidTiming = if (getAdNetworkParams()?.getString(KEY_CLICK_VALID_TIMING)?.toIntOrNull() == 1) {
                ClickValidTiming.ALWAYS
            } else {
                ClickValidTiming.FINISH
            }
        } catch (e: Exception) {
            // 処理なし
        }
        try {
            // Only an exact 1 is kept; every other value, including a missing one, becomes 0.
            adCloseBeforeTransition = if (getAdNetworkParams()?.getString(KEY_AD_CLOSE_BEFORE_TRANSITION)?.toIntOrNull() == 1) {
                1
            } else {
                0
            }
        } catch (e: Exception) {
            // 処理なし
        }
        try {
            playbackFrequency = getAdNetworkParams()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            // 処理なし
        }
        // Appending the end card after the single content URL gives the two entries that the
        // 2-file check in downloadNext and isPrepared counts on.
        if (isImageContents == 0 && endCardImageUrl.isNotBlank()) {
            contentUrls.add(endCardImageUrl)
        }

        // Preload downloads nothing unless a manager exists, so an empty URL list leaves the
        // worker unprepared.
        if (contentUrls.isNotEmpty()) {
            downloadManager = AdfurikunAdDownloadManager(isInHouseContents == 1).apply {
                val adInfoConfig = baseMediatorCommon()?.mGetInfo?.adInfo?.adInfoConfig
                init(downloadListenerInstance, adInfoConfig?.inhouseAdEnoughFreeSpace, adInfoConfig?.inhouseAdMaxCacheCount)
            }
        }
    }

    /**
     * True only when the bundle holds a non-empty string list under the current region's country
     * code.
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        return params
                ?.getStringArrayList(Util.getCountryCodeFromRegion())
                ?.size
                ?.let {
                    it > 0
                }
                ?: false
    }

    /**
     * An ad still loading is never reported as prepared. An isImageContents value other than 0 or
     * 1 is never prepared.
     */
    override fun isPrepared(): Boolean {
        val prepared: Boolean

        prepared = if (isImageContents == 0) {
            (preparedAdList().size == 2) && !mIsLoading
        } else if (isImageContents == 1) {
            preparedAdList().isNotEmpty() && !mIsLoading
        } else {
            false
        }
        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $prepared")
        return prepared
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    val isSkipEnable: Boolean
        get() = skipSec > 0 && isSkipAllowed()

    fun onClick() {
        handleClick()
    }

    /**
     * The worker is stored in AdfurikunRewardAd.sAdNetworkWorker before the activity starts, so
     * the activity can find it. Without a current activity, nothing starts and mIsPlaying is left
     * unchanged.
     */
    override fun play() {
        super.play()
        val activity = AdfurikunSdk.getCurrentActivity()
        if (activity != null) {
            mIsPlaying = true
            AdfurikunRewardAd.sAdNetworkWorker = this
            activity.startActivity((Intent(activity, AdfurikunRewardAd::class.java)))
        }
    }

    override fun preload() {
        // すでに読み込み中の場合は何もしない
        if (mIsLoading) {
            LogUtil.detail("adfurikun", """${logTag()} : preload() already loading. skip""")
            return
        }
        // Hitting the cap reports a load failure right away, before any download state is touched.
        if (!checkFrequency()) {
            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
            LogUtil.detail("adfurikun", """${logTag()} : preload() frequency limit""")
            return
        }
        if (downloadManager != null) {
            super.preload()
            downloadIndex = 0
            // Clears the list returned by the manager before the chain restarts at index 0.
            preparedAdList().clear()
            downloadNext()
        }
    }

    fun preparedAdList(): ArrayList<File> {
        // With no manager, a new empty list is returned on each call.
        return downloadManager?.getPrepareAdList() ?: ArrayList()
    }

    fun sendApplicationStateEvent(isForeground: Boolean) {
        val content = JSONArray().put(JSONObject().put("key", "result")
                .put("value", if (isForeground) "foreground"
                else "background"))
        AdfurikunEventTracker.sendInfo(baseMediatorCommon(), "application_state", content)
    }

    fun sendDisplayedCloseButtonEvent() {
        val content = JSONArray().put(JSONObject().put("key", "result")
                .put("value", "displayed_close_button"))
        AdfurikunEventTracker.sendInfo(baseMediatorCommon(), "image_reward_ui", content)
    }

    private fun sendDownloadEvent(content: JSONArray) {
        val mediator = baseMediatorCommon()
        // Events are sent only when the mediator's event level is exactly 1. A null mediator or
        // any other level drops them.
        val level = mediator?.mGetInfo?.adInfo?.eventLevel
        if (level == 1) {
            AdfurikunEventTracker.sendInfo(mediator, "image_reward_download", content)
        }
    }

    fun sendImageRewardDownloadCache(url: String) {
        val content = JSONArray().put(JSONObject().put("key", "result").put("value", "Cached"))
                .put(JSONObject().put("key", "contents_url").put("value", url))
        sendDownloadEvent(content)
    }

    /**
     * downloadIndex is read before the listener increments it, so "index" is the position of the
     * URL that failed.
     */
    fun sendImageRewardDownloadFailed(response: AdfurikunAdDownloadManager.Response) {
        val content = JSONArray().put(JSONObject().put("key", "result").put("value", "NG"))
                .put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
                .put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
                .put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
                .put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
                .put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
                .put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
                .put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        sendDownloadEvent(content)
    }

    fun sendImageRewardDownloadSuccess(response: AdfurikunAdDownloadManager.Response) {
        val content = JSONArray().put(JSONObject().put("key", "result").put("value", "OK"))
                .put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
                .put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
                .put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
                .put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
                .put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        sendDownloadEvent(content)
    }

    fun sendPlayedIntervalEvent(interval: Int) {
        val content = JSONArray().put(JSONObject().put("key", "time").put("value", interval.toString()))
        AdfurikunEventTracker.sendInfo(baseMediatorCommon(), "played_interval", content)
    }

    fun startPlaying() {
        // The count is incremented before listeners are told playback started. checkFrequency
        // later compares this count against playbackFrequency.
        FileUtil.incrementInHouseAdFrequency(mUserAdId)
        notifyStartPlaying()
    }

    companion object {
        const val KEY_IS_IMAGE_CONTENTS = "is_image_contents"
        const val KEY_CONTENTS_ID = "contents_id"
        const val KEY_SKIP_SEC = "skip_sec"
        const val KEY_IS_IN_HOUSE_CONTENTS = "is_inhouse_contents"
        const val KEY_LP_URL = "lp_url"
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"
        const val KEY_CLOSE_SEC = "close_sec"
        const val DEFAULT_CLOSE_SEC = 5
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_CLICK_VALID_TIMING = "click_valid_timing"
        const val KEY_AD_CLOSE_BEFORE_TRANSITION = "ad_close_before_transition"
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"
    }
}
