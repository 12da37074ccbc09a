/*
 * Loads and shows one app-open ad by walking an ordered list of ad network entries fetched through
 * GetInfo, trying one network worker at a time until one preloads, the list runs out or a deadline
 * passes. load() sets the deadline and resets the walk, then startCreatingAds supplies ad info
 * either from cache or through a fresh request answered via the main listener; startLoading orders
 * the entries and calls loadNextWorker. Each worker reports back through workerListener: a failure
 * moves on to the next entry, and a success makes it the readyWorker that play() shows once. A
 * second GetInfo, driven by initialize() and by each ad close, pre-initializes workers. Listener
 * callbacks are posted to the main thread, while the timeout check runs on a private
 * HandlerThread.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.util.HashSet
import java.util.UUID

/**
 * A null appId is passed to both GetInfo instances as an empty string, and in that case no session
 * id is saved.
 */
class AdfurikunAppOpenAd(val appId: String?, context: Context) {

    private var adInfoDetails: ArrayList<AdInfoDetail>? = null
    /**
     * Index of the entry now being tried; -1 means none yet, because getNextAdInfoDetail
     * increments before reading, so the first read is index 0.
     */
    private var adIndex = -1
    /**
     * Errors from failed workers during the current load. load() creates the list and expiry and
     * destroy set it to null; while it is null, adds are skipped and failures carry no error list.
     */
    private var errors: ArrayList<AdNetworkError>? = null
    private var getInfo: GetInfo? = null
    private var preloadGetInfo: GetInfo? = null
    private var listener: AdfurikunAppOpenAdListener? = null
    private var mainListener: GetInfo.GetInfoListener? = null
    /**
     * loadingWorker is the worker whose preload is in flight; readyWorker is the one that finished
     * and waits for play().
     */
    private var loadingWorker: AppOpenAdWorker? = null
    private var readyWorker: AppOpenAdWorker? = null
    private var preloadListener: GetInfo.GetInfoListener? = null
    private var userAgent: String? = null
    private var workHandler: Handler? = null
    /**
     * Absolute wall-clock deadline of the current load in milliseconds; 0 means no deadline.
     */
    private var timeoutMillis: Long = 0
    private var loading = false
    /**
     * Set by initialize() so the first preload info result pre-creates workers; cleared once that
     * happens, when it fails, or when load() starts.
     */
    private var awaitingInfo = false
    private var playing = false
    private var initialized = false
    private var appInitSent = false

    /**
     * Runs on workHandler when the deadline is due; it does nothing if the load has already ended.
     */
    private val checkTimeoutTask = Runnable {
        if (loading) {
            expireIfTimedOut()
        }
    }

    private val workerListener = object : AppOpenAdWorker.WorkerListener {

        override fun onLoadFail(error: AdNetworkError?) {
            val detailSize = adInfoDetails?.size ?: 0
            error?.let { errors?.add(it) }
            // For example, with 3 entries, failing at index 2 gives 3 > 2, so loadNextWorker runs,
            // advances to 3, finds nothing and calls back with null; now 3 > 3 is false and NO_AD
            // is reported.
            if (detailSize > adIndex) {
                loadNextWorker()
            } else {
                FileUtil.removeAdfCrashFlg(appId)
                // expireIfTimedOut already reports NO_AD itself, so returning here avoids a second
                // failure callback.
                if (expireIfTimedOut()) {
                    return
                }
                queueFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
            }
        }

        override fun onLoadSuccess(adNetworkKey: String?) {
            // The load is finished, so the pending timeout check is dropped before the state is
            // updated.
            workHandler?.removeCallbacks(checkTimeoutTask)
            FileUtil.removeAdfCrashFlg(appId)
            if (!expireIfTimedOut()) {
                loading = false
                // The loaded worker becomes the one play() shows. isPrepared() reports true from
                // here until play() takes it; an earlier ready worker is destroyed.
                if (readyWorker !== loadingWorker) readyWorker?.destroy()
                readyWorker = loadingWorker
                AdfurikunSdk.mainThreadHandler?.post {
                    listener?.onPrepareSuccess(appId)
                }
            }
        }

        override fun onStartPlaying(data: AppOpenAdData) {
            listener?.onStartPlaying(data)
        }

        override fun onFailedPlaying(data: AppOpenAdData, error: AdfurikunMovieError?) {
            playing = false
            listener?.onFailedPlaying(data, error)
        }

        override fun onAdClose(data: AppOpenAdData) {
            FileUtil.removeAdfCrashFlg(appId)
            playing = false
            listener?.onAdClose(data)
            // Asks the preload GetInfo for fresh info; its listener only acts while awaitingInfo
            // is set and no load runs.
            preloadGetInfo?.forceUpdate()
        }
    }

    init {
        AdfurikunEventTracker.setInitTime(appId)
        AdfurikunSdk.init(context)

        val sessionId = UUID.randomUUID().toString()

        // The user agent is set later on the main thread, so the GetInfo instances below may be
        // built while it is still null.
        AdfurikunSdk.mainThreadHandler?.post {
            setUserAgent(this)
        }

        if (appId != null) {
            FileUtil.saveSessionId(appId, sessionId)
        }

        getInfo = GetInfo(appId ?: "", userAgent, 27, sessionId)
        getInfo?.setGetInfoListener(createMainListener())

        preloadGetInfo = GetInfo(appId ?: "", userAgent, 27, sessionId)
        preloadGetInfo?.setGetInfoListener(createPreloadListener())

        // The thread only serves the timeout check; destroy() quits its looper.
        val thread = HandlerThread("adfurikun_app_open_ads")
        thread.start()
        workHandler = Handler(thread.looper)

        adIndex = -1
    }

    /**
     * Only RANDOM mode reorders: the list is cleared and refilled with one draw per original entry
     * from a selector weighted by each entry's weight for the device country, 0 when missing. A
     * draw without an AdInfoDetail is skipped, so the list can shrink. Any exception returns
     * adInfo.adInfoDetailArray as it then stands.
     */
    private fun getAdInfoDetails(adInfo: AdInfo): ArrayList<AdInfoDetail>? {
        if (DeliveryWeightMode.RANDOM != adInfo.deliveryWeightMode) {
            return adInfo.adInfoDetailArray
        }
        try {
            val originalList = adInfo.adInfoDetailArray
            val size = originalList.size
            if (size <= 0) {
                return originalList
            }
            val selector = RandomWeightSelector()
            val country = Util.getCountryCodeFromRegion()
            for (detail in originalList) {
                var weight = 0
                val weights = detail.weight
                if (weights != null && weights.containsKey(country)) {
                    weight = weights[country] ?: 0
                }
                selector.add(detail.adNetworkKey, weight, detail)
            }
            originalList.clear()
            for (i in 0 until size) {
                val entity = selector.nextEntity()
                val detail = entity?.userdata as? AdInfoDetail ?: continue
                originalList.add(detail)
            }
            return originalList
        } catch (ignored: Exception) {
        }
        return adInfo.adInfoDetailArray
    }

    /**
     * adIndex advances even when nothing is returned; a null list or an index past the end yields
     * null through the swallowed exception.
     */
    private fun getNextAdInfoDetail(details: ArrayList<AdInfoDetail>?): AdInfoDetail? {
        try {
            adIndex++
            details?.let {
                return it[adIndex]
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    /**
     * Cached info is used only when no crash flag is set. The flag is saved before loading from
     * cache and removed when a load ends, so a load that never finishes makes the next one request
     * fresh info through forceUpdate, whose result arrives through mainListener.
     */
    private fun startCreatingAds() {
        getInfo?.let {
            AdfurikunEventTracker.setRequestGetinfoTime(appId)
            if (!FileUtil.isAdfCrashFlg(appId)) {
                it.adInfoCache?.let { cachedInfo ->
                    FileUtil.saveAdfCrashFlg(appId)
                    it.setAdInfo(cachedInfo)
                    AdfurikunEventTracker.setResponseGetinfoTime(appId)
                    startLoading(cachedInfo)
                    return
                }
            }
            it.forceUpdate()
        }
    }

    private fun startLoading(adInfo: AdInfo?) {
        synchronized(this) {
            adInfo?.let {
                AdfurikunEventTracker.setResponseGetinfoTime(appId)
                // The app-init event is sent at most once per instance; the ad-load event is sent
                // for every load with a new load id.
                if (!appInitSent) {
                    appInitSent = true
                    AdfurikunEventTracker.sendAppInit(getInfo = getInfo)
                }
                getInfo?.let { info ->
                    info.createLoadId()
                    AdfurikunEventTracker.sendAdLoad(getInfo = info)
                }
                try {
                    // WATERFALL replaces the entries with the converted list only when that list
                    // is non-empty; HYBRID sorts in place. An exception leaves the current order.
                    if (DeliveryWeightMode.WATERFALL == it.deliveryWeightMode) {
                        val converted = Util.convertSameAdNetworkWeight(it.adInfoDetailArray)
                        if (converted.size > 0) {
                            it.adInfoDetailArray.clear()
                            it.adInfoDetailArray.addAll(converted)
                        }
                    } else if (DeliveryWeightMode.HYBRID == it.deliveryWeightMode) {
                        it.sortOnHybrid()
                    }
                } catch (ignored: Exception) {
                }
                // The list is built once per load; load() resets it to null so the next load
                // rebuilds it.
                if (adInfoDetails == null) {
                    adInfoDetails = getAdInfoDetails(it)
                }
                loadNextWorker()
            }
        }
    }

    /**
     * Resets the walk, destroys the in-flight worker and reports NO_AD; the true result tells
     * callers to stop.
     */
    private fun expireIfTimedOut(): Boolean {
        if (isTimedOut()) {
            loading = false
            adIndex = -1
            adInfoDetails = null
            loadingWorker?.destroy()
            loadingWorker = null
            errors = null
            queueFailure(AdfurikunMovieError.MovieErrorType.NO_AD)
            return true
        }
        return false
    }

    private fun createPreloadListener(): GetInfo.GetInfoListener? {
        if (preloadListener == null) {
            preloadListener = object : GetInfo.GetInfoListener {
                override fun updateSuccess(adInfo: AdInfo?) {
                    // Workers are created on the main thread only when initialize() asked for it
                    // and no load is running.
                    if (!loading && awaitingInfo) {
                        AdfurikunSdk.mainThreadHandler?.post {
                            createWorkers(adInfo, this@AdfurikunAppOpenAd)
                        }
                        awaitingInfo = false
                    }
                }

                override fun updateFail(code: Int, message: String?, exception: Exception?) {
                    awaitingInfo = false
                }
            }
        }
        return preloadListener
    }

    private fun createMainListener(): GetInfo.GetInfoListener? {
        if (mainListener == null) {
            mainListener = object : GetInfo.GetInfoListener {
                override fun updateSuccess(adInfo: AdInfo?) {
                    // Results that arrive after the load has ended, for example after a timeout,
                    // are ignored.
                    if (loading) {
                        if (adInfo != null) {
                            startLoading(adInfo)
                        } else {
                            queueFailure(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                        }
                    }
                }

                override fun updateFail(code: Int, message: String?, exception: Exception?) {
                    if (loading) {
                        queueFailure(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                    }
                }
            }
        }
        return mainListener
    }

    private fun isTimedOut(): Boolean {
        return timeoutMillis > 0 && timeoutMillis < System.currentTimeMillis()
    }

    /**
     * Ends the load and cancels the timeout check; the listener gets the errors gathered so far
     * when the posted call runs.
     */
    private fun queueFailure(errorType: AdfurikunMovieError.MovieErrorType) {
        loading = false
        workHandler?.removeCallbacks(checkTimeoutTask)
        AdfurikunSdk.mainThreadHandler?.post {
            listener?.onPrepareFailure(appId, AdfurikunMovieError(errorType, errors))
        }
    }

    /**
     * Entries whose worker cannot be created or whose parameters fail isCheckParams are skipped by
     * recursion. When the list is exhausted, onLoadFail(null) ends the walk with NO_AD, because
     * adIndex is now at least the list size.
     */
    private fun loadNextWorker() {
        synchronized(this) {
            if (expireIfTimedOut()) {
                return
            }
            val detail = getNextAdInfoDetail(adInfoDetails)
            if (detail != null) {
                val networkName = detail.adNetworkKey
                var logMsg = "adfurikun"
                LogUtil.debug_w(logMsg, "作成対象: $networkName")
                val worker = AppOpenAdWorker.createWorker(networkName)
                if (worker != null && worker.isCheckParams(detail.convertParamToBundle())) {
                    // The worker is recorded before its init and preload are posted, so an expiry
                    // in the meantime can still destroy it.
                    loadingWorker = worker
                    AdfurikunSdk.mainThreadHandler?.post {
                        initAndPreload(worker, detail, this@AdfurikunAppOpenAd, networkName)
                    }
                    return
                } else {
                    logMsg = "adfurikun"
                    LogUtil.detail_i(logMsg, "作成できない: $networkName")
                    loadNextWorker()
                }
            } else {
                loading = false
                workerListener.onLoadFail(null)
            }
        }
    }

    /**
     * quitSafely lets messages that are already due run and drops delayed ones, such as a pending
     * timeout check.
     */
    fun destroy() {
        synchronized(this) {
            getInfo?.destroy()
            getInfo = null
            mainListener = null
            preloadGetInfo?.destroy()
            preloadGetInfo = null
            preloadListener = null
            adInfoDetails?.clear()
            adInfoDetails = null
            errors = null
            loadingWorker?.destroy()
            loadingWorker = null
            readyWorker?.destroy()
            readyWorker = null
            workHandler?.looper?.quitSafely()
        }
    }

    /**
     * Runs only once per instance. Cached preload info is handed to the preload listener at once;
     * otherwise a request is made and its result arrives there.
     */
    fun initialize() {
        if (!initialized) {
            initialized = true
            awaitingInfo = true
            if (preloadGetInfo != null) {
                val cachedInfo = preloadGetInfo?.adInfoCache
                if (cachedInfo != null) {
                    preloadListener?.updateSuccess(cachedInfo)
                } else {
                    preloadGetInfo?.forceUpdate()
                }
            }
        }
    }

    fun isPrepared(): Boolean {
        return readyWorker != null
    }

    /**
     * The state change happens on the main thread. A call made while a load runs reports LOADING
     * instead. A timeout of 0 or less means 3000 ms, so a call at time T with 5000 sets the
     * deadline to T+5000 and schedules the check 5000 ms later. readyWorker is not reset, so
     * isPrepared() can stay true during a new load.
     */
    fun load(timeout: Long) {
        synchronized(this) {
            AdfurikunSdk.mainThreadHandler?.post {
                if (!loading) {
                    loading = true
                    awaitingInfo = false
                    timeoutMillis = if (timeout > 0) {
                        System.currentTimeMillis() + timeout
                    } else {
                        3000 + System.currentTimeMillis()
                    }
                    adIndex = -1
                    adInfoDetails = null
                    loadingWorker = null
                    errors = ArrayList()
                    workHandler?.postDelayed(checkTimeoutTask, timeoutMillis - System.currentTimeMillis())
                    startCreatingAds()
                } else {
                    listener?.onPrepareFailure(appId, AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING))
                }
            }
        }
    }

    /**
     * Nothing happens while an ad is playing or when no worker is ready. Clearing readyWorker
     * means each loaded ad is shown at most once; playing is cleared again by onAdClose or
     * onFailedPlaying.
     */
    fun play(activity: Activity) {
        synchronized(this) {
            AdfurikunSdk.mainThreadHandler?.post {
                if (!playing) {
                    readyWorker?.let {
                        FileUtil.saveAdfCrashFlg(appId)
                        AdfurikunSdk.setActivity(activity)
                        playing = true
                        it.play()
                        readyWorker = null
                    }
                }
            }
        }
    }

    fun setAdfurikunAppOpenAdListener(listener: AdfurikunAppOpenAdListener?) {
        this.listener = listener
    }

    companion object {

        private fun setUserAgent(adfurikunAppOpenAd: AdfurikunAppOpenAd) {
            adfurikunAppOpenAd.apply {
                userAgent = GlossomAdsDevice.getUserAgent(AdfurikunSdk.appContext)
            }
        }

        /**
         * Initializes at most one worker per network name. A name counts only after its worker
         * passes isCheckParams and init, so a later entry of the same network can still be tried.
         * Any exception ends the pass silently.
         */
        private fun createWorkers(adInfo: AdInfo?, adfurikunAppOpenAd: AdfurikunAppOpenAd) {
            try {
                val created = HashSet<String>()
                val details = adInfo?.adInfoDetailArray
                details?.let {
                    for (detail in it) {
                        val networkName = AppOpenAdWorker.convertAdNetworkKeyToName(detail.adNetworkKey)
                        if (!created.contains(networkName)) {
                            val worker = AppOpenAdWorker.createWorker(detail.adNetworkKey)
                            if (worker != null && worker.isCheckParams(detail.convertParamToBundle())) {
                                worker.init(detail, adfurikunAppOpenAd.getInfo, adfurikunAppOpenAd.appId, adfurikunAppOpenAd.userAgent, 27)
                                created.add(networkName)
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Runs on the main thread. The listener is attached before preload so that its result
         * reaches this instance.
         */
        private fun initAndPreload(worker: AppOpenAdWorker, detail: AdInfoDetail, adfurikunAppOpenAd: AdfurikunAppOpenAd, networkName: String) {
            try {
                worker.init(detail, adfurikunAppOpenAd.getInfo, adfurikunAppOpenAd.appId, adfurikunAppOpenAd.userAgent, 27)
                worker.workerListener = adfurikunAppOpenAd.workerListener
                worker.preload()
                LogUtil.detail_i("adfurikun", "作成した: $networkName")
            } catch (ignored: Exception) {
                // A network that throws counts as a failed load, so the next one is tried.
                adfurikunAppOpenAd.workerListener.onLoadFail(null)
            }
        }

    }
}
