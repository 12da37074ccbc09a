package jp.tjkapp.adfurikunsdk.moviereward

/** What every mediator holds: the ad info source of its app. The newest is the event sender's latest. */
open class BaseMediatorCommon {
    @JvmField
    var mGetInfo: GetInfo? = null

    init {
        // Each new instance, including the one every NativeAdWorker init makes, replaces the event
        // sender's latest mediator.
        AdfurikunEventSender.mLatestMediator = this
    }

    fun getMGetInfo(): GetInfo? = mGetInfo
}
