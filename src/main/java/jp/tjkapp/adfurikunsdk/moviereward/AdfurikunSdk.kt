/*
 * Holds the SDK's process-wide state (the application context, the Activity in front and a
 * main-thread Handler) and hands it to the rest of the SDK through static getters. init must run
 * first. Until then the context, handler, app info and file preferences are null, test mode and
 * the front-Activity name are false or null, and runOnMainThread drops its task. init registers
 * lifecycle callbacks once per application context. They keep currentActivity on the last resumed
 * Activity and report each start and stop to AdfurikunPlayedPoint.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * The SDK's process state: the app context, the Activity in front and the main-thread handler.
 */
object AdfurikunSdk {
    enum class Sound { ENABLE, DISABLE }
    enum class Gender { MALE, FEMALE, OTHER }
    enum class Region { JAPAN, FOREIGN }

    /** Where the SDK keeps its files and caches. */
    class AppInfo(private val context: Context) {
        fun getFilesPath(): String? = context.filesDir?.absolutePath
        fun getCachePath(): String? = context.cacheDir?.absolutePath
    }

    @JvmField
    var appContext: Context? = null
    @JvmField
    var currentActivity: Activity? = null
    @JvmField
    var mainThreadHandler: Handler? = null

    /**
     * Read from appContext on each access, so it follows the context init last stored; before init
     * the lookup gets a null context.
     */
    val filePreferences: SharedPreferences?
        get() = GlossomAdsPreferencesUtil.getSharedPreferences(appContext, "adfurikun_file")

    @JvmStatic
    fun getAppContext(): Context? = appContext

    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity

    @JvmStatic
    fun getMainThreadHandler(): Handler? = mainThreadHandler

    @JvmStatic
    fun getCurrentActivityName(): String? = currentActivity?.javaClass?.name

    @JvmStatic
    fun getAppInfo(): AppInfo? = appContext?.let { AppInfo(it) }

    @JvmStatic
    fun getVersion(): String = "1.0.0"

    @JvmStatic
    fun isAdNetworkTestMode(): Boolean = appContext?.let { AdrurikunBuildConfig.isDebugMode(it) } ?: false

    @JvmStatic
    fun isConnected(): Boolean = GlossomAdsUtils.isConnected(appContext)

    @JvmStatic
    fun setActivity(activity: Activity) {
        currentActivity = activity
    }

    /**
     * Keeps the application context and, through its Activity lifecycle callbacks, the Activity in
     * front; a new application context (a new process state) starts over.
     */
    @JvmStatic
    fun init(context: Context) {
        val app = context.applicationContext
        // This is an identity check, so calling init again with the same app, even from another
        // Activity, adds no second set of callbacks and keeps the handler; only a different
        // application context resets both.
        if (appContext !== app) {
            appContext = app
            mainThreadHandler = Handler(Looper.getMainLooper())
            (app as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {
                    AdfurikunPlayedPoint.setForeground(activity.javaClass.name)
                }
                override fun onActivityResumed(activity: Activity) {
                    // Resume, not start, marks the front Activity, so after A resumes and then B
                    // resumes, currentActivity is B.
                    currentActivity = activity
                }
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {
                    AdfurikunPlayedPoint.setBackground(activity.javaClass.name)
                }
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {
                    // Clears only when the destroyed Activity is still the front one, so a
                    // destroyed background Activity can't wipe a newer front Activity.
                    if (currentActivity === activity) currentActivity = null
                }
            })
        }
        // This runs even when the context was already known, so each init from an Activity makes
        // that Activity the front one.
        if (context is Activity) currentActivity = context
    }

    @JvmStatic
    fun initLocal(activity: Activity?) {
        activity?.let { init(it) }
    }

    @JvmStatic
    fun runOnMainThread(task: () -> Unit, delayMillis: Long) {
        // The delay is in milliseconds; with no handler (before init) the task is never run.
        mainThreadHandler?.postDelayed(task, delayMillis)
    }
}
