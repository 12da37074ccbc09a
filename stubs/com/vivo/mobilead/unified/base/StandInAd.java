// Part of the stand-in for the vivo ad SDK (com.vivo.mobilead): its loads, answered on the main looper.
// A test sets failNextLoad to make the next load fail.
package com.vivo.mobilead.unified.base;

import java.util.function.Consumer;

import standin.StandInAds;

public class StandInAd {
    public static boolean failNextLoad = false;

    public static void load(Runnable ready, Consumer<VivoAdError> failed) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, ready, () -> failed.accept(new VivoAdError(40218, "no ad")));
    }
}
