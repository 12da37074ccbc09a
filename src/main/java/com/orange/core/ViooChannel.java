/*
 * Singleton that connects the game activity to a channel backend loaded by reflection, a floating
 * ball menu, and ad logic based on time spent in the background. init must come first: it stores
 * the activity, also in ViooTool.mActivity where the banner code reads it, and shows the float
 * ball, whose buttons map to music, home, customer service and the channel's more action.
 * Lifecycle calls go to the backend only when it loaded. onStop and onStart together track leaving
 * and returning to the foreground, pausing and resuming music and opening the awaken ad.
 */
package com.orange.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.orange.core.base.ViooBaseChannel;
import com.orange.core.customerservice.ViooCustomerService;
import com.orange.core.floatball.ViooFloatBall;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;

import java.util.List;

public class ViooChannel {

    private static ViooChannel mSingleton;

    public Activity mActivity;

    private ViooBaseChannel mBaseChannel;

    /**
     * 管理类单例方法
     */
    public static ViooChannel getInstance() {
        if (mSingleton == null) {
            synchronized (ViooChannel.class) {
                if (mSingleton == null) {
                    mSingleton = new ViooChannel();
                }
            }
        }
        return mSingleton;
    }

    private FloatBallListener mListener = null;

    /**
     * 初始化
     *
     * @param activity
     * @param isShowFloatWindow 是否显示悬浮窗
     */
    public void init(Activity activity, boolean isShowFloatWindow, FloatBallListener listener) {
        mActivity = activity;
        ViooTool.mActivity = activity;
        // Kept for the float ball's home button and may be null, in which case that button does
        // nothing.
        mListener = listener;

        try {
            ClassLoader classLoader = ViooChannel.class.getClassLoader();
            // The channel class is named by ViooParams.mChannelPath. Any load or cast failure is
            // logged and leaves mBaseChannel null, which every caller below checks for.
            Class clazz = classLoader.loadClass(ViooParams.mChannelPath);
            mBaseChannel = (ViooBaseChannel) clazz.newInstance();
            mBaseChannel.initChannel(activity, new ViooInitListener() {
                @Override
                public void initResult(boolean isSuccess) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the channel class failed to load.
        ViooFloatBall.getInstance().show(activity, isShowFloatWindow, floatBallListener);
    }

    private ViooFloatBall.ViooFloatBallListener floatBallListener = new ViooFloatBall.ViooFloatBallListener() {

        @Override
        public void click_music_open() {
            ViooTool.playBgm();
        }

        @Override
        public void click_music_close() {
            ViooTool.pauseBgm();
        }

        @Override
        public void click_backHome() {
            if (mListener != null)
                mListener.backHomeClicked();
        }

        @Override
        public void click_customerService() {
            ViooCustomerService.open();
        }

        @Override
        public void click_moreAction() {
            if (mBaseChannel != null)
                mBaseChannel.moreAction();
        }
    };

    /**
     * onResume方法
     */
    public void onResume(Activity activity) {
        if (mBaseChannel != null) {
            mBaseChannel.onResume(activity);
        }
    }

    /**
     * onPause方法
     */
    public void onPause(Activity activity) {
        if (mBaseChannel != null) {
            mBaseChannel.onPause(activity);
        }
    }

    /**
     * 退出方法
     */
    public void exitGame(Activity activity) {
        if (mBaseChannel != null) {
            mBaseChannel.exitGame(activity);
        }
        // The exit position's ad is requested after the channel's own exit handling.
        ViooAdManager.getInstance().openAd("exit");
    }

    /**
     * onDestroy
     */
    public void onDestroy(Activity activity) {
        if (mBaseChannel != null) {
            mBaseChannel.onDestroy(activity);
        }
    }

    /**
     * 是否处理音乐
     */
    private boolean isBgmPlaying = false;

    /**
     * 即将可视, 后台唤醒
     */
    public void onStart(Activity activity) {
        // Acts only after onStop has seen the app leave the foreground.
        if (isCurrentRunningForeground == false) {
            SharedPreferences share = activity.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE);
            Long lastTime = share.getLong("appEnterBackgroundTime", 0);
            Long curTime = System.currentTimeMillis() / 1000;
            // Times are in seconds: the app left at 1000 and returned at 1100, and with a
            // threshold of 60, 100 > 60 opens awaken.
            if (curTime - lastTime > ViooParams.over_background_time_interstitial) {
                Log.d(ViooParams.TAG, "处于后台时间长，打开唤醒广告");
                ViooAdManager.getInstance().openAd("awaken");
            }

            // Music resumes only if it was playing when onStop paused it.
            if (ViooTool.isFileExists("bgm.mp3") && isBgmPlaying == true) {
                ViooTool.playBgm();
            }
            isCurrentRunningForeground = true;
        }
    }

    /**
     * 应用当前是否在前台
     */
    private boolean isCurrentRunningForeground = true;

    /**
     * 即将不可视, 记录后台时间
     */
    public void onStop(Activity activity) {

        // If another activity of this app stays in front, the flag stays true and nothing is
        // recorded.
        isCurrentRunningForeground = isRunningForeground(activity);

        if (isCurrentRunningForeground == false) {

            Long curTime = System.currentTimeMillis() / 1000;
            SharedPreferences share = activity.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putLong("appEnterBackgroundTime", curTime);
            editor.commit();

            if (ViooTool.isFileExists("bgm.mp3")) {//是否存在bgm.mp3文件
                isBgmPlaying = ViooTool.isBgmPlaying();
                ViooTool.pauseBgm();
            }
        }
    }

    /**
     * True when a process with this app's process name has foreground importance.
     */
    public boolean isRunningForeground(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proInfo : runningAppProcessInfos) {
            if (proInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (proInfo.processName.equals(activity.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
