package jp.tjkapp.adfurikunsdk.moviereward

/** Where events of one type are posted, and whether that is on (isValid 1). */
class AdInfoEvent(val url: String?, val isValid: Int) {
    /**
     * AdInfo passes an empty string, never null, for a missing url.
     */
    enum class EventType(val key: String) {
        INFO("info")
    }
}
