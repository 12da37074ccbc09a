/*
 * Runs an in-house native ad for one ad network key, either a video followed by an end card image
 * or a set of images. initWorker reads the URLs and display settings from the ad network params
 * Bundle. preload checks a daily impression cap, then works through contentUrls in order with
 * AdfurikunAdDownloadManager. After every URL has been tried, the result is judged on the main
 * thread, and success creates the AdfurikunInHouseNativeAd that isPrepared, playback and resizing
 * depend on. downloadIndex is the shared cursor, advanced on a cache hit or in the download
 * listener. initWorker must run first: without a download manager, preload does nothing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class NativeAdWorker_9998 : NativeAdWorker() {

    companion object {
        const val KEY_PRIVACY_POLICY_URL = "privacy_url"                    // プライバシーポリシーリンク
        const val KEY_SKIP_SEC = "skip_sec"                                 // スキップ秒数
        const val KEY_CONTENTS_ID = "contents_id"                           // コンテントID
        const val KEY_LP_URL = "lp_url"                                     // LPリンク
        const val KEY_IS_IN_HOUSE_CONTENTS = "is_inhouse_contents"          // 内部コンテンツかどうか
        const val KEY_CLOSE_SEC = "close_sec"                               // 動画の閉じる時間(秒)
        const val KEY_PLAYED_EVENT_INTERVAL = "played_event_interval"
        const val KEY_IS_IMAGE_CONTENTS = "is_image_contents"
        const val KEY_PLAYBACK_FREQUENCY = "playback_frequency"

        /**
         * Used when close_sec is missing, is not a number, or is zero or negative.
         */
        const val DEFAULT_CLOSE_SEC = 5
    }

    /**
     * In video mode (isImageContents == 0) this holds the first country URL and then the end card.
     * Otherwise it holds every URL listed for the country.
     */
    val contentUrls: ArrayList<String> = ArrayList()                        // 動画URL
    private var downloadManager: AdfurikunAdDownloadManager? = null
    private var listener: AdfurikunAdDownloadManager.Listener? = null
    private var inHouseAd: AdfurikunInHouseNativeAd? = null
    /**
     * Index in contentUrls of the URL being handled. preload resets it to 0, and so does the final
     * step once all URLs are tried.
     */
    private var downloadIndex = 0
    var endCardImageUrl: String = ""
    var contentsId: String = ""
    /**
     * A value of 0 selects video mode, where the load check requires exactly two prepared files.
     * Any other value lets one file suffice.
     */
    var isImageContents = 1
    /**
     * initWorker sets this to -1, not 0, when the key is absent or not numeric.
     */
    var skipSec = 0
    var isInHouseContents = 0
    var lpUrl = ""
    var privacyPolicyUrl = ""
    var closeSec = DEFAULT_CLOSE_SEC
    var playedEventInterval = 0
    /**
     * A value of 0 disables the daily cap in checkFrequency.
     */
    var playbackFrequency = 0

    override fun getAdNetworkKey(): String {
        return "9998"
    }

    override fun getAdNetworkName(): String {
        return "Own Company Ads"
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun play() {
        super.play()
        // The media player is set up before the viewable checker is created.
        inHouseAd?.setupMediaPlayer()

        createViewableChecker()
    }

    override fun pause() {
        inHouseAd?.pause()
        super.pause()
    }

    override fun resume() {
        inHouseAd?.resume()
        super.resume()
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: init")
        // A non-numeric value gives null from toIntOrNull and falls back to 1. A thrown exception
        // is swallowed and keeps the prior value.
        try { isImageContents = getAdNetworkParams()?.getString(KEY_IS_IMAGE_CONTENTS)?.toIntOrNull() ?: 1  } catch (e: Exception) { }
        // The list is keyed by the region's country code, the same key isCheckParams requires.
        getAdNetworkParams()?.getStringArrayList(Util.getCountryCodeFromRegion())?.let {
            if (it.isNotEmpty()) {
                if (isImageContents == 0) {
                    contentUrls.add(it[0])
                } else {
                    contentUrls.addAll(it)
                }
            }
        }
        // The end card key is the prefix joined with the country code, so each region can have its
        // own image.
        endCardImageUrl = getAdNetworkParams()?.getString("endcard_image_url_" + Util.getCountryCodeFromRegion()) ?: ""
        contentsId = getAdNetworkParams()?.getString(KEY_CONTENTS_ID) ?: ""
        try { skipSec = getAdNetworkParams()?.getString(KEY_SKIP_SEC)?.toIntOrNull() ?: -1 } catch (e: Exception) { }
        try { isInHouseContents = getAdNetworkParams()?.getString(KEY_IS_IN_HOUSE_CONTENTS)?.toIntOrNull() ?: 0 } catch (e: Exception) { }
        lpUrl = getAdNetworkParams()?.getString(KEY_LP_URL) ?: ""
        privacyPolicyUrl = getAdNetworkParams()?.getString(KEY_PRIVACY_POLICY_URL) ?: ""
        try { closeSec = getAdNetworkParams()?.getString(KEY_CLOSE_SEC)?.toIntOrNull() ?: DEFAULT_CLOSE_SEC } catch (e: Exception) { }
        // For example, "0" or "-3" passes parsing but is replaced by 5 here.
        if (closeSec <= 0) {
            closeSec = DEFAULT_CLOSE_SEC
        }
        try { playedEventInterval = getAdNetworkParams()?.getString(KEY_PLAYED_EVENT_INTERVAL)?.toIntOrNull() ?: 0 } catch (e: Exception) { }
        try { playbackFrequency = getAdNetworkParams()?.getString(KEY_PLAYBACK_FREQUENCY)?.toIntOrNull() ?: 0 } catch (e: Exception) { }

        // Appending after the video makes the video-mode list [video, end card], which is why the
        // load check looks for two prepared files.
        if (isImageContents == 0) {
            if (endCardImageUrl.isNotBlank()) {
                contentUrls.add(endCardImageUrl)
            }
        }

        // With no URLs no manager is created, so preload later returns without notifying success
        // or failure.
        if (contentUrls.isNotEmpty()) {
            downloadManager = AdfurikunAdDownloadManager(isInHouseContents == 1).apply {
                init(
                    getDownloadListener(),
                    baseMediatorCommon?.getMGetInfo()?.getAdInfo()?.getAdInfoConfig()?.getInhouseAdEnoughFreeSpace(),
                    baseMediatorCommon?.getMGetInfo()?.getAdInfo()?.getAdInfoConfig()?.getInhouseAdMaxCacheCount()
                )
            }
        }

    }

    /**
     * このMediatorが必要とするパラメータがchkParamsに記されているか
     */
    override fun isCheckParams(params: Bundle?): Boolean {
        // 対応国の広告動画が設定されているかのチェック
        val contentUrls = params
            ?.getStringArrayList(Util.getCountryCodeFromRegion())?.size
            ?: 0
        // Only the country-specific URL list is required. Every other key falls back to a default
        // in initWorker.
        return contentUrls > 0
    }

    /**
     * このMediatorがロード処理を開始する
     */
    override fun preload() {
        // A second preload while one is running is ignored, not queued.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logTag()} : preload() already loading. skip")
            return
        }

        // Over the cap, failure is reported at once and nothing is downloaded.
        if (!checkFrequency()) {
            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
            LogUtil.detail("adfurikun", "${logTag()} : preload() frequency limit")
            return
        }

        if (null != downloadManager) {
            // Clearing the prepared list makes the final check count only files gathered in this
            // pass.
            downloadIndex = 0
            preparedAdList().clear()
            startNextDownload()
        }
    }

    private fun startNextDownload() {
        // startNextDownload is entered both from preload and from the listener's callback. It also
        // recurses on cache hits, and the lock guards downloadIndex across these calls.
        synchronized(this) {
            // 自社動画広告の場合は動画のダウンロードを開始
            if (contentUrls.size > downloadIndex) {
                downloadManager?.let {
                    val contentUrl = contentUrls[downloadIndex]
                    // On a cache hit the index advances without a download. With two cached URLs
                    // the index goes 0, 1, 2, and the else branch is then reached.
                    if (it.setupValidAdCache(contentUrl)) {
                        sendImageRewardDownloadCache(contentUrl)
                        downloadIndex++
                        startNextDownload()
                    } else {
                        // On a miss, only the listener advances the index, after this download
                        // finishes.
                        it.startDownload(contentUrls[downloadIndex])
                    }
                }
            } else {
                // The index is reset so that a later preload starts again from the first URL.
                downloadIndex = 0
                // The result is judged and reported on the main thread, where the caller adds the ad's view.
                Handler(Looper.getMainLooper()).post {
                    // In video mode, a downloaded video with a failed end card leaves one file, so
                    // the load fails. In image mode any single file is enough.
                    if ((isImageContents == 0 && preparedAdList().size == 2) || (isImageContents == 1 && preparedAdList().isNotEmpty())) {
                        val info = AdfurikunNativeAdInfo(this, getAdNetworkKey(), mUserAdId).apply {
                            setMediaTypeStatus(AdNetworkWorkerCommon.MediaType.Movie.name)
                        }
                        AdfurikunSdk.appContext?.let { context ->
                            AdfurikunInHouseNativeAd.sAdNetworkWorker = this
                            inHouseAd = AdfurikunInHouseNativeAd(context)
                            notifyLoadSuccess(info)
                        } ?: run {
                            notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                        }
                    } else {
                        notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                    }
                }
            }
        }
    }

    /**
     * このMediatorがメモリ等からリソースを解放するタイミング
     */
    override fun destroy() {
        // The manager is destroyed and dropped, so preload does nothing until initWorker runs
        // again.
        super.destroy()
        contentUrls.clear()
        downloadIndex = 0
        downloadManager?.destroy()
        downloadManager = null
        listener = null
        inHouseAd = null
    }

    /**
     * このMedatorがロード処理を完了している状態か
     */
    override fun isPrepared(): Boolean {
        // This is true only after a successful load created inHouseAd, and false again after
        // destroy.
        return null != inHouseAd
    }

    fun preparedAdList(): ArrayList<File> {
        // Without a manager this returns an empty new list, so the load check reads zero files.
        return downloadManager?.getPrepareAdList() ?: arrayListOf()
    }

    fun checkFrequency(): Boolean {
        if (playbackFrequency == 0) {
            return true
        } else {
            var result = true
            // Today's date is formatted as yyyyMMdd so it can be compared as a string with the
            // stored last impression date.
            val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()).toString()
            val adLastImpDate = FileUtil.getInHouseAdLastImpDate()
            if (today == adLastImpDate) {
                // The count is stored per mUserAdId, and notifyMovieStart increments it.
                val adImpressionCount = FileUtil.getInHouseAdFrequency(mUserAdId)
                LogUtil.detail("adfurikun", "${logTag()} : check frequency count " + adImpressionCount + ", max: " + playbackFrequency)
                // For example, with playbackFrequency 3 and a count of 3, preload is refused.
                if (adImpressionCount >= playbackFrequency) {
                    result = false
                }
            } else {
                // On a different day the stored date is removed and the result stays true.
                FileUtil.removeInHouseAdLastImpDate()
            }
            return result
        }
    }

    fun failedPlaying() {
        notifyMovieFailed(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE))
    }

    override fun getNativeAdView(): View? {
        return inHouseAd?.getMainView()
    }

    override fun setup(width: Int, height: Int) {
        if (isPrepared()) {
            // Before a load succeeds, setup does nothing. changeAdSize below has no such check,
            // but the safe calls also make it do nothing when no ad exists.
            inHouseAd?.getMainView()?.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    override fun changeAdSize(width: Int, height: Int) {
        inHouseAd?.getMainView()?.layoutParams = FrameLayout.LayoutParams(width, height)
    }

    private fun getDownloadListener(): AdfurikunAdDownloadManager.Listener {
        // One listener is created lazily and reused for every download. destroy sets it back to
        // null.
        if (listener == null) {
            listener = object : AdfurikunAdDownloadManager.Listener {
                override fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response) {
                    // A cached response counts as usable even though a download was requested.
                    if (response.isCached) {
                        sendImageRewardDownloadCache(response.contentsUrl)
                    } else if (response.isSuccess) {
                        sendImageRewardDownloadSuccess(response)
                    } else {
                        sendImageRewardDownloadFailed(response)
                    }
                    // The index advances on every outcome, failures included, so one bad URL does
                    // not stop the chain.
                    downloadIndex++
                    startNextDownload()
                }
            }
        }
        return listener!!
    }

    private fun sendImageRewardDownloadSuccess(response: AdfurikunAdDownloadManager.Response) {
        // The event is a JSON array of key/value objects. index records downloadIndex before the
        // listener increments it.
        val event = JSONArray()
                .put(JSONObject().put("key", "result").put("value", "OK"))
                .put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
                .put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
                .put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
                .put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
                .put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        sendImageRewardEvent(event)
    }

    private fun sendImageRewardDownloadFailed(response: AdfurikunAdDownloadManager.Response) {
        // Compared with the success event, this adds the failure reason and the number of bytes
        // received before the failure.
        val event = JSONArray()
                .put(JSONObject().put("key", "result").put("value", "NG"))
                .put(JSONObject().put("key", "contents_url").put("value", response.contentsUrl))
                .put(JSONObject().put("key", "contents_size").put("value", response.contentsSize.toString()))
                .put(JSONObject().put("key", "elapsed_time").put("value", response.elapsedTime.toString()))
                .put(JSONObject().put("key", "download_speed").put("value", response.downloadSpeed.toString()))
                .put(JSONObject().put("key", "fail_reason").put("value", response.errorMessage))
                .put(JSONObject().put("key", "downloaded_contents_size").put("value", response.downloadedContentsSize.toString()))
                .put(JSONObject().put("key", "index").put("value", downloadIndex.toString()))
        sendImageRewardEvent(event)
    }

    fun sendImageRewardDownloadCache(url: String) {
        val event = JSONArray()
                .put(JSONObject().put("key", "result").put("value", "Cached"))
                .put(JSONObject().put("key", "contents_url").put("value", url))
        sendImageRewardEvent(event)
    }

    private fun sendImageRewardEvent(json: JSONArray) {
        baseMediatorCommon?.let {
            // Events are sent only when the event level is 1. Otherwise they are dropped.
            val isEventLevel1 = it.getMGetInfo()?.getAdInfo()?.getEventLevel() == 1
            if (isEventLevel1) {
                AdfurikunEventTracker.sendInfo(it, "image_reward_download", json)
            }
        }
    }

    override fun notifyMovieStart() {
        inHouseAd?.movieStart()

        // Each start adds one to the count that checkFrequency compares with playbackFrequency.
        FileUtil.incrementInHouseAdFrequency(mUserAdId)

        // The ad is told the movie started before the base class notifies listeners.
        super.notifyMovieStart()
    }

    fun finishPlaying() {
        // Completion is always reported as true here.
        notifyMovieFinish(true)
    }

    fun onClick() {
        notifyClick()
    }
}
