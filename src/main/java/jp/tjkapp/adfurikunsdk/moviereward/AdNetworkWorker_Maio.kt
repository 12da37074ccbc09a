/*
 * Connects the Maio ad SDK to the AdNetworkWorker flow. initWorker reads media_id and spot_id,
 * sets test mode and registers one cached listener. preload then polls canShow every three seconds
 * until the ad is ready or the timeout passes. play marks the worker as playing and shows the
 * spot, and the listener turns SDK callbacks into notify calls, clearing the playing state on
 * close or failure. spotId is set only by initWorker, so isPrepared, preload and play do nothing
 * useful until initWorker has stored a non-blank value.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import jp.obvanex.sdk.android.FailNotificationReason
import jp.obvanex.sdk.android.MaioAds
import jp.obvanex.sdk.android.MaioAdsListener

/**
 * Maioのマネージャクラス
 */
class AdNetworkWorker_Maio(private val adNetworkKey: String): AdNetworkWorker() {

    /**
     * While null or blank, isPrepared returns false and preloadWithRetry returns without loading.
     */
    private var spotId: String? = null

    override fun getAdNetworkKey(): String {
        return adNetworkKey
    }

    override fun getAdNetworkName(): String = "Maio"


    /**
     * 広告SDKの初期化処理
     */
    @Suppress("ObjectLiteralToLambda")
    override fun initWorker() {
        LogUtil.debug("adfurikun", "${logTag()}: maio init")

        val activity = AdfurikunSdk.getCurrentActivity()
        // With no current activity, nothing is initialized and no failure is reported.
        if (activity != null) {
            var status = false
            getAdNetworkParams()?.getString("media_id")?.also { mediaId ->
                spotId = getAdNetworkParams()?.getString("spot_id")
                // A blank spot_id leaves status false, so the SDK is never initialized.
                if (spotId.isNullOrBlank()) {
                    val error = "${logTag()}: init is failed. spot_id is empty"
                    LogUtil.debug("adfurikun", error)
                    notifyInitFailed(error)
                } else {
                    status = true
                }
                if (status) {
                    // The SDK-wide test flag takes precedence, and the worker's own flag is used
                    // only when it is off.
                    MaioAds.setAdTestMode(if (AdfurikunSdk.isAdNetworkTestMode()) true else mIsTestMode)
                    MaioAds.init(activity, mediaId, maioAdsListener)
                    // maioAdsListener is cached, so init and this call register the same instance.
                    MaioAds.setMaioAdsListener(maioAdsListener)

                    mSdkVersion = MaioAds.getSdkVersion()
                    LogUtil.debug("adfurikun", "${logTag()}: >>>>>> sdk_version:$mSdkVersion")
                }
            } ?: run {
                val error = "${logTag()}: init is failed. media_id is empty"
                LogUtil.debug("adfurikun", error)
                notifyInitFailed(error)
            }
        }
    }

    /**
     * 初期化に必要なパラメータが設定されているか判定
     * bundleがなかったり、必須項目が設定されていない場合、falseを返す
     * @param bundle 必須項目
     * @return boolean 広告ロードのパラメータがあっているか
     */
    override fun isCheckParams(bundle: Bundle?): Boolean {
        // Any exception while reading the bundle is swallowed and yields false.
        try {
            if (bundle != null && isAdNetworkParamsValid(bundle.getString("media_id"))
                    && isAdNetworkParamsValid(bundle.getString("spot_id"))) {
                return true
            }
        } catch (e: Exception) {}
        return false
    }

    /**
     * 広告再生の準備ができているか
     * ※　優先順位考慮の為、再生準備ができていた場合でも呼ばないでください
     * @return true 再生可能
     * @return false 再生不可能
     */
    override fun isPrepared() : Boolean {
        // The short-circuit means canShow is only called with a non-blank spotId, and an ad
        // already playing counts as not prepared.
        val isPrepared = !spotId.isNullOrBlank() && MaioAds.canShow(spotId) && !mIsPlaying

        LogUtil.debug("adfurikun", "${logTag()}: try isPrepared: $isPrepared")
        return isPrepared
    }

    /**
     * 広告動画を再生する
     */
    override fun play() {
        super.play()

        mIsPlaying = true
        // The listener is set again before each show so callbacks for this playback reach this
        // worker.
        MaioAds.setMaioAdsListener(maioAdsListener)
        MaioAds.show(spotId)
    }

    /**
     * テストモード対応が出来ているか
     * @return true 広告ネットワークが対応している
     * @return false 広告ネットワークが未対応
     */
    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * 広告のプリロード開始
     * 読み込み完了通知によって、再生可能状態となる
     */
    override fun preload() {
        // Resetting the count gives each outside preload call the full timeout.
        setRetryCount(0)
        preloadWithRetry()
    }

    // 再生可能になるまで3秒毎に再確認し、タイムアウトで読み込み失敗とする
    private fun preloadWithRetry() {
        // The scheduled retry clears mIsLoading before re-entering, otherwise this guard would
        // skip its own retry.
        if (mIsLoading) {
            LogUtil.detail("adfurikun", "${logTag()} : preload() already loading. skip")
            return
        }
        if (!spotId.isNullOrBlank()) {
            super.preload()

            if (isPrepared()) {
                notifyPrepareSuccess()
            } else {
                // For example, with timeoutSeconds 10 the limit is 10000 ms. Counts 0 to 3 give 0
                // to 9000 ms and keep retrying, while count 4 gives 12000 ms and fails the load.
                if (retryCount() * 3000L >= timeoutSeconds() * 1000L) {
                    LogUtil.detail("adfurikun", "${logTag()}: Retry Time Out")

                    sendLoadFail(getAdNetworkKey(), isRetry = true)
                    notifyLoadFail(AdNetworkError(getAdNetworkKey()))
                    return
                }

                setRetryCount(retryCount() + 1)
                // Re-checks on the main thread after 3000 ms.
                AdfurikunSdk.runOnMainThread ({
                    mIsLoading = false
                    preloadWithRetry()
                }, 3000L)

                LogUtil.detail("adfurikun", "${logTag()}: !canShow() Retry")
            }
        }
    }

    private fun getAdsListener(): MaioAdsListener {
        // Built on first access and reused afterwards.
        if (adsListener == null) {
            adsListener = object: MaioAdsListener() {
                override fun onChangedCanShow(zoneEid: String, value: Boolean) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onChangedCanShow: zoneEid:$zoneEid, value:$value")
                }

                override fun onClickedAd(zoneEid: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onClickedAd: zoneEid:$zoneEid")
                }

                override fun onClosedAd(zoneEid: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onClosedAd: zoneEid:$zoneEid")

                    // Close is reported whether or not the ad was skipped, and then the playing
                    // state is cleared.
                    notifyAdClose()
                    resetPlaying()
                }

                override fun onFailed(reason: FailNotificationReason, zoneEid: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onFailed: reason:${reason.name}, zoneEid:$zoneEid")

                    // 再生エラーを呼び出し元に通知
                    if (mIsPlaying) {
                        // The enum ordinal of the reason serves as the error code.
                        notifyFailedPlaying(reason.ordinal, "")
                        resetPlaying()
                    }
                }

                override fun onFinishedAd(playTime: Int, skipped: Boolean, duration: Int, zoneEid: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onFinishedAd: zoneEid:$zoneEid")

                    // 途中で閉じてないか確認
                    if (!skipped) {
                        notifyFinishPlaying()
                    }
                }

                override fun onInitialized() {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onInitialized")
                }

                override fun onOpenAd(zoneEid: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onOpenAd: zoneEid:$zoneEid")
                }

                override fun onStartedAd(zoneEid: String) {
                    LogUtil.debug("adfurikun", "${logTag()}: MaioAdsListener.onStartedAd: zoneEid:$zoneEid")
                    notifyStartPlaying()
                }
            }
        }
        // adsListener was assigned above if null, so the cast cannot fail here.
        return adsListener as MaioAdsListener
    }

    private var adsListener: MaioAdsListener? = null
    /**
     * Each read goes through getAdsListener, which returns the cached instance.
     */
    private val maioAdsListener get() = getAdsListener()

    companion object
}
