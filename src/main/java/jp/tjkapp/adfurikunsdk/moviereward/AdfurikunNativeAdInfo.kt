package jp.tjkapp.adfurikunsdk.moviereward

/** An ad a worker loaded for a caller to show: its worker, network and id, and what it shows. */
open class AdfurikunNativeAdInfo(val worker: AdNetworkWorkerCommon?, val adNetworkKey: String, val id: String?) {
    /** The AdNetworkWorkerCommon.MediaType name of what the ad shows. */
    @JvmField
    var mediaTypeStatus: String? = null

    fun setMediaTypeStatus(status: String) {
        mediaTypeStatus = status
    }
}
