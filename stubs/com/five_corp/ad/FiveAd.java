// Stand-in for the Five SDK (com.five_corp.ad): a native ad is a view of one colour with the network's
// name that loads on the main looper (FiveAdNative.failNextLoad makes the next load fail) and plays once shown.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAd singleton;

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static void initialize(Context context, FiveAdConfig config) {
        singleton = new FiveAd();
    }

    public static FiveAd getSingleton() {
        return singleton;
    }

    public int getVersion() {
        // This is a fixed number here; the Five SDK reports the version of its own build.
        return 20230101;
    }
}
