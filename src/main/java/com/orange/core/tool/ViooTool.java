/*
 * Static helpers built around one shared Activity in mActivity, which must be set before the
 * Activity-based helpers are called. They cover a short self-removing toast overlay, package and
 * manifest lookups, and interstitial pacing stored in SharedPreferences. They also check whether
 * an asset exists and play looping background music. saveInterstitialOpenedRecord and
 * interstitialCanOpen share one preferences entry in seconds, checked against
 * ViooParams.interstitial_play_interval. The toast and music helpers keep their state in static
 * fields, so there is one toast layout and one player at a time.
 */
package com.orange.core.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.core.R;
import com.orange.core.params.ViooParams;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 工具类
 */

public class ViooTool {
    /**
     * Most helpers dereference this; it is the Activity whose content view, assets, package info
     * and preferences they use.
     */
    public static Activity mActivity;
    /**
     * Set while a toast is on screen; toast calls made during that time are dropped.
     */
    static boolean isToastOpening;
    static RelativeLayout toastLayout;
    static Timer timer;
    static MediaPlayer mediaPlayer;

    /**
     * Inflates the toast layout and adds it over the content on the UI thread. It then schedules
     * removal after 2500 ms on a one-shot Timer, so a second call within that window shows
     * nothing.
     */
    public static void toast(final String msg) {

        if (isToastOpening) {
            return;
        }

        isToastOpening = true;

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // With 0 as the subject, the centre-horizontal rule is off.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        toastLayout = (RelativeLayout) inflater.inflate(R.layout.toast_layout, null);
        final TextView tv = toastLayout.findViewById(R.id.ccctextview);
        tv.setText("  " + msg + "  ");
        // addContentView changes the view hierarchy, so it is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.addContentView(toastLayout, params);
            }
        });

        final Timer toastTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Removes the whole toast layout, the TextView's parent, from the content view.
                if (toastLayout != null && mActivity != null) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View layout = (View) tv.getParent();
                            ((ViewGroup) (layout.getParent())).removeView(layout);
                        }
                    });
                }
                // Cleared on the timer thread straight away while the removal still waits on the
                // UI thread; the posted runnable reaches the layout through tv, not through this
                // field.
                toastLayout = null;
                isToastOpening = false;
                // The timer ran its one task; its thread ends here.
                toastTimer.cancel();
            }
        };
        toastTimer.schedule(timerTask, 2500);

    }

    /**
     * Reads the debuggable flag from the application info; any exception gives false.
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = mActivity.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * (1 + r*9) * 100000 with r in [0,1) gives an int from 100000 to 999999, and the remainder
     * lies in 0 to interval-1 for a positive interval. For example, x = 523417 with interval 10
     * gives 7; an interval of 0 throws ArithmeticException.
     */
    public static int random(int interval) {
        int x = (int) ((1 + Math.random() * 9) * 100000);
        return x % interval;
    }

    /**
     * 是否为横屏
     *
     * @return 横屏返回true
     */
    public static boolean isLandscape() {
        // True only for SCREEN_ORIENTATION_LANDSCAPE itself; sensor or reverse landscape values
        // return false.
        int flag = mActivity.getRequestedOrientation();
        return flag == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * 使用系统浏览器打开网页
     *
     * @param url 地址
     */
    public static void openWebWithUrl(String url) {
        // Starts an ACTION_VIEW intent; if no app can handle the URI, startActivity throws
        // ActivityNotFoundException to the caller.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    /**
     * 获得App的应用名
     *
     * @return 应用名
     */
    public static synchronized String getAppName() {
        // Returns null when the lookup throws.
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            return info.applicationInfo.loadLabel(mActivity.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    public static synchronized String getVersionName() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static synchronized int getVersionCode() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取包名
     *
     * @return 当前应用的包名
     */
    public static synchronized String getPackageName() {
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据Key获取AndroidManifest配置的参数
     *
     * @param key 需要获取参数的key
     * @return 获取的结果
     */
    public static String getAndroidManifestParam(String key) {
        // Any exception, including an app with no meta-data where metaData is null, leaves "" as
        // the result.
        String str = "";
        try {
            PackageManager pm = mActivity.getPackageManager();
            int flag = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo = pm.getApplicationInfo(mActivity.getPackageName(), flag);
            str = appInfo.metaData.getString(key, "");
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * 根据Key获取AndroidManifest配置的参数(Int)
     *
     * @param key 需要获取参数的key
     * @return 获取的结果
     */
    public static String getAndroidManifestIntParam(String key) {
        String str = "";
        try {
            PackageManager pm = mActivity.getPackageManager();
            int flag = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo = pm.getApplicationInfo(mActivity.getPackageName(), flag);
            // Bundle.getInt yields 0 for a missing or non-int key, so such keys return "0"; only
            // an exception gives "".
            str = "" + appInfo.metaData.getInt(key);
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * 保存插屏广告播放的时间戳
     */
    public static void saveInterstitialOpenedRecord() {
        // Stored in seconds to match interstitialCanOpen; commit() writes synchronously before
        // returning.
        Long openTime = System.currentTimeMillis() / 1000;
        SharedPreferences preferences = mActivity.getSharedPreferences("openInterstitialTime", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("openInterstitialTime", openTime);
        editor.commit();
    }

    /**
     * 判断插屏广告是否可以播放
     *
     * @return 可以播放返回true, 反之返回false
     */
    public static boolean interstitialCanOpen() {
        SharedPreferences preferences = mActivity.getSharedPreferences("openInterstitialTime", Activity.MODE_PRIVATE);
        // With no record, lastTime is 0, so t is the whole epoch time in seconds and the check
        // passes. Example: saved at 1000, now 1020, interval 30 gives t = 20 and false.
        Long lastTime = preferences.getLong("openInterstitialTime", 0);
        Long now = System.currentTimeMillis() / 1000;
        Long t = now - lastTime;
        Log.d(ViooParams.TAG, "两次插屏广告的时间间隔为 t = " + t);
        return (t >= ViooParams.interstitial_play_interval);
    }

    /**
     * 查看assets文件夹中是否存在某个文件
     *
     * @param filename
     *            文件名
     * @return 判断结果
     */
    public static synchronized boolean isFileExists(String filename) {
        // Only the top level of assets is listed. The given name is trimmed, listed names are
        // compared as they are, and case matters.
        AssetManager assetManager = mActivity.getAssets();
        String[] fileList = null;
        //取得当前路径下文件列表（包括文件夹，jar，zip等所有文件的名字）
        try {
            fileList = assetManager.list("");
        } catch (IOException e) {
            return false;
        }
        //逐个比较文件名
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].equals(filename.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 播放背景音（循环）
     */
    public static synchronized void playBgm() {
        // The player is created on the first call and kept; later calls only restart it when it is
        // not playing.
        if (mediaPlayer == null) {
            AssetFileDescriptor afd;
            try {
                afd = mActivity.getAssets().openFd("bgm.mp3");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
                // prepare() is synchronous, so this call blocks until bgm.mp3 is ready.
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * 判断背景音是否正在播放（循环中）
     *
     * @return 判断结果
     */
    public static synchronized boolean isBgmPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 暂停背景音
     */
    public static synchronized void pauseBgm() {
        // Pausing keeps the player and its position, so the next playBgm resumes rather than
        // restarting.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

}
