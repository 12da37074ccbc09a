package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Options the app sets once for every ad network: consent, sound, the user's age and gender, and
 * the region whose weights apply.
 */
object AdfurikunMovieOptions {
    @JvmField
    var hasUserConsent: Boolean? = null
    @JvmField
    var soundStatus: AdfurikunSdk.Sound? = null
    /**
     * Stays 0 until the app sets it.
     */
    @JvmField
    var commonUserAge: Int = 0
    @JvmField
    var commonUserGender: AdfurikunSdk.Gender = AdfurikunSdk.Gender.OTHER
    @JvmField
    var region: AdfurikunSdk.Region? = null

    @JvmStatic
    fun getSoundStatus(): AdfurikunSdk.Sound? = soundStatus

    @JvmStatic
    fun getCommonUserAge(): Int = commonUserAge

    @JvmStatic
    fun getCommonUserGender(): AdfurikunSdk.Gender = commonUserGender

    @JvmStatic
    fun getRegion(): AdfurikunSdk.Region? = region
}
