// Stand-in for Pangle (com.bytedance.sdk.openadsdk): loads ads.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    interface AppOpenAdListener {
        void onAppOpenAdLoaded(TTAppOpenAd ttAppOpenAd);

        void onError(int code, String message);
    }

    /**
     * Only app-open loads here; Pangle's TTAdNative loads other formats too.
     */
    void loadAppOpenAd(AdSlot adSlot, AppOpenAdListener listener, int timeoutMs);
}
