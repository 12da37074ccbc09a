// Stand-in for Pangle (com.bytedance.sdk.openadsdk): init succeeds on the main looper; an app-open load
// answers there too (a test sets failNextLoad to make the next one fail); show puts up a full-screen
// placeholder and reports shown; Close is a skip.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;

import standin.StandInAds;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean failNextLoad = false;
    private static boolean initSuccess = false;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * This always reports success and ignores the config, whereas Pangle's init can call fail.
     */
    public static void init(android.content.Context context, TTAdConfig config, final InitCallback callback) {
        StandInAds.post(() -> {
            initSuccess = true;
            callback.success();
        });
    }

    public static TTAdManager getAdManager() {
        return context -> (adSlot, listener, timeoutMs) -> {
            boolean fail = failNextLoad;
            failNextLoad = false;
            StandInAds.load(fail, () -> listener.onAppOpenAdLoaded(new StandInAppOpenAd()), () -> listener.onError(20001, "no fill"));
        };
    }

    private static class StandInAppOpenAd implements TTAppOpenAd {
        private AppOpenAdInteractionListener listener;

        @Override
        public void setOpenAdInteractionListener(AppOpenAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showAppOpenAd(Activity activity) {
            final AppOpenAdInteractionListener shown = listener;
            StandInAds.showFullScreen(activity, "Pangle app open", Color.rgb(0, 137, 123), shown::onAdShow, shown::onAdClicked, shown::onAdSkip);
        }
    }
}
