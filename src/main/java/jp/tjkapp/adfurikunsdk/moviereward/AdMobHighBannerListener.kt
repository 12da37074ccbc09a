package jp.tjkapp.adfurikunsdk.moviereward

/** What AdMobHighBanner's caller hears. */
interface AdMobHighBannerListener {
    /**
     * Load failures on this listener come with both a code and a message.
     */
    fun onLoadSuccess()

    fun onLoadFail(code: Int, message: String)

    fun onClick()
}
