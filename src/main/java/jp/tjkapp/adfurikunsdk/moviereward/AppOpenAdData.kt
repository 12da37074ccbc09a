package jp.tjkapp.adfurikunsdk.moviereward

/** Which app and network an app-open ad came from. */
data class AppOpenAdData(val gid: String?, val adNetworkKey: String, val adNetworkName: String?)
