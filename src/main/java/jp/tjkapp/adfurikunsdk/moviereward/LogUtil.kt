/*
 * Writes to the Android log only when AdrurikunBuildConfig allows it for the app context: debug
 * methods need debug mode and detail methods need detail logging. Both are checked on every call,
 * so nothing is logged before AdfurikunSdk.init.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log

/**
 * The SDK's log: debug lines when the app's manifest sets adfurikun_test, detail lines when it sets
 * adfurikun_detail_log.
 */
object LogUtil {
    /**
     * No app context means false, so logging stays off until init.
     */
    private fun isDebug() = AdfurikunSdk.appContext?.let { AdrurikunBuildConfig.isDebugMode(it) } ?: false

    private fun isDetail() = AdfurikunSdk.appContext?.let { AdrurikunBuildConfig.isDetailLog(it) } ?: false

    @JvmStatic
    fun debug(tag: String, message: String) {
        if (isDebug()) Log.d(tag, message)
    }

    @JvmStatic
    fun debug_w(tag: String, message: String) {
        if (isDebug()) Log.w(tag, message)
    }

    @JvmStatic
    fun debug_e(tag: String, message: String) {
        if (isDebug()) Log.e(tag, message)
    }

    @JvmStatic
    fun detail(tag: String, message: String) {
        if (isDetail()) Log.d(tag, message)
    }

    @JvmStatic
    fun detail_i(tag: String, message: String) {
        if (isDetail()) Log.i(tag, message)
    }

    @JvmStatic
    fun detail_e(tag: String, message: String) {
        if (isDetail()) Log.e(tag, message)
    }
}
