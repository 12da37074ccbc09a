// Stand-in for the Vungle SDK (com.vungle.warren): a banner is a view of one colour with the network's
// name; it loads on the main looper (Banners.failNextLoad makes the next load fail).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

import standin.StandInAds;

public class Banners {
    public static boolean failNextLoad = false;
    private static final Set<String> loaded = new HashSet<>();

    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        }, () -> callback.onError(placementId, new VungleException(1, "No fill")));
    }

    /** The loaded banner, or null before a load. */
    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        return loaded.remove(placementId) ? new VungleBanner(Vungle.context, placementId, callback) : null;
    }
}
