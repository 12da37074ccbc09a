package jp.tjkapp.adfurikunsdk.moviereward

/** A banner a banner worker loaded. */
class AdfurikunBannerAdInfo(worker: BannerWorker, adNetworkKey: String, id: String?) : AdfurikunNativeAdInfo(worker, adNetworkKey, id)
