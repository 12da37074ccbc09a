package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/**
 * Posts events in order. Each waits in a file-based queue until its post succeeds or the server
 * refuses it (4xx, dropped); a post that fails otherwise stays first in the queue and is tried
 * again after its resend interval (seconds).
 */
object AdfurikunEventSender {
    /** The mediator created last; debug notices go out with its ad info. */
    @JvmField
    var mLatestMediator: BaseMediatorCommon? = null

    /**
     * True while one post is out, so posts go one at a time and the queue's order holds.
     */
    private var sending = false

    private fun queue(): GlossomAdsFileBasedQueue? =
        GlossomAdsFileBasedQueue.getInstance("adfurikun_events", AdfurikunSdk.appContext)

    fun send(url: String, body: String, bodyCompression: Int, resendInterval: Long) {
        // With no queue the event is dropped, not kept for later.
        val queue = queue() ?: return
        val event = JSONObject().put("url", url).put("body", body).put("body_compression", bodyCompression)
            .put("resend_interval", resendInterval)
        // A new queue has already read back the events an earlier run left in its file, so adding
        // keeps them first, and each once.
        AdfurikunSdk.runOnMainThread({
            queue.add(event)
            sendNext()
        }, 0)
    }

    @Synchronized
    private fun sendNext() {
        if (sending) return
        val event = queue()?.peek() ?: return
        sending = true
        GlossomAdsDataLoader(object : GlossomAdsLoader.OnLoaderFinishListener {
            override fun finishLoad(response: GlossomAdsResponse) {
                // A 4xx ends the event just as a success does: it leaves the queue and the next
                // one starts.
                if (response.isSuccess || response.responseCode in 400..499) {
                    if (!response.isSuccess) LogUtil.detail("adfurikun", "event refused (${response.responseCode}), dropped")
                    // The sent event leaves the queue before the next post can start.
                    queue()?.remove(event)
                    synchronized(this@AdfurikunEventSender) { sending = false }
                    sendNext()
                } else {
                    synchronized(this@AdfurikunEventSender) { sending = false }
                    LogUtil.detail("adfurikun", "event not sent, retry: ${response.errorMessage}")
                    // The event stays at the head of the queue. With resend_interval 60 the retry
                    // comes after 60000 ms; a missing interval reads as 0, which retries at once.
                    AdfurikunSdk.runOnMainThread({ sendNext() }, event.optLong("resend_interval") * 1000)
                }
            }
        }, event.getString("url"), GlossomAdsLoader.HttpMethod.POST, event.getString("body"),
            bodyCompression = event.optInt("body_compression")).execute()
    }
}
