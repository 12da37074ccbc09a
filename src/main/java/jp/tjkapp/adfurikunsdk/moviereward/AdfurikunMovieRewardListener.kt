package jp.tjkapp.adfurikunsdk.moviereward

/** What an app hears from AdfurikunMovieReward, on the main thread. */
interface AdfurikunMovieRewardListener {
    /** isFailed: a network earlier in the order failed before this ad was prepared. */
    fun onPrepareSuccess(isFailed: Boolean)

    /**
     * error is NO_AD, API_REQUEST_FAILURE, or LOADING when a load is already running.
     */
    fun onPrepareFailure(error: AdfurikunMovieError?)

    fun onStartPlaying(data: MovieRewardData)

    fun onFinishedPlaying(data: MovieRewardData)

    fun onFailedPlaying(data: MovieRewardData)

    fun onAdClose(data: MovieRewardData)
}
