/*
 * Performs an HTTP request whose settings the constructors copy into fields of the parent loader,
 * then reads the reply into a GlossomAdsResponse. task joins every line of the UTF-8 body, records
 * the status code and marks the response successful only for status 200.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection

/**
 * 広告データ取得クラス
 */
internal class GlossomAdsDataLoader : GlossomAdsLoader {

    /**
     * コンストラクタ
     *
     * @param listener            GlossomAds用リスナー
     * @param url                 リクエスト用URL
     * @param httpMethod          httpメソッド
     * @param readTimeout         HttpURLConnectionに設定するReadTimeout
     * @param connectionTimeout   HttpURLConnectionに設定するConnectionTimeout
     * @param bodyCompression     BodyCompression
     */
    constructor(listener: OnLoaderFinishListener?, url: String?,
                httpMethod: HttpMethod,
                readTimeout: Int = 15000,
                connectionTimeout: Int = 15000,
                bodyCompression: Int = 0): super() {
        // Timeouts are in milliseconds, as HttpURLConnection expects, and default to 15 seconds
        // each. This form does not touch mParamsString, mParams or mJsonObject.
        mListener = listener
        mUrl = url
        mHttpMethod = httpMethod
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    /**
     * コンストラクタ
     *
     * @param listener            GlossomAds用リスナー
     * @param url                 リクエスト用URL
     * @param httpMethod          httpメソッド
     * @param paramsString        文字列で指定するパラメータ
     * @param readTimeout         HttpURLConnectionに設定するReadTimeout
     * @param connectionTimeout   HttpURLConnectionに設定するConnectionTimeout
     * @param bodyCompression     BodyCompression
     */
    constructor(listener: OnLoaderFinishListener?,
                url: String?,
                httpMethod: HttpMethod,
                paramsString: String?,
                readTimeout: Int = 15000,
                connectionTimeout: Int = 15000,
                bodyCompression: Int = 0): super() {
        mListener = listener
        mUrl = url
        mHttpMethod = httpMethod
        // The string parameters come with mParams and mJsonObject cleared, so this form sets only
        // the string as the parameter source.
        mParamsString = paramsString
        mParams = null
        mJsonObject = null
        mReadTimeout = readTimeout
        mConnectionTimeout = connectionTimeout
        mBodyCompression = bodyCompression
    }

    /**
     * タスク実行部分
     */
    @Throws(IOException::class)
    override fun task(connection: HttpURLConnection?, response: GlossomAdsResponse?,
                      params: String?) {
        var reader: BufferedReader? = null

        try {
            // A null connection leaves the response unchanged.
            connection?.let {
                reader = BufferedReader(InputStreamReader(it.getInputStream(), "UTF-8"))
                val sb = StringBuilder()

                while (true) {
                    // readLine drops line terminators, so a two-line body with lines a and b is
                    // stored as "ab".
                    val line: String? = reader?.readLine() ?: break
                    sb.append(line)
                }
                response?.data = sb.toString()
                response?.responseCode = it.responseCode
                // Any other code, even another 2xx such as 201, leaves isSuccess as it was.
                if (response != null && response.responseCode == HttpURLConnection.HTTP_OK) {
                    response.isSuccess = true
                }
            }
        } finally {
            // The reader is closed even when reading throws, and the IOException still propagates
            // to the caller of task.
            GlossomAdsUtils.close(reader)
        }
    }
}
