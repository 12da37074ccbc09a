/*
 * Keeps small values for the next start in the SDK's "adfurikun_file" preferences, reached through
 * AdfurikunSdk.filePreferences on each call, so it depends on AdfurikunSdk.init having run. Keys
 * carry the app id, and for network states the network key too, so apps' values stay apart; a null
 * id becomes the text "null" in the key. The in-house impression counts and their last date share
 * the "adf_inhouse_" prefix, which is what lets one call clear them together.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.StatFs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the SDK keeps for the next start, in its file preferences: the crash flag and session per
 * app, network states, the severe-event URL, and the in-house ad's impressions of the day.
 */
object FileUtil {
    enum class AdnwState { INITIALIZING, NOTHING }

    /**
     * A getter rather than a stored value, so each call uses the preferences of the current app
     * context.
     */
    private val preferences get() = AdfurikunSdk.filePreferences

    @JvmStatic
    fun saveAdfCrashFlg(appId: String?) = GlossomAdsPreferencesUtil.setBoolean(preferences, "adf_crash_flg_$appId", true)

    /**
     * Writes false instead of deleting the key, so the flag stays present but reads as unset.
     */
    @JvmStatic
    fun removeAdfCrashFlg(appId: String?) = GlossomAdsPreferencesUtil.setBoolean(preferences, "adf_crash_flg_$appId", false)

    @JvmStatic
    fun isAdfCrashFlg(appId: String?): Boolean = GlossomAdsPreferencesUtil.getBoolean(preferences, "adf_crash_flg_$appId")

    @JvmStatic
    fun saveSessionId(appId: String, sessionId: String) = GlossomAdsPreferencesUtil.setString(preferences, "adf_session_id_$appId", sessionId)

    /**
     * Stored as the enum's name, for example INITIALIZING under
     * adf_adnw_state_<appId>_<adNetworkKey>.
     */
    @JvmStatic
    fun saveAdnwState(appId: String?, adNetworkKey: String?, state: AdnwState) =
        GlossomAdsPreferencesUtil.setString(preferences, "adf_adnw_state_${appId}_$adNetworkKey", state.name)

    @JvmStatic
    fun saveSevereEventUrl(appId: String, url: String) = GlossomAdsPreferencesUtil.setString(preferences, "adf_severe_url_$appId", url)

    @JvmStatic
    fun getSevereEventUrl(appId: String): String = GlossomAdsPreferencesUtil.getString(preferences, "adf_severe_url_$appId")

    val inHouseAdLastImpDate: String
        /**
         * The JVM name keeps Java's getter for this property apart from the static
         * getInHouseAdLastImpDate below.
         */
        @JvmName("inHouseAdLastImpDateValue") get() = getInHouseAdLastImpDate()

    @JvmStatic
    fun getInHouseAdLastImpDate(): String = GlossomAdsPreferencesUtil.getString(preferences, "adf_inhouse_last_imp_date")

    @JvmStatic
    fun getInHouseAdFrequency(userAdId: String?): Int = GlossomAdsPreferencesUtil.getInt(preferences, "adf_inhouse_frequency_$userAdId")

    /** Counts one impression for today; the count starts over after removeInHouseAdLastImpDate. */
    @JvmStatic
    fun incrementInHouseAdFrequency(userAdId: String?) {
        // The new count is the stored count for this user ad id plus one; the count and the date
        // go out as two separate writes.
        GlossomAdsPreferencesUtil.setInt(preferences, "adf_inhouse_frequency_$userAdId", getInHouseAdFrequency(userAdId) + 1)
        // The date is written as yyyyMMdd text for the current day in the device's time zone, and
        // is shared by all user ad ids.
        GlossomAdsPreferencesUtil.setString(preferences, "adf_inhouse_last_imp_date", SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date()))
    }

    @JvmStatic
    fun removeInHouseAdLastImpDate() {
        // Before init there are no preferences and nothing is cleared.
        preferences?.let { prefs ->
            val editor = prefs.edit()
            // The key list is taken from prefs.all before any removal, and it removes the last
            // date along with every user ad id's count.
            prefs.all.keys.filter { it.startsWith("adf_inhouse_") }.forEach { editor.remove(it) }
            editor.apply()
        }
    }

    /** Free bytes where the SDK stores its files. */
    @JvmStatic
    fun getDataFreeSpace(): Long = AdfurikunSdk.getAppInfo()?.getFilesPath()?.let { StatFs(it).availableBytes } ?: 0L
}
