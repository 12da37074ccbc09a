/*
 * Reads two boolean flags from the app's metadata bundle through Util.getBundle and caches each
 * after the first successful read.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context

class AdrurikunBuildConfig {

    companion object {
        var serverType: Int = 4
        private var debugModeCache: Boolean? = null
        private var detailLogCache: Boolean? = null

        fun isDebugMode(context: Context):Boolean {
            if (debugModeCache == null) {
                // If no bundle comes back, the cache stays null and the next call reads again;
                // once set, the value holds for the process.
                debugModeCache = Util.getBundle(context)?.getBoolean("adfurikun_test", false)
            }
            return debugModeCache ?: false
        }
        fun isDetailLog(context: Context):Boolean {
            if (detailLogCache == null) {
                detailLogCache = Util.getBundle(context)?.getBoolean("adfurikun_detail_log", false)
            }
            return detailLogCache ?: false
        }
    }
}
