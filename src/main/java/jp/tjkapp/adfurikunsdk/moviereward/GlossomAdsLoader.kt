/*
 * Base for one-shot HTTP loaders. A subclass sets the URL, method, timeouts and parameters, then
 * execute runs the request on a new thread and calls the listener on that thread. run opens the
 * connection, writes a POST body when there are parameters, then passes the open connection to the
 * subclass's task, which fills the response. Any exception from connecting, writing or the task
 * marks the response failed. The connection is then disconnected and the elapsed time set before
 * the listener hears the result.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

/**
 * Runs one HTTP request on its own thread: the subclass's task reads the answer into the
 * response, then the listener gets it. A POST sends the parameters as the body, gzipped when
 * mBodyCompression is 1.
 */
abstract class GlossomAdsLoader {
    enum class HttpMethod { GET, POST }

    interface OnLoaderFinishListener {
        fun finishLoad(response: GlossomAdsResponse)
    }

    protected var mListener: OnLoaderFinishListener? = null
    protected var mUrl: String? = null
    protected var mHttpMethod: HttpMethod = HttpMethod.GET
    /**
     * Both timeouts are in milliseconds: 15 seconds each unless a subclass changes them.
     */
    protected var mReadTimeout: Int = 15000
    protected var mConnectionTimeout: Int = 15000
    /**
     * Only 1 turns on gzip; any other value sends the body uncompressed.
     */
    protected var mBodyCompression: Int = 0
    protected var mParamsString: String? = null
    protected var mParams: Map<String, String>? = null
    protected var mJsonObject: JSONObject? = null

    @Throws(IOException::class)
    protected abstract fun task(connection: HttpURLConnection?, response: GlossomAdsResponse?, params: String?)

    fun execute() {
        // Each call starts its own thread, so calling execute twice sends the request twice.
        Thread { run() }.start()
    }

    private fun run() {
        val response = GlossomAdsResponse(requestUrl = mUrl)
        // A raw parameter string wins over the JSON object; with neither, a POST sends no body and
        // task gets null.
        val params = mParamsString ?: mJsonObject?.toString()
        val start = System.currentTimeMillis()
        var connection: HttpURLConnection? = null
        try {
            connection = URL(mUrl).openConnection() as HttpURLConnection
            connection.readTimeout = mReadTimeout
            connection.connectTimeout = mConnectionTimeout
            connection.requestMethod = mHttpMethod.name
            // A GET never writes a body, yet task still receives the parameters.
            if (mHttpMethod == HttpMethod.POST && params != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                if (mBodyCompression == 1) connection.setRequestProperty("Content-Encoding", "gzip")
                val out = if (mBodyCompression == 1) GZIPOutputStream(connection.outputStream) else connection.outputStream
                // Closing the gzip stream through use writes its trailer and closes the
                // connection's output before the reply is read.
                out.use { it.write(params.toByteArray()) }
            }
            task(connection, response, params)
        } catch (e: Exception) {
            response.isSuccess = false
            // A SocketTimeoutException (connect or read) sets isTimeout; other errors such as a
            // refused connection leave it false.
            response.isTimeout = e is SocketTimeoutException
            response.errorMessage = e.toString()
            // Reading the status can itself throw when no reply came; 0 is recorded then.
            connection?.let { response.responseCode = runCatching { it.responseCode }.getOrDefault(0) }
        } finally {
            connection?.disconnect()
        }
        // Elapsed time in seconds, for example 1500 ms gives 1.5.
        response.elapsedTime = (System.currentTimeMillis() - start) / 1000f
        // The response is delivered on the loader's thread; with no listener the result is
        // dropped.
        mListener?.finishLoad(response)
    }
}
