// Stand-in for the Tapjoy SDK (com.tapjoy): a limited connect that succeeds on the main looper, placements
// whose content loads there (failNextLoad makes the next request fail) and shows a full-screen placeholder.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import standin.StandInAds;

public class Tapjoy {
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    static Activity activity;
    private static boolean limitedConnected;

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static boolean isLimitedConnected() {
        return limitedConnected;
    }

    /**
     * This stub ignores the key and always connects; Tapjoy can call onConnectFailure.
     */
    public static boolean limitedConnect(Context context, String sdkKey, TJConnectListener listener) {
        StandInAds.post(() -> {
            limitedConnected = true;
            listener.onConnectSuccess();
        });
        return true;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static String getVersion() {
        return "12.11.0-standin";
    }

    public static TJPlacement getLimitedPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
