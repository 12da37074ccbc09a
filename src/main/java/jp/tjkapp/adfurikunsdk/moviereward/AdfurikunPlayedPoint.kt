/*
 * Keeps a running played-point report for one ad in shared preferences and sends it later as an
 * INFO event. setupPlayedPointInfo enables tracking when the ad info gives a positive interval and
 * a valid INFO url. It stores the envelope and common event fields, records a start time and
 * starts a timer that appends a played time each interval. Background and foreground calls stop
 * and restart that timer and add their own entries. Each entry rewrites the whole cached JSON, and
 * sendPlayedPoint posts that cache once, then resets state and clears it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

object AdfurikunPlayedPoint {

    private var timer: Timer? = null
    private var adNetworkKey = ""
    private var mediator: BaseMediatorCommon? = null
    private var enabled = false
    /**
     * Counts timer ticks; reset sets it to -1, so the first tick makes it 0.
     */
    internal var sequence = -1

    private var playedPointParent: JSONObject? = null
    private var playedPointEvent: JSONObject? = null
    /**
     * Grows by one entry per savePlayedPointInfo call and is only dropped by reset.
     */
    private var informationArray: JSONArray? = null

    private var activityName: String? = null

    /**
     * A missing value or a read failure comes back as an empty string, which sendPlayedPoint
     * treats as nothing to send.
     */
    private fun loadPlayedPointCache(): String {
        val playedPointCache = try {
            GlossomAdsPreferencesUtil.getString(AdfurikunSdk.filePreferences, "adf_played_point_cache", "") ?: ""
        } catch (exception: Exception) {
            ""
        }
        return playedPointCache
    }

    /**
     * Appends a foreground entry whose value is now minus the first information entry's value,
     * which setup makes the start_time. Example: start_time "1000" and now 1060 add {key:
     * foreground, value: "60"}. optInt reads the numeric string; if the first entry isn't an
     * object, now is used and the value is "0". A body that fails to parse or has no entries comes
     * back unchanged.
     */
    private fun addForegroundTime(eventBody: String, add :Boolean): String {
        if (!add) {
            return eventBody
        }
        try {
            val eventBodyObject = JSONObject(eventBody)
            eventBodyObject.optJSONObject("event")?.let {
                it.optJSONObject("ext")?.let {
                    it.optJSONArray("information")?.let {
                        if (it.length() > 0) {
                            val currentTime = Util.getUNIXTime()
                            val backgroundValue = it.optJSONObject(0)?.optInt("value") ?: currentTime
                            it.put(JSONObject().put("key", "foreground")
                                .put("value", (currentTime - backgroundValue).toString()))
                            return eventBodyObject.toString()
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // do nothing.
        }
        return eventBody
    }

    fun sendPlayedPoint(addForeground: Boolean = true) {

        try {
            val playedPointCache = loadPlayedPointCache()
            if (playedPointCache.isNotBlank()) {
                val playedPointJson = JSONObject(playedPointCache)
                val appId = playedPointJson.optString("app_id", "")
                val eventUrl = playedPointJson.optString("event_url", "")
                val eventBody = playedPointJson.optString("event_body", "")
                val eventBodyFinal = addForegroundTime(eventBody, addForeground)
                val eventBodyCompression = playedPointJson.optInt("body_compression", 0)
                val resendInterval = playedPointJson.optLong("resend_interval", 0)
                // Missing fields default to empty, and any blank one skips the send, though the
                // cache is still cleared below.
                if (appId.isNotBlank() && eventUrl.isNotBlank() && eventBodyFinal.isNotBlank()) {
                    AdfurikunEventTracker.sendDirect(appId, eventUrl, AdInfoEvent.EventType.INFO.key, eventBodyFinal, eventBodyCompression, resendInterval)
                }
            }
        } catch (exception: Exception) {
            // do nothing.
        }
        // Resetting (which stops the timer) and clearing run even after a failed send, so one cached
        // report is sent at most once.
        resetPlayedPoint()
        savePlayedPointCache("")
    }

    /**
     * Leaves the cache alone, so a report saved before reset can still be sent later by
     * sendPlayedPoint.
     */
    fun resetPlayedPoint() {
        adNetworkKey = ""
        mediator = null
        enabled = false
        sequence = -1

        playedPointParent = null
        playedPointEvent = null
        informationArray = null

        activityName = null
        stopPlayedPointTask()
    }

    fun savePlayedPointCache(info: String) {
        try {
            GlossomAdsPreferencesUtil.setString(
                AdfurikunSdk.filePreferences,
                "adf_played_point_cache",
                info
            )
        } catch (exception: Exception) {
            // do nothing.
        }
    }

    /**
     * Needs setup first: with tracking disabled or no envelope, the entry is dropped. Otherwise
     * the event is serialized to a string and stored as event_body inside the envelope, so the
     * cache holds a nested JSON string.
     */
    fun savePlayedPointInfo(playedPointInfoObject: JSONObject) {
        if (!enabled) {
            return
        }
        if (playedPointParent == null || playedPointEvent == null) {
            return
        }
        val eventTypeObject = JSONObject()
        eventTypeObject.put("type", AdInfoEvent.EventType.INFO.key)
        val extObject = JSONObject()
        extObject.put("information_type", "played_point")
        extObject.put("adnetwork_key", adNetworkKey)
        informationArray?.let {
            it.put(playedPointInfoObject)
            extObject.put("information", it)
        }
        eventTypeObject.put("ext", extObject)
        playedPointEvent?.put("event", eventTypeObject)
        playedPointParent?.put("event_body", playedPointEvent.toString())
        val playedPointInfoString = playedPointParent.toString()
        savePlayedPointCache(playedPointInfoString)
    }

    fun setBackground(activityName: String?) {
        // Only the activity that was current at setup counts; a null stored name or any other
        // activity is ignored.
        if (this.activityName == null || this.activityName != activityName) {
            return
        }
        if (!enabled) {
            return
        }
        // Stopping the timer keeps played_time entries from being added while the activity is in
        // the background.
        stopPlayedPointTask()
        val playedPointBackground = JSONObject()
            .put("key", "background")
            .put("value", Util.getUNIXTime().toString())
        savePlayedPointInfo(playedPointBackground)
    }

    fun setForeground(activityName: String?) {
        if (this.activityName == null || this.activityName != activityName) {
            return
        }
        if (!enabled) {
            return
        }
        startPlayedPointTask()
        val playedPointForeground = JSONObject()
            .put("key", "foreground")
            .put("value", Util.getUNIXTime().toString())
        savePlayedPointInfo(playedPointForeground)
    }

    fun setupPlayedPointInfo(appId: String, adNetworkKey: String, baseMediator: BaseMediatorCommon?) {
        val playedPointInterval = baseMediator?.mGetInfo?.adInfo?.playedPointInterval ?: 0L
        val eventInfo = baseMediator?.mGetInfo?.adInfo?.adInfoEventMap?.get(AdInfoEvent.EventType.INFO.key)
        val infoUrl = eventInfo?.url ?: ""
        val infoUrlValid = eventInfo?.isValid ?: 0
        // Tracking stays disabled and nothing is stored unless the interval is positive, the INFO
        // url is non-blank and its isValid is exactly 1.
        if (playedPointInterval <= 0 || infoUrl.isBlank() || infoUrlValid != 1) {
            return
        }

        enabled = true

        val playedPointParent = JSONObject()
        playedPointParent.put("app_id", appId)
        playedPointParent.put("event_url", infoUrl)
        playedPointParent.put("body_compression", baseMediator?.mGetInfo?.adInfo?.eventBodyCompression  ?: 0)
        playedPointParent.put("resend_interval", baseMediator?.mGetInfo?.adInfo?.resendInterval ?: 0L)
        this.playedPointParent = playedPointParent

        // Passing the guard above needs non-null mGetInfo and adInfo, so this block always runs
        // here.
        baseMediator?.mGetInfo?.let { getInfo ->
            getInfo.adInfo?.let { adInfo ->
                this.mediator = baseMediator
                this.adNetworkKey = adNetworkKey
                this.activityName = AdfurikunSdk.getCurrentActivityName()

                val playedPointEvent = AdfurikunEventTracker.createCommonInfo(
                    getInfo.appId,
                    adInfo.alternate,
                    getInfo.sessionId,
                    null,
                    null,
                    adInfo.serverTime,
                    adInfo.bannerKind ?: getInfo.adType,
                    AdInfoEvent.EventType.INFO.key,
                    getInfo.mUserAgent,
                    getInfo.trackingIdInfo
                )
                this.playedPointEvent = playedPointEvent
                informationArray = JSONArray()

                val playedPointStart = JSONObject()
                    .put("key", "start_time")
                    .put("value", Util.getUNIXTime().toString())
                savePlayedPointInfo(playedPointStart)

                startPlayedPointTask()
            }
        }
    }

    fun startPlayedPointTask() {
        try {
            val playedPointInterval = mediator?.mGetInfo?.adInfo?.playedPointInterval ?: 0L
            if (playedPointInterval > 0 && enabled) {
                // A cancelled Timer cannot be scheduled again, so stopPlayedPointTask nulls it and
                // a new one is made here.
                if (timer == null) {
                    timer = Timer()
                }
                // The first played_time comes one interval after start, then one per interval.
                // Timer reads both as milliseconds and runs the task on its own thread.
                timer?.scheduleAtFixedRate(object : TimerTask() {
                    // Periodically records the playback progress into the cached played point info
                    override fun run() {
                        sequence++
                        val playedPointTime = JSONObject()
                            .put("key", "played_time")
                            .put("value", Util.getUNIXTime().toString())
                        savePlayedPointInfo(playedPointTime)
                    }
                }, playedPointInterval.toLong(), playedPointInterval.toLong())
            }
        } catch (exception: Exception) {
            // do nothing.
        }
    }

    fun stopPlayedPointTask() {
        try {
            timer?.cancel()
            timer = null
        } catch (exception: Exception) {
            // do nothing.
        }
    }

}
