package jp.tjkapp.adfurikunsdk.moviereward

/** Which app and network a rewarded video came from. */
data class MovieRewardData(val adfurikunAppId: String?, val adNetworkKey: String, val adNetworkName: String?)
