/*
 * Singleton that turns named ad positions into ad calls. init reads the position list and params
 * from locally stored JSON, loads the ad backend class named in ViooParams.mAdPath by reflection,
 * and starts a once-per-second timer task that reloads ads and opens the launch and auto
 * interstitials. openAd looks up a position by name, checks that it is used, and dispatches on its
 * type to the reward, interstitial or banner path. Each of these paths picks a random qualifying
 * ad from mBaseAdManager.mAdList. init must run first, because the other methods read
 * mPositionList and mBaseAdManager without creating them.
 */
package com.orange.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orange.core.adPosition.ViooPosition;
import com.orange.core.base.ViooBaseAd;
import com.orange.core.base.ViooBaseAdManager;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViooAdManager {

    private static ViooAdManager mSingleton = null;

    public Activity mActivity;

    public boolean mIsInitSuccess = false;

    /**
     * 各个广告位的状态集合
     */
    public ArrayList<ViooPosition> mPositionList;

    /**
     * 广告资源管理
     */
    public ViooBaseAdManager mBaseAdManager = null;

    /**
     * 广告管理的单例
     */
    public static ViooAdManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (mSingleton == null) {
            synchronized (ViooAdManager.class) {
                if (mSingleton == null) {
                    mSingleton = new ViooAdManager();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Counts timer ticks, one per second once scheduled; the task uses it for the 30-second reload
     * and for the auto interstitial period.
     */
    int mTimerCounter = 0;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            mTimerCounter += 1;
            // Wraps to 0 after passing 77777. The tick that resets lands on 0, which is a multiple
            // of 30 and of any interval, so that tick also triggers those branches.
            if (mTimerCounter > 77777)
                mTimerCounter = 0;

            // Until a backend exists, for example when loading it failed, a tick only advances the
            // counter.
            if (ViooAdManager.this.mBaseAdManager == null)
                return;

            /** 每隔30秒循环逐个调用loadad方法，确保所有广告均已加载 */
            if (mTimerCounter % 30 == 0) {
                if (ViooAdManager.this.mBaseAdManager.mAdList != null && ViooAdManager.this.mBaseAdManager.mAdList.size() > 0) {
                    for (ViooBaseAd ad : ViooAdManager.this.mBaseAdManager.mAdList) {
                        ad.loadAd();
                    }
                }
            }

            /** 自动打开启动插屏 */
            if (mIsInitSuccess && ViooParams.open_launch_interstitial && isAdReady("launch")) {
                // The flag is cleared before opening, so later ticks don't reopen the launch
                // interstitial unless the flag is set again. It waits until init succeeded and the
                // position named launch has a ready ad.
                ViooParams.open_launch_interstitial = false;
                ViooAdManager.getInstance().openAd("launch");
            }

            /** 直接延时打开插屏 */
            if (ViooParams.isAutoInters && ViooParams.auto_open_interstitial_interval > 45) {
                // With an interval of 60, opens the autoInterstitial position on ticks 60, 120,
                // 180 and so on. An interval of 45 or less turns this off, and openInterstitial's
                // own minimum gap can still refuse the ad.
                if (mTimerCounter % ViooParams.auto_open_interstitial_interval == 0) {
                    ViooAdManager.getInstance().openAd("autoInterstitial");
                }
            }
        }
    };

    /**
     * Static, so every instance shares one timer thread; the task runs on that thread, not on the
     * UI thread.
     */
    private static Timer timer = new Timer();

    private boolean mTimerScheduled = false;

    public void init(Activity activity) {
        init(activity, null);
    }

    /**
     * 广告资源聚合本地JSON数据和广告SDK
     *
     * @param activity
     */
    public void init(Activity activity, final ViooInitListener listener) {
        mActivity = activity;
        mPositionList = new ArrayList<>();

        // Local params are set first; stored JSON, when present, then updates them through
        // updateParams.
        ViooParams.setLocalParams(activity);

        SharedPreferences share = activity.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        String jsonData = share.getString("PT1NFUlZFUkRBVEE", "");
        // Strings of 10 characters or fewer, including the empty default when nothing is stored,
        // count as no data: no positions are added, and the backend still receives that string.
        if (jsonData.length() > 10) {
            ViooParams.updateParams(jsonData);

            // A malformed entry stops parsing at that entry; positions added before it stay in the
            // list.
            try {
                JSONObject json = new JSONObject(jsonData);
                JSONArray positionList = json.getJSONArray("adPosition");
                for (int i = 0; i < positionList.length(); i++) {
                    JSONObject itemJson = (JSONObject) positionList.get(i);
                    String name = itemJson.getString("name");
                    boolean isUsed = itemJson.getBoolean("isUsed");
                    String desc = itemJson.getString("desc");
                    String type = itemJson.getString("type");
                    mPositionList.add(new ViooPosition(type, name, desc, isUsed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            ClassLoader classLoader = ViooAdManager.class.getClassLoader();
            // The named class needs a no-argument constructor and must extend ViooBaseAdManager.
            // Any exception from loading, creating or initialising it reports false to the
            // caller's listener.
            Class clazz = classLoader.loadClass(ViooParams.mAdPath);
            mBaseAdManager = (ViooBaseAdManager) clazz.newInstance();
            mBaseAdManager.init(mActivity, jsonData, new ViooInitListener() {
                @Override
                public void initResult(boolean isSuccess) {
                    // Set before the caller's listener runs, so isAdReady/openAd called from inside
                    // that callback see the result.
                    mIsInitSuccess = isSuccess;
                    if (listener != null)
                        listener.initResult(isSuccess);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.initResult(false);
        }

        // The timer is static and the task is bound to this instance; a second init keeps the
        // task already scheduled, since Timer rejects a TimerTask scheduled twice.
        if (!mTimerScheduled) {
            mTimerScheduled = true;
            // First tick after 100 ms, then one every 1000 ms.
            timer.schedule(timerTask, 100, 1000);
        }
    }

    /**
     * 通过广告位名称打开广告
     *
     * @param adName
     */
    public void openAd(String adName) {
        // Uses a listener that ignores every callback, so callers that don't need results can
        // still open ads.
        openAd(adName, new ViooAdListener() {
            @Override
            public void onClose(boolean isClick) {

            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onEvent(String msg) {

            }
        });
    }


    /**
     * 通过广告位名称打开广告
     *
     * @param adName
     */
    public void openAd(String adName, ViooAdListener listener) {
        // Returns without calling the listener in each of these cases: init has not succeeded, the
        // backend has no ads, the name matches no position, or the position is not used.
        if (!mIsInitSuccess)
            return;
        if (mBaseAdManager == null || mBaseAdManager.mAdList == null || mBaseAdManager.mAdList.size() == 0)
            return;

        ViooPosition position = null;
        // The first position whose name equals adName wins; later entries with the same name are
        // never reached.
        for (ViooPosition item : mPositionList) {
            if (item.name.equals(adName)) {
                position = item;
                break;
            }
        }
        if (position == null)
            return;
        if (!position.isUsed)
            return;

        // Position types other than these three open nothing, and a banner position always shows
        // at the bottom.
        switch (position.type) {
            case REWARD:
                openReward(listener);
                break;
            case INTERSTITIAL:
                openInterstitial(listener);
                break;
            case BANNER:
                showBanner(BannerLocation.Bottom, listener);
                break;
        }
    }

    /**
     * 关闭指定广告位的广告显示
     *
     * @param adName
     */
    public void closeAd(String adName) {
        // Any name starting with banner hides the banner without checking init. Other names close
        // only native interstitials that are displaying.
        if (adName.startsWith("banner")) {
            hiddenBanner();
        } else {
            if (!mIsInitSuccess)
                return;
            if (mBaseAdManager == null || mBaseAdManager.mAdList == null || mBaseAdManager.mAdList.size() == 0)
                return;
            for (ViooBaseAd ad : mBaseAdManager.mAdList) {
                if (ad.type == ViooAdType.NATIVE_INTERS && ad.adState == ViooAdState.DISPLAYING) {
                    ad.closeAd();
                }
            }
        }
    }

    /** banner部分功能 */
    private View mBannerLayer;

    public void showBanner() {
        showBanner(BannerLocation.Bottom);
    }

    public void showBanner(BannerLocation location) {
        showBanner(location, null);
    }

    /**
     * 显示banner的广告,从广告集合中随机一条banner类型的广告
     *
     * @param location
     */
    public void showBanner(final BannerLocation location, final ViooAdListener listener) {


        // Collects every banner ad whether or not it is ready; the random pick is made among all
        // of them.
        ArrayList<ViooBaseAd> bannerList = new ArrayList<>();
        for (ViooBaseAd adItem : mBaseAdManager.mAdList) {
            if (adItem.type == ViooAdType.BANNER) {
                bannerList.add(adItem);
            }
        }
        if (bannerList.size() == 0) {
            if (listener != null) {
                listener.onEvent("没有广告加载成功!");
                listener.onClose(false);
            }
            return;
        }

        // The random value lies in [100000, 1000000), and its remainder picks the index. For
        // example, 0.5 gives 550000, and with 3 banners 550000 % 3 = 1.
        final ViooBaseAd ad = bannerList.get((int) (((Math.random() * 9 + 1) * 100000) % bannerList.size()));
        if (ad != null) {
            // Queues removal of the current layer before a new one is inflated into mBannerLayer.
            hiddenBanner();
            final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            // Inflated with ViooTool.mActivity, which ViooChannel.init sets. The layout holds one
            // container per BannerLocation value.
            mBannerLayer = LayoutInflater.from(ViooTool.mActivity).inflate(R.layout.banner_layout, null);
            ViooTool.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViooTool.mActivity.addContentView(mBannerLayer, layout);
                }
            });
            switch (location) {
                case Top:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerTop);
                    break;
                case Bottom:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerBottom);
                    break;
                case Lacdscape_left_top:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerTopLeft);
                    break;
                case Lacdscape_center_top:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerTopCenter);
                    break;
                case Lacdscape_right_top:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerTopRight);
                    break;
                case Lacdscape_left_bottom:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerBottomLeft);
                    break;
                case Lacdscape_center_bottom:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerBottomCenter);
                    break;
                case Lacdscape_right_bottom:
                    ad.mAdContainer = mBannerLayer.findViewById(R.id.banner_containerBottomRight);
                    break;
            }

            // Posted after the addContentView runnable, so on the UI thread the layer is attached
            // before the ad opens into its container. An error or a close removes the layer again.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.mAdContainer.setVisibility(View.VISIBLE);
                    ad.openAd(new ViooAdListener() {
                        @Override
                        public void onError(String msg) {
                            hiddenBanner();
                        }

                        @Override
                        public void onClose(boolean isClick) {
                            Log.d(ViooParams.TAG, "banner ad clicked close");
                            hiddenBanner();
                        }

                        @Override
                        public void onEvent(String msg) {

                        }
                    });
                }
            });
        }

    }

    /**
     * 移除banner
     */
    public void hiddenBanner() {
        // The layer to remove is the one shown now; a showBanner right after this may already
        // have put its new layer in mBannerLayer before this runs on the UI thread.
        final View bannerLayer = mBannerLayer;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerLayer != null && bannerLayer.getParent() != null) {
                    ((ViewGroup) (bannerLayer.getParent())).removeView(bannerLayer);
                    // The banner left the screen with its layer, so the next showBanner loads a new one.
                    for (ViooBaseAd ad : mBaseAdManager.mAdList) {
                        if (ad.type == ViooAdType.BANNER && ad.adState == ViooAdState.DISPLAYING) {
                            ad.adState = ViooAdState.LOAD_SUCCESS;
                        }
                    }
                }
                // Clears the field only if no newer layer has replaced it meanwhile, so a fresh
                // banner is not lost.
                if (mBannerLayer == bannerLayer)
                    mBannerLayer = null;
            }
        });
    }

    /**
     * 判断广告是否准备完毕
     *
     * @param adName
     */
    public boolean isAdReady(String adName) {
        // Returns false when no position has this name. Unlike openAd, it ignores isUsed and the
        // init result.
        ViooPosition position = null;
        for (ViooPosition item : mPositionList) {
            if (item.name.equals(adName)) {
                position = item;
                break;
            }
        }
        if (position == null)
            return false;
        ArrayList<ViooBaseAd> adArray = new ArrayList<>();
        for (ViooBaseAd ad : mBaseAdManager.mAdList) {
            // An interstitial position counts image, native and video interstitials. Any other
            // position type collects nothing and returns false.
            switch (position.type) {
                case REWARD:
                    if (ad.type == ViooAdType.REWARD) {
                        adArray.add(ad);
                    }
                    break;
                case INTERSTITIAL:
                    if (ad.type == ViooAdType.IMAGE_INTERS) {
                        adArray.add(ad);
                    }
                    if (ad.type == ViooAdType.NATIVE_INTERS) {
                        adArray.add(ad);
                    }
                    if (ad.type == ViooAdType.VIDEO_INTERS) {
                        adArray.add(ad);
                    }
                    break;
                case BANNER:
                    if (ad.type == ViooAdType.BANNER) {
                        adArray.add(ad);
                    }
                    break;
            }
        }
        // True as soon as any ad in the category reports ready.
        for (ViooBaseAd adItem : adArray) {
            if (adItem.isAdReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开激励视频前背景音乐是否在播放
     */
    boolean isBgmPlaying = false;

    /**
     * 打开激励视频广告
     */
    private void openReward(final ViooAdListener listener) {
        // Only reward ads that are ready are candidates. With none, the listener gets an event and
        // then a close with false.
        ArrayList<ViooBaseAd> adArray = new ArrayList<>();
        for (ViooBaseAd ad : mBaseAdManager.mAdList) {
            if (ad.type == ViooAdType.REWARD) {
                if (ad.isAdReady()) {
                    adArray.add(ad);
                }
            }
        }
        if (adArray.size() == 0) {
            if (listener != null) {
                listener.onEvent("没有广告加载成功!");
                listener.onClose(false);
            }
            return;
        }

        ViooBaseAd ad = adArray.get((int) (((Math.random() * 9 + 1) * 100000) % adArray.size()));
        if (ad != null) {
            /** 暂停背景音乐 */
            if (ViooTool.isBgmPlaying()) {
                isBgmPlaying = true;
                ViooTool.pauseBgm();
            }

            /** 广告打开 */
            ad.openAd(new ViooAdListener() {
                @Override
                public void onEvent(String msg) {
                    if (listener != null)
                        listener.onEvent(msg);
                }

                @Override
                public void onError(String msg) {
                    // Errors reach the caller as onEvent, not onError.
                    if (listener != null)
                        listener.onEvent(msg);
                }

                @Override
                public void onClose(boolean isClick) {
                    /** 恢复音乐 */
                    if (isBgmPlaying) {
                        ViooTool.playBgm();
                        isBgmPlaying = false;
                    }
                    if (listener != null)
                        listener.onClose(isClick);
                }
            });
        }
    }

    /**
     * 打开插屏广告
     */
    private void openInterstitial(ViooAdListener listener) {

        ArrayList<ViooBaseAd> adArray = new ArrayList<>();
        for (ViooBaseAd ad : mBaseAdManager.mAdList) {
            // While any reward or interstitial ad is displaying, a new interstitial is refused and
            // the listener is closed at once.
            if (ad.type == ViooAdType.REWARD && ad.adState == ViooAdState.DISPLAYING
                    || ad.type == ViooAdType.IMAGE_INTERS && ad.adState == ViooAdState.DISPLAYING
                    || ad.type == ViooAdType.VIDEO_INTERS && ad.adState == ViooAdState.DISPLAYING
                    || ad.type == ViooAdType.NATIVE_INTERS && ad.adState == ViooAdState.DISPLAYING) {
                if (listener != null)
                    listener.onClose(false);
                return;
            }
        }


        /** 限制两次打开广告的时间 */
        SharedPreferences share = mActivity.getSharedPreferences("open_interstitlal_time", Context.MODE_PRIVATE);
        // Times are in seconds: with an interval of 30, last 1000 and now 1020, 20 < 30 refuses
        // the ad. The default of 0 lets the first interstitial through.
        Long lastTime = share.getLong("open_interstitlal_time", 0);
        Long curTime = System.currentTimeMillis() / 1000;
        if (curTime - lastTime < ViooParams.interstitial_play_interval) {
            Log.d(ViooParams.TAG, "两次打开插屏的时间间隔小于" + ViooParams.interstitial_play_interval);
            if (listener != null)
                listener.onClose(false);
            return;
        }

        // Ready image, native and video interstitials are pooled together for the random pick.
        for (ViooBaseAd ad : mBaseAdManager.mAdList) {
            if (ad.type == ViooAdType.IMAGE_INTERS) {
                if (ad.isAdReady()) {
                    adArray.add(ad);
                }
            }
            if (ad.type == ViooAdType.NATIVE_INTERS) {
                if (ad.isAdReady()) {
                    adArray.add(ad);
                }
            }
            if (ad.type == ViooAdType.VIDEO_INTERS) {
                if (ad.isAdReady()) {
                    adArray.add(ad);
                }
            }
        }
        if (adArray.size() == 0) {
            if (listener != null) {
                listener.onEvent("没有广告加载成功!");
                listener.onClose(false);
            }
            return;
        }

        ViooBaseAd ad = adArray.get((int) (((Math.random() * 9 + 1) * 100000) % adArray.size()));
        if (ad != null) {
            // The time is stored only when an ad is actually chosen, so refused or empty attempts
            // don't restart the gap.
            SharedPreferences.Editor editor = share.edit();
            editor.putLong("open_interstitlal_time", curTime);
            editor.commit();
            ad.openAd(listener);
        }
    }
}
