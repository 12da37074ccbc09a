package jp.tjkapp.adfurikunsdk.moviereward

/**
 * An ad a worker loaded for a caller to show: its worker, network and id, what it shows, and where
 * the network gives them, its Five parts or its title and description.
 */
open class AdfurikunNativeAdInfo(val worker: AdNetworkWorkerCommon?, val adNetworkKey: String, val id: String?) {
    /** The AdNetworkWorkerCommon.MediaType name of what the ad shows. */
    @JvmField
    var mediaTypeStatus: String? = null
    var fiveParts: FiveParts? = null
    var title: String? = null
    var description: String? = null

    /**
     * For Five ads, the ad's parts; title and description stay null.
     */
    constructor(worker: AdNetworkWorkerCommon?, adNetworkKey: String, id: String?, fiveParts: FiveParts) : this(worker, adNetworkKey, id) {
        this.fiveParts = fiveParts
    }

    /**
     * For networks that give text; fiveParts stays null.
     */
    constructor(worker: AdNetworkWorkerCommon?, adNetworkKey: String, id: String?, title: String, description: String) : this(worker, adNetworkKey, id) {
        this.title = title
        this.description = description
    }

    fun setMediaTypeStatus(status: String) {
        mediaTypeStatus = status
    }
}
