// Stand-in for the maio SDK (under jp.obvanex.sdk.android): after init its zones fill on the main looper
// (failNextLoad leaves the next fill out); show puts up a full-screen placeholder with a Close button.
package jp.obvanex.sdk.android;

import android.app.Activity;
import android.graphics.Color;

import standin.StandInAds;

public class MaioAds {
    public static boolean failNextLoad = false;
    private static Activity activity;
    private static MaioAdsListener listener;
    private static boolean filled;

    public static void setAdTestMode(boolean testMode) {
    }

    public static void init(Activity activity, String mediaId, MaioAdsListener listener) {
        MaioAds.activity = activity;
        MaioAds.listener = listener;
        filled = false;
        StandInAds.post(listener::onInitialized);
        fill();
    }

    /** The zones fill a moment later, unless the test's switch leaves this fill out. */
    private static void fill() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        if (!fail) {
            StandInAds.post(() -> filled = true);
        }
    }

    public static void setMaioAdsListener(MaioAdsListener listener) {
        MaioAds.listener = listener;
    }

    /**
     * A fixed string in this stub; the real SDK returns its own version.
     */
    public static String getSdkVersion() {
        return "1.1.16-standin";
    }

    public static boolean canShow(String zoneId) {
        return zoneId != null && filled;
    }

    public static void show(String zoneId) {
        MaioAdsListener shown = listener;
        if (!canShow(zoneId)) {
            shown.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId);
            return;
        }
        filled = false;
        StandInAds.showFullScreen(activity, "maio", Color.rgb(255, 143, 0), () -> {
            shown.onOpenAd(zoneId);
            shown.onStartedAd(zoneId);
        }, () -> shown.onClickedAd(zoneId), () -> {
            shown.onFinishedAd(15, false, 15, zoneId);
            shown.onClosedAd(zoneId);
            fill();
        });
    }
}
