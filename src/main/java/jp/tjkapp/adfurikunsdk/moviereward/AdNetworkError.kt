/*
 * One network's load error: its key, plus an optional code and message. The extra constructors set
 * only the message.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** One network's load error. */
class AdNetworkError(val adNetworkKey: String?, val errorCode: Int? = null, val errorMessage: String? = null) {
    constructor(adNetworkKey: String?, message: String?) : this(adNetworkKey, null, message)

    constructor(adNetworkKey: String?, msg: String?, @Suppress("UNUSED_PARAMETER") unused: Unit = Unit) : this(adNetworkKey, null, msg)
}
