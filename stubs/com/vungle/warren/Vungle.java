// Stand-in for the Vungle SDK (com.vungle.warren): init succeeds on the main looper, ads load there
// (failNextLoad makes the next load fail) and play as a full-screen placeholder with a Close button.
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

import standin.StandInAds;

/**
 * Imitates the Vungle SDK entry point: init sets initialized on the main looper, loadAd records
 * the placement or fails once when failNextLoad is set, and playAd uses up that placement for one
 * full-screen placeholder.
 */
public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static boolean failNextLoad = false;
    static Context context;
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    public static void updateUserCoppaStatus(boolean coppa) {
    }

    public static void updateConsentStatus(Consent consent, String consentMessageVersion) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        Vungle.context = context;
        StandInAds.post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static void loadAd(String placementId, AdConfig config, LoadAdCallback callback) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            loaded.add(placementId);
            callback.onAdLoad(placementId);
        }, () -> callback.onError(placementId, new VungleException(1, "No fill")));
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /** Close: rewarded, ended (completed), then ended. */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onError(placementId, new VungleException(10, "Ad not loaded"));
            return;
        }
        StandInAds.showFullScreen(context, "Vungle", Color.rgb(0, 150, 136), () -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        }, () -> callback.onAdClick(placementId), () -> {
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
