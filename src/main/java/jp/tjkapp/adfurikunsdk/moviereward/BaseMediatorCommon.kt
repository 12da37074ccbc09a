package jp.tjkapp.adfurikunsdk.moviereward

/** What every mediator holds: the ad info source of its app. */
open class BaseMediatorCommon {
    @JvmField
    var mGetInfo: GetInfo? = null

    fun getMGetInfo(): GetInfo? = mGetInfo
}
