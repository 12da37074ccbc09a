package jp.tjkapp.adfurikunsdk.moviereward

/** Why an ad could not be prepared or played, with the networks' errors behind it. */
class AdfurikunMovieError(val errorType: MovieErrorType, val adNetworkErrorList: ArrayList<AdNetworkError>? = null) {
    /**
     * LOADING: a load was asked for while another was still running.
     */
    enum class MovieErrorType { PLAYER_ITEM_PLAY_FAILURE, NO_AD, API_REQUEST_FAILURE, LOADING }
}
