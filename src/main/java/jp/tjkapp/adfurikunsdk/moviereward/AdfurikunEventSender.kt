package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/**
 * Posts events in order. Each waits in a file-based queue until its post succeeds; a failed post
 * stays first in the queue and is tried again after its resend interval (seconds).
 */
object AdfurikunEventSender {
    /** The mediator created last; debug notices go out with its ad info. */
    @JvmField
    var mLatestMediator: BaseMediatorCommon? = null

    private var sending = false

    private fun queue(): GlossomAdsFileBasedQueue? =
        GlossomAdsFileBasedQueue.getInstance("adfurikun_events", AdfurikunSdk.appContext, AdfurikunSdk.mainThreadHandler)

    fun send(url: String, body: String, bodyCompression: Int, resendInterval: Long) {
        queue()?.add(JSONObject().put("url", url).put("body", body).put("body_compression", bodyCompression)
            .put("resend_interval", resendInterval))
        sendNext()
    }

    @Synchronized
    private fun sendNext() {
        if (sending) return
        val event = queue()?.peek() ?: return
        sending = true
        GlossomAdsDataLoader(object : GlossomAdsLoader.OnLoaderFinishListener {
            override fun finishLoad(response: GlossomAdsResponse) {
                synchronized(this@AdfurikunEventSender) { sending = false }
                if (response.isSuccess) {
                    queue()?.remove(event)
                    sendNext()
                } else {
                    LogUtil.detail("adfurikun", "event not sent, retry: ${response.errorMessage}")
                    AdfurikunSdk.runOnMainThread({ sendNext() }, event.optLong("resend_interval") * 1000)
                }
            }
        }, event.getString("url"), GlossomAdsLoader.HttpMethod.POST, event.getString("body"),
            bodyCompression = event.optInt("body_compression")).execute()
    }
}
