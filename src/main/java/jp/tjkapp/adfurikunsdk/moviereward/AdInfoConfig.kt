package jp.tjkapp.adfurikunsdk.moviereward

import org.json.JSONObject

/** Settings from the ad info: a network's load timeout (seconds) and the in-house ad cache limits. */
class AdInfoConfig(json: JSONObject?) {
    @JvmField
    var adnwTimeout: Int? = json?.optIntOrNull("adnw_timeout")
    @JvmField
    var inhouseAdEnoughFreeSpace: Int? = json?.optIntOrNull("inhouse_ad_enough_free_space")
    @JvmField
    var inhouseAdMaxCacheCount: Int? = json?.optIntOrNull("inhouse_ad_max_cache_count")

    fun getInhouseAdEnoughFreeSpace(): Int? = inhouseAdEnoughFreeSpace

    fun getInhouseAdMaxCacheCount(): Int? = inhouseAdMaxCacheCount
}

/**
 * Null when the key is absent or JSON null; a present value that isn't a number reads as 0.
 */
internal fun JSONObject.optIntOrNull(name: String): Int? = if (has(name) && !isNull(name)) optInt(name) else null
