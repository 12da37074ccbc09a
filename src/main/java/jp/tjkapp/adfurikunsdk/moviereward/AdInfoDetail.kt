package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import org.json.JSONObject

/** One network of an app's ad info: its key, weights per country and parameters. */
class AdInfoDetail(json: JSONObject) {
    /**
     * Required: getString throws when adnetwork_key is missing, and getInt throws for a weight
     * that isn't an int.
     */
    val adNetworkKey: String = json.getString("adnetwork_key")
    val weight: Map<String, Int>? = json.optJSONObject("weight")?.let { w -> w.keys().asSequence().associateWith { w.getInt(it) } }
    val startImpressionTime: Long = json.optLong("start_impression_time")
    private val params: JSONObject? = json.optJSONObject("params")

    /** The network's parameters as the workers read them: a list as a string list, the rest as strings. */
    fun convertParamToBundle(): Bundle? = params?.let { p ->
        Bundle().apply {
            p.keys().forEach { key ->
                val list = p.optJSONArray(key)
                // Example: {"ids":["a","b"]} puts ids as a list of two strings.
                if (list != null) putStringArrayList(key, ArrayList(List(list.length()) { list.getString(it) }))
                else putString(key, p.getString(key))
            }
        }
    }
}
