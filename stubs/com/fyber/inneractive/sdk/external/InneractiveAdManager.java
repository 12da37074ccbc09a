// Stand-in for the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external): ad spots whose requests
// answer on the main looper (failNextLoad makes the next one fail) and full-screen ads shown as a placeholder.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    /**
     * Consent is dropped here; Fyber's SDK stores it for the requests that follow.
     */
    public static void setGdprConsent(boolean consent) {
    }

    public static void clearGdprConsentData() {
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        standin.StandInAds.post(listener::onFyberMarketplaceInitialized);
    }
}
