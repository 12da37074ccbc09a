package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/** An app's ad info: its networks and how to order them, settings, and where events go. */
class AdInfo(json: JSONObject) {
    /**
     * An absent key gives WATERFALL; a name that DeliveryWeightMode doesn't have makes valueOf
     * throw.
     */
    val deliveryWeightMode: DeliveryWeightMode = DeliveryWeightMode.valueOf(json.optString("delivery_weight_mode", "WATERFALL"))
    val adInfoDetailArray: ArrayList<AdInfoDetail> = ArrayList<AdInfoDetail>().apply {
        // A missing array gives an empty list; an entry that isn't an object throws.
        json.optJSONArray("ad_info_details")?.let { details -> for (i in 0 until details.length()) add(AdInfoDetail(details.getJSONObject(i))) }
    }
    /**
     * Built even when "config" is absent, with every setting then null.
     */
    @JvmField
    var adInfoConfig: AdInfoConfig? = AdInfoConfig(json.optJSONObject("config"))
    @JvmField
    var eventLevel: Int? = json.optIntOrNull("event_level")
    /**
     * A missing url reads as an empty string, and a missing is_valid as 0.
     */
    val adInfoEventMap: Map<String, AdInfoEvent>? = json.optJSONObject("events")?.let { events ->
        events.keys().asSequence().associateWith { type ->
            events.getJSONObject(type).let { AdInfoEvent(it.optString("url"), it.optInt("is_valid")) }
        }
    }
    /**
     * Missing numbers here read as 0.
     */
    val playedPointInterval: Long = json.optLong("played_point_interval")
    val eventBodyCompression: Int = json.optInt("event_body_compression")
    val resendInterval: Long = json.optLong("resend_interval")
    val alternate: Int = json.optInt("alternate")
    val serverTime: Long = json.optLong("server_time")
    val bannerKind: Int? = json.optIntOrNull("banner_kind")
    val severeEventUrl: String = json.optString("severe_event_url")

    fun getAdInfoConfig(): AdInfoConfig? = adInfoConfig

    fun getEventLevel(): Int? = eventLevel

    /**
     * HYBRID order: higher weight for the current country first; networks of the same weight in a
     * random order among themselves.
     */
    fun sortOnHybrid() {
        val country = Util.getCountryCodeFromRegion()
        // Shuffle first: the descending sort is stable, so networks of equal weight keep the
        // random order. Example: A=3, B=0, C=3 gives A,C or C,A, then B. A network with no weight
        // for the country counts as 0.
        val shuffled = adInfoDetailArray.shuffled()
        adInfoDetailArray.clear()
        adInfoDetailArray.addAll(shuffled.sortedByDescending { it.weight?.get(country) ?: 0 })
    }
}
