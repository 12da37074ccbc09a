package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.UUID

/**
 * The rewarded-video front end: fetches the app's ad info, tries its networks in the order and
 * weights it gives until one is prepared or the load times out, and plays the prepared ad. State
 * changes and listener calls run on the main thread.
 */
class AdfurikunMovieReward(private val appId: String?, activity: Activity?) : BaseMediatorCommon() {
    companion object {
        /** The ad type a rewarded video's ad info and events carry. */
        const val AD_TYPE = 1
        const val DEFAULT_TIMEOUT_MILLIS = 10000L
    }

    private var listener: AdfurikunMovieRewardListener? = null
    /** Each ad info entry's worker, kept between loads so the content it has cached is used again. */
    private val workers = HashMap<AdInfoDetail, AdNetworkWorker>()
    private var details: List<AdInfoDetail> = emptyList()
    private var adIndex = 0
    private var errors = ArrayList<AdNetworkError>()
    private var loadingWorker: AdNetworkWorker? = null
    private var readyWorker: AdNetworkWorker? = null
    private var loading = false
    private var playing = false
    private var appInitSent = false
    private val mainHandler get() = AdfurikunSdk.mainThreadHandler
    /**
     * This is the timeout for the whole load. If loading is still on when it fires, the load fails
     * with NO_AD, whichever network is mid-load.
     */
    private val timeoutTask = Runnable { if (loading) failLoad(AdfurikunMovieError.MovieErrorType.NO_AD) }

    /**
     * A network that has reported no load result within its network timeout is asked isPrepared():
     * some networks learn readiness only that way; not prepared counts as failed.
     */
    private val networkTimeoutTask = Runnable {
        loadingWorker?.let { worker ->
            if (worker.isPrepared()) worker.notifyPrepareSuccess()
            else workerListener.onLoadFail(worker, AdNetworkError(worker.getAdNetworkKey(), message = "load timeout"))
        }
    }

    private val workerListener: AdNetworkWorker.WorkerListener = object : AdNetworkWorker.WorkerListener {
        override fun onLoadSuccess(worker: AdNetworkWorker) = onMain {
            // Results from a worker no longer being waited for, such as an earlier network or one
            // after a timeout, are ignored.
            if (loading && worker === loadingWorker) {
                loading = false
                loadingWorker = null
                mainHandler?.removeCallbacks(timeoutTask)
                mainHandler?.removeCallbacks(networkTimeoutTask)
                readyWorker = worker
                // True when any network before this one failed during this load.
                listener?.onPrepareSuccess(errors.isNotEmpty())
            }
        }

        override fun onLoadFail(worker: AdNetworkWorker, adNetworkError: AdNetworkError?) = onMain {
            // Only the current network's failure moves on; loadNext also clears its network
            // timeout.
            if (worker === loadingWorker) {
                adNetworkError?.let { errors.add(it) }
                loadNext()
            }
        }

        override fun onStartPlaying(worker: AdNetworkWorker) = onMain {
            // The played point of the ad before goes out; this ad's is measured from now.
            AdfurikunPlayedPoint.sendPlayedPoint()
            AdfurikunPlayedPoint.setupPlayedPointInfo(appId ?: "", worker.getAdNetworkKey(), this@AdfurikunMovieReward)
            listener?.onStartPlaying(dataOf(worker))
        }

        override fun onFinishPlaying(worker: AdNetworkWorker) = onMain { listener?.onFinishedPlaying(dataOf(worker)) }

        // Clears playing so the next prepared ad may be played.
        override fun onFailedPlaying(worker: AdNetworkWorker) = onMain {
            playing = false
            listener?.onFailedPlaying(dataOf(worker))
        }

        override fun onAdClose(worker: AdNetworkWorker) = onMain {
            playing = false
            listener?.onAdClose(dataOf(worker))
        }
    }

    init {
        activity?.let { AdfurikunSdk.init(it) }
        // Workers that pause their SDK while another Activity covers the ad hear of Activities coming and going.
        (AdfurikunSdk.appContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = workers.values.forEach { it.notifyActivityCreated(activity) }
            override fun onActivityDestroyed(activity: Activity) = workers.values.forEach { it.notifyActivityDestroyed(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        AdfurikunEventTracker.setInitTime(appId)
        val sessionId = UUID.randomUUID().toString()
        // The session id is also saved per app; a null appId skips the save.
        appId?.let { FileUtil.saveSessionId(it, sessionId) }
        mGetInfo = GetInfo(appId ?: "", GlossomAdsDevice.getUserAgent(AdfurikunSdk.appContext), AD_TYPE, sessionId).apply {
            setGetInfoListener(object : GetInfo.GetInfoListener {
                // Ad info that arrives while no load runs is ignored by startLoading.
                override fun updateSuccess(adInfo: AdInfo?) = onMain { adInfo?.let { startLoading(it) } }

                override fun updateFail(code: Int, message: String?, exception: Exception?) = onMain {
                    if (loading) failLoad(AdfurikunMovieError.MovieErrorType.API_REQUEST_FAILURE)
                }
            })
        }
    }

    fun setAdfurikunMovieRewardListener(listener: AdfurikunMovieRewardListener?) {
        this.listener = listener
    }

    fun removeAdfurikunMovieRewardListener() {
        listener = null
    }

    /**
     * False while an ad plays; otherwise the ready worker itself must still report prepared.
     */
    fun isPrepared(): Boolean = !playing && readyWorker?.isPrepared() == true

    /** A non-positive timeout falls back to DEFAULT_TIMEOUT_MILLIS; a load while one runs is answered with LOADING. */
    @JvmOverloads
    fun load(timeout: Long = 0) = onMain {
        if (loading) {
            listener?.onPrepareFailure(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.LOADING))
            return@onMain
        }
        loading = true
        // A new list each load, so isFailed and the failure's error list cover this load only.
        errors = ArrayList()
        // For example, load(0) or load(-5) waits 10000 ms.
        mainHandler?.postDelayed(timeoutTask, if (timeout > 0) timeout else DEFAULT_TIMEOUT_MILLIS)
        AdfurikunEventTracker.setRequestGetinfoTime(appId)
        val adInfo = mGetInfo?.adInfo
        // Ad info already fetched is reused; otherwise it is fetched, and loading starts in
        // updateSuccess.
        if (adInfo != null) startLoading(adInfo) else mGetInfo?.forceUpdate()
    }

    fun play() = play(null)

    /** The map goes with the ad's events as its custom params. Nothing plays before an ad is prepared. */
    fun play(customParams: Map<String, Any?>?) = onMain {
        val worker = readyWorker
        if (worker != null && isPrepared()) {
            // Cleared first, so a second play before the next load does nothing.
            readyWorker = null
            playing = true
            // Values become strings; a null value becomes "null".
            worker.mCustomParams = customParams?.mapValues { it.value.toString() }
            worker.play()
        }
    }

    private fun startLoading(adInfo: AdInfo) {
        if (!loading) return
        AdfurikunEventTracker.setResponseGetinfoTime(appId)
        // app_init goes out once per instance, with the first ad info a load uses.
        if (!appInitSent) {
            appInitSent = true
            AdfurikunEventTracker.sendAppInit(getInfo = mGetInfo)
        }
        // A fresh load id before ad_load, so this load's events share it.
        mGetInfo?.createLoadId()
        AdfurikunEventTracker.sendAdLoad(getInfo = mGetInfo)
        details = orderedDetails(adInfo)
        adIndex = 0
        loadNext()
    }

    /** WATERFALL by weight, HYBRID by weight with ties shuffled, RANDOM drawn by the country's weights. */
    private fun orderedDetails(adInfo: AdInfo): List<AdInfoDetail> = when (adInfo.deliveryWeightMode) {
        DeliveryWeightMode.WATERFALL -> Util.convertSameAdNetworkWeight(adInfo.adInfoDetailArray).ifEmpty { adInfo.adInfoDetailArray }
        // The array is returned after sortOnHybrid has run on it.
        DeliveryWeightMode.HYBRID -> adInfo.adInfoDetailArray.also { adInfo.sortOnHybrid() }
        DeliveryWeightMode.RANDOM -> RandomWeightSelector().run {
            val country = Util.getCountryCodeFromRegion()
            // A network with no weight for the country gets 0.
            adInfo.adInfoDetailArray.forEach { add(it.adNetworkKey, it.weight?.get(country) ?: 0, it) }
            // Draws until nextEntity gives null or an entry that is not a detail, which ends the
            // order.
            generateSequence { nextEntity()?.userdata as? AdInfoDetail }.toList()
        }
    }

    /** The next network in the order whose worker can be made with its params; none left: NO_AD. */
    private fun loadNext() {
        // The network timeout belongs to the worker being replaced, so it is removed first, even
        // when loading has stopped.
        mainHandler?.removeCallbacks(networkTimeoutTask)
        loadingWorker = null
        if (!loading) return
        // adIndex moves past this entry whether or not its worker can be made.
        val detail = details.getOrNull(adIndex++) ?: return failLoad(AdfurikunMovieError.MovieErrorType.NO_AD)
        // A cached worker is reused as it is; a new one must pass its param check before it is
        // kept.
        val worker = workers[detail] ?: AdNetworkWorker.createWorker(detail.adNetworkKey)
            ?.takeIf { it.isCheckParams(detail.convertParamToBundle()) }
            ?.also {
                it.init(detail, this)
                it.workerListener = workerListener
                workers[detail] = it
            }
        if (worker == null) {
            LogUtil.detail_i("adfurikun", "作成できない: ${detail.adNetworkKey}")
            // One recursive call per entry that can't be made; the length of the list bounds it.
            loadNext()
        } else {
            loadingWorker = worker
            worker.preload()
            // For example, timeoutSeconds 5 runs networkTimeoutTask after 5000 ms.
            mainHandler?.postDelayed(networkTimeoutTask, worker.timeoutSeconds() * 1000L)
        }
    }

    private fun failLoad(errorType: AdfurikunMovieError.MovieErrorType) {
        loading = false
        loadingWorker = null
        mainHandler?.removeCallbacks(timeoutTask)
        mainHandler?.removeCallbacks(networkTimeoutTask)
        // The list is passed as it is. load replaces errors rather than clearing them, so this
        // error's list is not changed later.
        listener?.onPrepareFailure(AdfurikunMovieError(errorType, errors))
    }

    private fun dataOf(worker: AdNetworkWorker) = MovieRewardData(appId, worker.getAdNetworkKey(), worker.getAdNetworkName())

    /**
     * Every call is posted, even from the main thread, so it never runs inline; with no handler
     * the task is dropped.
     */
    private fun onMain(task: () -> Unit) {
        mainHandler?.post(task)
    }
}
