package jp.tjkapp.adfurikunsdk.moviereward

/** What the caller of AdMobLowerInterstitial or AdMobLowerReward hears. */
interface AdMobLowerFullScreenListener {
    fun onPrepareSuccess()

    fun onPrepareFailure(errorCode: Int)

    fun onStartPlaying()

    fun onFinishPlaying()

    fun onAdClose()

    fun onFailedPlaying(errorCode: Int)

    /**
     * Unlike the High listener, this one hears clicks, and its errors carry codes only.
     */
    fun onAdClicked()
}
