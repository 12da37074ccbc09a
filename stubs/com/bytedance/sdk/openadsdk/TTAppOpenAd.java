// Stand-in for Pangle (com.bytedance.sdk.openadsdk): a loaded app-open ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTAppOpenAd {
    interface AppOpenAdInteractionListener {
        void onAdClicked();

        void onAdCountdownToZero();

        void onAdShow();

        void onAdSkip();
    }

    void setOpenAdInteractionListener(AppOpenAdInteractionListener listener);

    void showAppOpenAd(Activity activity);
}
