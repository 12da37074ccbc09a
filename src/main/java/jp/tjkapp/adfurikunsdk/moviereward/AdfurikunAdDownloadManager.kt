/*
 * Downloads ad material files over HTTP into a per-app cache directory and tracks the files that
 * are ready to show. The caller runs init to set limits and a listener, then startDownload for
 * each URL; a DownloadImageTask thread fetches the file, records the result in a Response and
 * passes it to the listener. Each cached file is named from the URL-safe Base64 of its URL plus
 * its extension, so setupValidAdCache and isDownloaded can find an earlier download without
 * fetching it again. Before writing, the manager deletes cache entries one by one until the count
 * limit and free-space floor are met. prepareAdList, downloadFile and downloadThread are shared
 * between the calling thread and the download thread.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Base64
import org.json.JSONException
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

/**
 * useFiles picks the directory for every operation: true uses the app's files path, false uses its
 * cache path.
 */
class AdfurikunAdDownloadManager(private val useFiles: Boolean) {
    /**
     * Filled by DownloadImageTask and handed to the listener; isCached means the file already
     * existed and no request was made, and elapsedTime is in seconds.
     */
    data class Response (
        var isSuccess: Boolean = false,
        var isCached: Boolean = false,
        var responseCode: Int = -1,
        var contentsUrl: String = "",
        var contentsSize: Int = 0,
        var downloadedContentsSize: Int = 0,
        var elapsedTime: Float = 0f,
        var downloadSpeed: Float = 0f,
        var errorMessage: String = ""
    )

    /**
     * onDownloadFinish runs on the download thread, not on the thread that called startDownload.
     */
    interface Listener {
        fun onDownloadFinish(response: AdfurikunAdDownloadManager.Response)
    }

    constructor() : this(true) // デフォルトはtrueとする

    /**
     * 広告キャッシュDL成功時に、リストに保持する
     */
    private val prepareAdList : ArrayList<File> = ArrayList<File>()

    /**
     * キャッシュリストを取得する
     */
    fun getPrepareAdList(): ArrayList<File> {
        // Returns the list the manager itself adds to, so changes made by the caller show up here
        // too.
        return prepareAdList
    }

    private var listener: Listener? = null
    private var requestUrl = ""

    /**
     * 広告キャッシュのディレクトリパス
     */
    private var adCachePath = ""
    /**
     * Zero turns off the count check in deleteAdCacheNotEnoughMemoryOrCountLimit.
     */
    private var maxCacheCount = MAXIMUM_AD_CACHE

    // 50MB
    private var minFreeSpace = 52428800L
    /**
     * Set by startDownload and read by isDownloaded and the download thread; null until the first
     * download starts.
     */
    private var downloadFile : File? = null

    /**
     * 広告ディレクトリ生成
     */
    fun createAdDownloadPath() {
        val data = if (useFiles) {
            getAdDirectory()
        } else {
            getAdBackupDirectory()
        }
        if (!data.exists()) {
            data.mkdirs()
        }
        // Other methods build file paths from adCachePath, so this must run before any name is
        // built.
        adCachePath = data.absolutePath
    }

    /**
     * 広告キャッシュ削除
     * キャッシュ数が上限を超えた場合、先頭のキャッシュを削除する
     */
    fun deleteAdCache() {
        try {
            val cacheList = if (useFiles) {
                getAdDirectory().listFiles()
            } else {
                getAdBackupDirectory().listFiles()
            }
            cacheList?.let {
                if (it.count() > MAXIMUM_AD_CACHE) {
                    // Only one entry is removed per call, and the fixed MAXIMUM_AD_CACHE is used
                    // here rather than maxCacheCount.
                    it.first().delete()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 広告キャッシュ削除
     * キャッシュ数、もしくはストレージ空き容量不足の場合キャッシュを削除してく
     * 制限値は、init時に設定すること。
     * @param downloadedContentsSize
     */
    fun deleteAdCacheNotEnoughMemoryOrCountLimit(downloadedContentsSize: Long) {
        val nowFreeSpace = FileUtil.getDataFreeSpace()
        try {
            val cacheList = if (useFiles) {
                getAdDirectory().listFiles()
            } else {
                getAdBackupDirectory().listFiles()
            }
            // Example with the 50 MB floor: 40 MB free deletes an entry; 60 MB free with a 70 MB
            // download also deletes one; 60 MB free, a 10 MB download and 21 entries against a
            // limit of 20 deletes one.
            if (nowFreeSpace <= minFreeSpace || nowFreeSpace <= downloadedContentsSize ||
                    (maxCacheCount != 0 && cacheList.count() > maxCacheCount)) {
                cacheList?.let {
                    it.first().delete()
                    // Calls itself after each delete until no condition holds. When the list is
                    // empty, first() throws and the catch ends the calls.
                    deleteAdCacheNotEnoughMemoryOrCountLimit(downloadedContentsSize)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 有効な広告キャッシュが存在する場合、キャッシュリストに追加する
     */
    fun setupValidAdCache(imageUrl: String): Boolean {
        createAdDownloadPath()
        val suffix = getFileExtensionSuffix(imageUrl)
        // The name must match the one startDownload writes, or a cached file would never be found.
        val base64Url = Base64.encodeToString(imageUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val targetFile = File("$adCachePath/$base64Url.$suffix")
        if (targetFile.isFile) {
            prepareAdList.add(targetFile)
            return true
        }
        return false
    }

    /**
     * 初期化。
     */
    fun init(listener: Listener?, mbTappedSize: Int?, maxCacheCount: Int?) {
        try {
            mbTappedSize?.let {
                // The argument is in megabytes; for example 100 gives 104,857,600 bytes.
                this@AdfurikunAdDownloadManager.minFreeSpace = it * 1024L * 1024
            }
            maxCacheCount?.let {
                this@AdfurikunAdDownloadManager.maxCacheCount = it
            }
            this@AdfurikunAdDownloadManager.listener = listener
            createAdDownloadPath()
            // 旧SDKのキャッシュは削除
            deleteOldSDKAdCacheAll()
            // SDKのストレージ管理
            deleteAdCacheNotEnoughMemoryOrCountLimit(0)
        } catch (e: JSONException) {
        }
    }

    /**
     *  リソースを破棄する
     *  ※ 本メソッドを呼び出した時点でダウンロード中の場合は、ListenerのonDownloadFinish()は呼ばれない
     */
    fun destroy() {
        // キャッシュリスト削除
        prepareAdList.clear()
        downloadFile = null
        listener = null
        // Interrupting does not close an open connection; the listener is already null, so a
        // finishing thread reports nothing.
        downloadThread?.interrupt()
        downloadThread = null
    }

    fun isFiles(): Boolean {
        return useFiles
    }

    /**
     * 画像ダウンロードを開始する
     *
     * @param url 素材ファイル対象 URL
     */
    fun startDownload(url: String) {
        requestUrl = url
        val data = if (useFiles) {
            getAdDirectory()
        } else {
            getAdBackupDirectory()
        }
        if (!data.exists()) {
            data.mkdirs()
        }
        createAdDownloadPath()
        adCachePath = data.absolutePath
        val suffix = getFileExtensionSuffix(url)
        val base64Url = Base64.encodeToString(url.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        // The name is the URL-safe Base64 of the URL (no "/" or line breaks) plus its extension, built the same way as in
        // setupValidAdCache, so a file saved here is found there on a later run.
        downloadFile = File("$data/$base64Url.$suffix")

        downloadThread = DownloadImageTask()
        // The field holds only the latest thread; a second call before the first finishes replaces
        // the reference.
        downloadThread?.start()
    }
    /**
     * ダウンロード済み判定
     *
     * @return ダウンロード済みの場合は true, 不正な場合は false
     */
    fun isDownloaded() : Boolean {
        return downloadFile?.isFile ?: false
    }

    /**
     * Cleared by the thread itself when run ends, and by destroy.
     */
    private var downloadThread : DownloadImageTask? = null

    /**
     * Web 接続リクエスト
     */
    internal inner class DownloadImageTask : Thread() {
        private var startTime: Long = 0

        override fun run() {
            try {
                this.download()
            } finally {
                // In finally so the field is cleared even when download throws.
                downloadThread = null
            }
        }

        private fun download() {
            startTime = System.currentTimeMillis()
            val request = Response()
            request.contentsUrl = requestUrl

            var url: URL
            var connection: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var bufferedInputStream: BufferedInputStream? = null
            var bufferedOutputStream: BufferedOutputStream? = null

            try {
                // キャッシュ数が上限を超えた場合、削除処理
                deleteAdCache()
                // If the file from an earlier run is still there, nothing is fetched and the
                // result is reported as cached.
                if (!isDownloaded()) {
                    if (AdfurikunSdk.isConnected()) {
                        url = URL(requestUrl)
                        connection = url.openConnection() as HttpURLConnection
                        // HttpURLConnection takes these values in milliseconds, so 20000 waits 20
                        // seconds.
                        connection.readTimeout = READ_TIMEOUT_SEC
                        connection.connectTimeout = CONNECTION_TIMEOUT_SEC
                        connection.doInput = true
                        connection.instanceFollowRedirects = true
                        connection.connect()

                        request.responseCode = connection.responseCode
                        request.contentsSize = connection.contentLength

                        // Uses the server's declared length; when the length is unknown it is -1,
                        // and only the free-space and count checks matter.
                        deleteAdCacheNotEnoughMemoryOrCountLimit(connection.contentLength.toLong())

                        inputStream = connection.inputStream
                        bufferedInputStream = BufferedInputStream(inputStream)

                        // コンテンツサイズに応じてバッファサイズを調整
                        var downloadSize = connection.contentLength / 1024 / 1024
                        // The buffer is one kilobyte per whole megabyte of content: 5,242,880
                        // bytes gives 5 KB. Under 1 MB, or an unknown length of -1, divides to 0
                        // and falls back to 1 KB.
                        if (downloadSize == 0) {
                            downloadSize = 1
                        }

                        bufferedOutputStream = BufferedOutputStream(FileOutputStream(downloadFile))

                        var readLength: Int
                        var readTotal = 0
                        while (true) {
                            val byteArray = ByteArray(downloadSize * 1024)
                            readLength = bufferedInputStream.read(byteArray)

                            // read returns -1 at end of stream, which ends the loop.
                            if (readLength <= 0) {
                                break
                            }
                            bufferedOutputStream.write(byteArray, 0, readLength)
                            readTotal += readLength
                        }

                        bufferedOutputStream.flush()
                        request.downloadedContentsSize = readTotal
                        request.isSuccess = true
                    } else {
                        request.responseCode = HttpURLConnection.HTTP_UNAVAILABLE
                        request.errorMessage = NETWORK_OFFLINE
                    }
                } else {
                    request.isCached = true
                }

            } catch (e: SocketTimeoutException) {
                request.errorMessage = NETWORK_TIMEOUT
            } catch(e: StackOverflowError) {
                request.errorMessage = e.message ?: ""
            } catch(e: OutOfMemoryError) {
                request.errorMessage = e.message ?: ""
            } catch (e: Exception) {
                // For an HTTP error status, reading inputStream throws, and the body is then read
                // from errorStream below.
                request.errorMessage = GlossomAdsUtils.printStackTrace(e)

                var errorBuffer : BufferedReader? = null
                if (connection != null) {
                    try {
                        // contentLength can be -1 here; the clamp after the try block sets it to
                        // 0.
                        request.downloadedContentsSize = connection.contentLength
                        request.responseCode = connection.responseCode

                        // errorStream can be null when the server sent no error body; the
                        // exception that follows is caught just below.
                        errorBuffer = BufferedReader(InputStreamReader(connection.errorStream))

                        val stringBuilder = StringBuilder()
                        var responseLine: String?
                        while (true) {
                            responseLine = errorBuffer!!.readLine()
                            if(responseLine == null) {
                                break
                            } else {
                                stringBuilder.append(responseLine)
                            }
                        }
                        request.errorMessage = stringBuilder.toString()
                    } catch (e: Exception) {
                        request.errorMessage = GlossomAdsUtils.printStackTrace(e)
                    } finally {
                        if (errorBuffer != null) {
                            errorBuffer.close()
                        }
                    }
                }
            } finally {
                // Runs on every path, including the Error catches, before the timing and listener
                // steps.
                inputStream?.close()
                bufferedInputStream?.close()
                bufferedOutputStream?.close()
                connection?.disconnect()
                // A download cut off midway leaves no partial file to be taken as cached later.
                if (!request.isSuccess && !request.isCached) {
                    downloadFile?.delete()
                }
            }

            val endTime = System.currentTimeMillis()
            val elapsedTime = (endTime - startTime).toFloat() / 1000
            request.elapsedTime = elapsedTime
            // Negative sizes come from the -1 content length on the error path.
            if ( request.downloadedContentsSize < 0) {
                request.downloadedContentsSize = 0
            }
            if ( request.downloadedContentsSize > 0) {
                // Megabytes per second: 2,097,152 bytes in 4 seconds gives 1 / 4 × 2 = 0.5.
                request.downloadSpeed = 1f /elapsedTime * (request.downloadedContentsSize.toFloat() / 1024f / 1024f)
            }
            // Only files that exist after this run are added, so a failed download never reaches
            // prepareAdList.
            if (request.isCached || request.isSuccess) {
                downloadFile?.let { prepareAdList.add(it) }
            }
            // Called after the list is updated, so the listener can read the new entry.
            listener?.onDownloadFinish(request)
        }
    }

    companion object {
        /**
         * Used by deleteAdCache; init can set a different limit for the other cleanup.
         */
        const val MAXIMUM_AD_CACHE = 20
        const val CONNECTION_TIMEOUT_SEC = 20000
        const val READ_TIMEOUT_SEC = 20000

        const val NETWORK_OFFLINE = "network is offline"
        const val NETWORK_TIMEOUT = "network is timeout"

        // 広告ディレクトリ生成
        private fun getAdDirectory(): File {
            // Builds "<files path>/adfurikun/rewardad/"; if building fails, the part appended so
            // far is used.
            val directoryPath = StringBuilder()
            try {
                directoryPath.append(AdfurikunSdk.getAppInfo()?.getFilesPath())
                        .append("/adfurikun/")
                        .append("rewardad")
                        .append("/")
            } catch (e: Exception) {
            }
            return File(directoryPath.toString())
        }
        // 広告ディレクトリ生成
        private fun getAdBackupDirectory(): File {
            // Same layout as getAdDirectory, but rooted at the app's cache path.
            val directoryPath = StringBuilder()
            try {
                directoryPath.append(AdfurikunSdk.getAppInfo()?.getCachePath())
                        .append("/adfurikun/")
                        .append("rewardad")
                        .append("/")
            } catch (e: Exception) {
            }
            return File(directoryPath.toString())
        }

        // 旧SDKの広告ディレクトリ
        private fun getOldSDKAdDirectory(): File {
            val directoryPath = StringBuilder()
            try {
                directoryPath.append(AdfurikunSdk.getAppInfo()?.getCachePath())
                        .append("/adfurikun/")
                        .append("rewardad")
            } catch (e: Exception) {
            }
            return File(directoryPath.toString())
        }
        /**
         * 広告ディレクトリ削除
         * すべて削除てぃまう
         */
        @JvmStatic
        fun deleteAdCacheAll(useFiles: Boolean = true) {
            try {
                val cacheList : Array<File>? = if (useFiles) {
                    getAdDirectory().listFiles()
                } else {
                    getAdBackupDirectory().listFiles()
                }
                cacheList?.let {
                    for (file in cacheList) {
                        if (!file.delete()) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * 旧SDKのキャッシュ削除
         */
        @JvmStatic
        fun deleteOldSDKAdCacheAll() {
            try {
                val cacheList = getOldSDKAdDirectory()
                // Removes the directory and everything below it; a missing directory is not an
                // error.
                cacheList.deleteRecursively()
            } catch (e: Exception) {
            }
        }
        /**
         * 拡張子取得
         */
        @JvmStatic
        fun getFileExtensionSuffix(fileName: String?): String {
            if (!fileName.isNullOrBlank()) {
                // Takes the text after the last dot of the last path segment. For example, "a/b.png"
                // gives "png". A null or blank name, or one whose last segment has no dot, gives "".
                val lastIndex = fileName.lastIndexOf(".")
                // A dot must follow the last slash, so "a.b/c" gives "". Anything after the dot is
                // kept, so "x.mp4?t=1" gives "mp4?t=1".
                if (lastIndex != -1 && lastIndex > fileName.lastIndexOf("/")) {
                    return fileName.substring(lastIndex + 1)
                }
            }
            return ""
        }

    }

}
