package jp.tjkapp.adfurikunsdk.moviereward

/** What AdMobLowerBanner's caller hears. */
interface AdMobLowerBannerListener {
    fun onLoadSuccess()

    /**
     * Failures here carry only an error code and no message.
     */
    fun onLoadFail(errorCode: Int)

    fun onClick()
}
