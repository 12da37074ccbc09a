/*
 * Builds and drives a worker that loads and shows app-open ads from one ad network, reporting each
 * lifecycle step to event tracking and to a listener. createWorker maps a numeric network key to a
 * network name and checks that the network's SDK class is available through isEnable. It then
 * builds the matching AppOpenAdWorker_<name> subclass of this package by reflection, passing the
 * key as the only constructor argument. Callers call init, which fills the shared state and ends
 * in the subclass's initWorker, and then preload, which creates a lookup id and records the start
 * time that notifyLoadSuccess measures against. Subclasses turn their SDK callbacks into the
 * notify methods, and the play and close notifications post the listener call to the main thread
 * handler.
 */
package jp.tjkapp.adfurikunsdk.moviereward

abstract class AppOpenAdWorker : AdNetworkWorkerCommon() {

    companion object {
        const val PLAY_ERROR_EVENT_TYPE = "play_error"

        /**
         * Returns null without throwing in three cases: the key maps to no enabled network,
         * reflection fails (no such class or no String constructor), or the built object is not an
         * AppOpenAdWorker. Each case is logged. For example, "6019" maps to AdMob, which becomes
         * "<this package>.AppOpenAdWorker_AdMob" when the AdMob SDK class is found.
         */
        fun createWorker(adNetworkKey: String): AppOpenAdWorker? {
            return try {
                val workerName = resolveWorkerClassName(adNetworkKey)
                if (workerName.isBlank()) {
                    LogUtil.debug_e("adfurikun", "createWorker $adNetworkKey: sdk not found.")
                    null
                } else {
                    LogUtil.debug("adfurikun", "AppOpenAdWorker_ workerName[$workerName]")
                    val instance = Class.forName(workerName).getConstructor(String::class.java).newInstance(adNetworkKey)
                    instance as? AppOpenAdWorker
                }
            } catch (e: Exception) {
                LogUtil.debug_e("adfurikun", "createWorker failed. $adNetworkKey")
                null
            }
        }

        private fun resolveWorkerClassName(adNetworkKey: String): String {
            val abbreviatedNetworkName = convertAdNetworkKeyToName(adNetworkKey)
            // The second value of each pair is a class from that network's SDK, checked by
            // isEnable together with the key. An unknown name yields two empty strings, so the
            // method returns the empty result and createWorker gives up.
            val (abbreviatedName, sdkName) = when (abbreviatedNetworkName) {
                "Mintegral" -> "Mintegral" to "com.mbridge.msdk.MBridgeSDK"
                "Pangle" -> "Pangle" to "com.bytedance.sdk.openadsdk.TTAdSdk"
                "AdMob" -> "AdMob" to "com.google.android.gms.ads.admanager.AdManagerAdView"
                else -> "" to ""
            }
            return if (isEnable(adNetworkKey, sdkName) && !abbreviatedName.isBlank()) {
                "${AppOpenAdWorker::class.java.`package`?.name}.AppOpenAdWorker_$abbreviatedName"
            } else {
                ""
            }
        }

        /**
         * Any key not listed, AdMob, Pangle and Mintegral keys alike, falls to the empty result,
         * which resolveWorkerClassName treats as an unsupported network.
         */
        fun convertAdNetworkKeyToName(adNetworkKey: String): String {
            return when (adNetworkKey) {
                "6019",
                "6160",
                "6161",
                "6162",
                "6163",
                "6164" -> "AdMob"

                "6017",
                "6090",
                "6091",
                "6092",
                "6093",
                "6094" -> "Pangle"

                "6120",
                "6121",
                "6122",
                "6123",
                "6124",
                "6125" -> "Mintegral"

                else -> ""
            }
        }
    }

    var workerListener: WorkerListener? = null
    var mGetInfo: GetInfo? = null
    var adnwTimeout = 3

    /**
     * Holds milliseconds, set by startLookup. notifyLoadSuccess subtracts it from the current time
     * to get the load time.
     */
    private var lookupStartTime = 0L
    /**
     * Built in init and cleared by destroy. After that, getAdData builds a fresh object on each
     * call.
     */
    private var adData: AppOpenAdData? = null

    /**
     * Clearing the listener here means any callback already posted to the main thread finds
     * workerListener null and does nothing.
     */
    override fun destroy() {
        super.destroy()
        workerListener = null
        mGetInfo = null
        adData = null
    }

    fun init(
        adInfoDetail: AdInfoDetail?,
        getInfo: GetInfo?,
        gid: String?,
        tid: String?,
        worksAppVersion: Int
    ) {
        initCommon(adInfoDetail)
        mAdInfoDetail = adInfoDetail
        this.mGetInfo = getInfo
        // Falls back to 3 when getInfo or any part of its config chain is null.
        adnwTimeout = getInfo?.adInfo?.adInfoConfig?.adnwTimeout ?: 3
        setGid(gid ?: "")
        setTid(tid ?: "")
        setWorksAppVersion(worksAppVersion)
        // Receives the raw gid, which may be null, while setGid above stores "" in its place. Key
        // and name come from the subclass overrides.
        adData = AppOpenAdData(gid, getAdNetworkKey(), getAdNetworkName())
        // Runs last, so the subclass sees the gid, tid, getInfo and timeout set above.
        initWorker()
    }

    /**
     * The base class reports ready without any check. Subclasses override this to test their own
     * loaded ad.
     */
    override fun isPrepared(): Boolean {
        return true
    }

    override fun preload() {
        super.preload()
        startLookup()
    }

    //==============================================================================================
    // AppOpenAd Lifecycle Notify
    //==============================================================================================

    open fun notifyLoadSuccess() {
        // Integer division drops the fraction, so a load that ends 2,900 ms after startLookup
        // reports 2 seconds.
        val loadTime = (System.currentTimeMillis() - lookupStartTime) / 1000
        AdfurikunEventTracker.sendAdReady(
            adNetworkKey = getAdNetworkKey(),
            startIndex = 0,
            loadTime = loadTime,
            getInfo = mGetInfo
        )
        AdfurikunEventTracker.sendAdFill(
            getInfo = mGetInfo
        )
        // Unlike the play and close notifications, this calls the listener directly on the thread
        // that called notifyLoadSuccess.
        workerListener?.onLoadSuccess(getAdNetworkKey())
    }

    open fun notifyLoadError(code: Int?, message: String?) {
        workerListener?.onLoadFail(
            AdNetworkError(
                adNetworkKey = getAdNetworkKey(),
                errorCode = code,
                errorMessage = message
            )
        )
    }

    open fun notifyPlaySuccess() {
        // Freezes the lookup id of the ad being shown. notifyAdClose sends this value, so the
        // close event stays tied to this impression even if a later preload creates a new lookup
        // id.
        mImpressionLookupId = mLookupId
        startPlaying()
        AdfurikunEventTracker.sendVideoImpression(
            adNetworkKey = getAdNetworkKey(),
            customParams = getCustomParams(),
            getInfo = mGetInfo
        )
        AdfurikunSdk.getMainThreadHandler()?.post {
            workerListener?.onStartPlaying(getAdData())
        }
    }

    open fun notifyPlayFail(errorCode: Int = 0, errorMessage: String? = "") {
        // Setting this flag makes the AdMob worker's dismiss handler skip finishPlaying for this
        // show. The listener gets a generic play-failure error whatever the SDK code was.
        mIsFailedPlaying = true
        val eventErrorInfo = EventErrorInfo(
            errorType = PLAY_ERROR_EVENT_TYPE,
            errorCode = errorCode,
            errorMessage = errorMessage
        )
        AdfurikunEventTracker.sendVideoError(
            adNetworkKey = getAdNetworkKey(),
            option = eventErrorInfo,
            getInfo = mGetInfo,
            adActionId = mLookupId
        )
        AdfurikunSdk.getMainThreadHandler()?.post {
            workerListener?.onFailedPlaying(
                getAdData(),
                AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE)
            )
        }
    }

    open fun notifyAdClose() {
        AdfurikunEventTracker.sendVideoClose(
            adNetworkKey = getAdNetworkKey(),
            customParams = getCustomParams(),
            getInfo = mGetInfo,
            adActionId = mImpressionLookupId
        )
        AdfurikunSdk.getMainThreadHandler()?.post {
            workerListener?.onAdClose(getAdData())
        }
    }

    //==============================================================================================
    // Utility Method
    //==============================================================================================

    private fun startLookup() {
        createLookupId()
        lookupStartTime = System.currentTimeMillis()
        AdfurikunEventTracker.sendAdLookup(
            adNetworkKey = getAdNetworkKey(),
            getInfo = mGetInfo
        )
    }

    private fun getAdData(): AppOpenAdData {
        // Used after destroy has cleared adData, so listener callbacks still receive non-null
        // data.
        return adData ?: AppOpenAdData(getGid(), getAdNetworkKey(), getAdNetworkName())
    }

    //==============================================================================================
    // WorkerListener
    //==============================================================================================

    interface WorkerListener {
        fun onLoadSuccess(adNetworkKey: String?)

        fun onLoadFail(adNetworkError: AdNetworkError?)

        fun onStartPlaying(appOpenAdData: AppOpenAdData)

        fun onFailedPlaying(appOpenAdData: AppOpenAdData, adfurikunMovieError: AdfurikunMovieError?)

        fun onAdClose(appOpenAdData: AppOpenAdData)
    }
}
