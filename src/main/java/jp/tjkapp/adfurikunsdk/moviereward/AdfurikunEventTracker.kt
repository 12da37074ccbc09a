/*
 * Keeps per-app timestamps for SDK init and for the ad-info request and response, and reports all
 * three once in app_init. Every public ad event goes through the private send, which finds the
 * event's entry in the app's ad info, checks it is switched on and has a URL, and builds the
 * common info plus an event object holding type, network key and ext. Debug notices skip the ad
 * info: they go to a per-app severe-event URL from FileUtil, with compression 0 and a fixed
 * 60-second resend interval.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Build
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds each event as JSON, the common info plus the event's own fields, and posts it through
 * AdfurikunEventSender to the URL the app's ad info gives for its type, when that type is on or
 * sending is forced (AdfurikunDebugUtility.forceSendEvent).
 */
object AdfurikunEventTracker {
    /**
     * Each map is keyed by app id; a later call for the same id overwrites the earlier time, so
     * app_init reports the latest one. A null app id records nothing.
     */
    private val initTimes = ConcurrentHashMap<String, Long>()
    private val requestGetinfoTimes = ConcurrentHashMap<String, Long>()
    private val responseGetinfoTimes = ConcurrentHashMap<String, Long>()

    fun setInitTime(appId: String?) {
        appId?.let { initTimes[it] = System.currentTimeMillis() }
    }

    fun setRequestGetinfoTime(appId: String?) {
        appId?.let { requestGetinfoTimes[it] = System.currentTimeMillis() }
    }

    fun setResponseGetinfoTime(appId: String?) {
        appId?.let { responseGetinfoTimes[it] = System.currentTimeMillis() }
    }

    /**
     * A time never recorded for this app is null, and JSONObject.put with a null value leaves that
     * key out of ext.
     */
    fun sendAppInit(getInfo: GetInfo?) {
        val appId = getInfo?.appId ?: return
        send("app_init", getInfo, ext = JSONObject().put("init_time", initTimes[appId])
            .put("request_getinfo_time", requestGetinfoTimes[appId]).put("response_getinfo_time", responseGetinfoTimes[appId]))
    }

    fun sendAdLoad(getInfo: GetInfo?) = send("ad_load", getInfo)

    fun sendAdLookup(adNetworkKey: String, getInfo: GetInfo?) = send("ad_lookup", getInfo, adNetworkKey)

    /**
     * ext carries the index the network started loading from and how long the load took.
     */
    fun sendAdReady(adNetworkKey: String, startIndex: Int, loadTime: Long, getInfo: GetInfo?) =
        send("ad_ready", getInfo, adNetworkKey, ext = JSONObject().put("start_index", startIndex).put("load_time", loadTime))

    fun sendAdFill(getInfo: GetInfo?) = send("ad_fill", getInfo)

    /**
     * A null map leaves custom_params out, so ext goes out empty.
     */
    fun sendVideoImpression(adNetworkKey: String, customParams: Map<String, String>?, getInfo: GetInfo?) =
        send("video_impression", getInfo, adNetworkKey, ext = JSONObject().put("custom_params", customParams?.let { JSONObject(it) }))

    fun sendVideoError(adNetworkKey: String, option: EventErrorInfo, getInfo: GetInfo?, adActionId: String?) =
        send("video_error", getInfo, adNetworkKey, adActionId, errorExt(option))

    fun sendLoadError(adNetworkKey: String, option: EventErrorInfo, getInfo: GetInfo?, adActionId: String?) =
        send("load_error", getInfo, adNetworkKey, adActionId, errorExt(option))

    /**
     * Shared by video_error and load_error, so both carry the same three error fields.
     */
    private fun errorExt(option: EventErrorInfo) = JSONObject().put("error_type", option.errorType)
        .put("error_code", option.errorCode).put("error_message", option.errorMessage)

    fun sendVideoFinish(adNetworkKey: String, customParams: Map<String, String>?, getInfo: GetInfo?, adActionId: String?) =
        send("video_finish", getInfo, adNetworkKey, adActionId, JSONObject().put("custom_params", customParams?.let { JSONObject(it) }))

    fun sendVideoClose(adNetworkKey: String, customParams: Map<String, String>?, getInfo: GetInfo?, adActionId: String?) =
        send("video_close", getInfo, adNetworkKey, adActionId, JSONObject().put("custom_params", customParams?.let { JSONObject(it) }))

    /**
     * A null mediator or one without ad info means send finds no ad info and nothing goes out.
     */
    fun sendInfo(mediator: BaseMediatorCommon?, informationType: String, content: JSONArray) =
        send(AdInfoEvent.EventType.INFO.key, mediator?.mGetInfo, ext = JSONObject().put("information_type", informationType).put("information", content))

    /**
     * Skips every ad-info check and only logs before queueing; callers must supply a ready body
     * and URL.
     */
    fun sendDirect(appId: String, url: String, eventType: String, body: String, bodyCompression: Int, resendInterval: Long) {
        LogUtil.detail("adfurikun", "$appId $eventType event")
        AdfurikunEventSender.send(url, body, bodyCompression, resendInterval)
    }

    /**
     * A debug notice to the severe-event URL of the mediator's or getInfo's app; with neither, to
     * each app the debug utility holds network information for.
     */
    fun sendSevereError(mediator: BaseMediatorCommon? = null, message: String, getInfo: GetInfo? = null) {
        // The mediator's app id wins over getInfo's. With neither, every app that has network
        // information gets the notice; for example, mediator null and getInfo app "A" gives just
        // ["A"].
        val appIds = listOfNotNull(mediator?.mGetInfo?.appId ?: getInfo?.appId).ifEmpty { AdfurikunDebugUtility.adNetworkInfoMap.keys.toList() }
        for (appId in appIds) {
            val url = FileUtil.getSevereEventUrl(appId)
            // An app without a severe-event URL is skipped, and the other apps are still tried.
            if (url.isBlank()) continue
            val body = JSONObject().put("app_id", appId).put("event_type", "severe").put("message", message)
                .put("sdk_version", AdfurikunSdk.getVersion())
                .put("adnetwork_information", AdfurikunDebugUtility.adNetworkInfoMap[appId]?.let { JSONObject(it) })
            AdfurikunEventSender.send(url, body.toString(), 0, 60)
        }
    }

    fun sendSevereError(errorMessage: String, getInfo: GetInfo?) = sendSevereError(null, errorMessage, getInfo)

    /** Sends the debug notices that waited for the app's ad info. */
    fun sendOwedSevereErrors(getInfo: GetInfo) {
        // Each flag is cleared before its notice goes, so each notice is sent once. The
        // network-information notice waits until the map holds info for this app; until then its
        // flag stays set for a later call.
        if (AdfurikunDebugUtility.isForceSendEventSevere) {
            AdfurikunDebugUtility.isForceSendEventSevere = false
            sendSevereError(message = "force send event is on.", getInfo = getInfo)
        }
        if (AdfurikunDebugUtility.isAdNetworkInformationSevere && AdfurikunDebugUtility.adNetworkInfoMap.containsKey(getInfo.appId)) {
            AdfurikunDebugUtility.isAdNetworkInformationSevere = false
            sendSevereError(message = "adnetwork information is set.", getInfo = getInfo)
        }
    }

    fun createCommonInfo(appId: String, alternate: Int, sessionId: String?, loadId: String?, adActionId: String?, serverTime: Long,
                         adType: Int, eventType: String, userAgent: String?, trackingIdInfo: Any?): JSONObject? {
        // Any exception while building yields null, and send then drops the event.
        return try {
            JSONObject().put("app_id", appId).put("alternate", alternate).put("session_id", sessionId).put("load_id", loadId)
                .put("ad_action_id", adActionId).put("server_time", serverTime).put("ad_type", adType).put("event_type", eventType)
                .put("user_agent", userAgent).put("tracking_id", trackingIdInfo).put("sdk_version", AdfurikunSdk.getVersion())
                .put("os_version", Build.VERSION.RELEASE).put("time", Util.getUNIXTime())
        } catch (e: Exception) {
            null
        }
    }

    private fun send(eventType: String, getInfo: GetInfo?, adNetworkKey: String? = null, adActionId: String? = null, ext: JSONObject? = null) {
        // Returns silently when there is no ad info, no entry for this event type, the entry is
        // off and sending isn't forced, or the URL is blank. Forcing overrides only the on/off
        // check, not a blank URL.
        val adInfo = getInfo?.adInfo ?: return
        val event = adInfo.adInfoEventMap?.get(eventType) ?: return
        val url = event.url
        if ((event.isValid != 1 && !AdfurikunDebugUtility.isForceSendEvent) || url.isNullOrBlank()) return
        // The banner kind, when the ad info has one, is reported as the ad type in place of
        // getInfo's type.
        val body = createCommonInfo(getInfo.appId, adInfo.alternate, getInfo.sessionId, getInfo.loadId, adActionId, adInfo.serverTime,
            adInfo.bannerKind ?: getInfo.adType, eventType, getInfo.mUserAgent, getInfo.trackingIdInfo) ?: return
        // A null network key or ext is left out of the event object.
        body.put("event", JSONObject().put("type", eventType).put("adnetwork_key", adNetworkKey).put("ext", ext))
        // Compression and resend interval come from the app's ad info, not from the event's entry.
        sendDirect(getInfo.appId, url, eventType, body.toString(), adInfo.eventBodyCompression, adInfo.resendInterval)
    }
}
