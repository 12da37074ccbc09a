/*
 * Adds no state of its own to AdfurikunNativeAdInfo; the extra constructor stores Five parts, as
 * the parent's matching one does.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** A 300x250 rectangle ad a worker loaded. */
class AdfurikunRectangleAdInfo(worker: AdNetworkWorkerCommon?, adNetworkKey: String, id: String?) : AdfurikunNativeAdInfo(worker, adNetworkKey, id) {
    constructor(worker: AdNetworkWorkerCommon?, adNetworkKey: String, id: String?, fiveParts: FiveParts) : this(worker, adNetworkKey, id) {
        this.fiveParts = fiveParts
    }
}
