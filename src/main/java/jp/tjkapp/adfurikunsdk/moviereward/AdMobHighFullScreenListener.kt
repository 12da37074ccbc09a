package jp.tjkapp.adfurikunsdk.moviereward

/** What the caller of AdMobHighInterstitial or AdMobHighReward hears. */
interface AdMobHighFullScreenListener {
    /**
     * Load and play failures come through separate calls, each with a code and a message.
     */
    fun onPrepareSuccess()

    fun onPrepareFailure(code: Int, message: String)

    fun onStartPlaying()

    fun onFinishPlaying()

    fun onAdClose()

    fun onFailedPlaying(code: Int, message: String)
}
