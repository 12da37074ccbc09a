/*
 * Prepare results carry only the app id and a possibly null error; the play, failure and close
 * events carry the ad's AppOpenAdData.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/** What an app hears from AdfurikunAppOpenAd. */
interface AdfurikunAppOpenAdListener {
    fun onPrepareSuccess(appId: String?)

    fun onPrepareFailure(appId: String?, error: AdfurikunMovieError?)

    fun onStartPlaying(data: AppOpenAdData)

    fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?)

    fun onAdClose(data: AppOpenAdData)
}
