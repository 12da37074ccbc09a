package jp.tjkapp.adfurikunsdk.moviereward

/** What went wrong, sent with a video error event. */
data class EventErrorInfo(val errorType: String, val errorCode: Int, val errorMessage: String?)
