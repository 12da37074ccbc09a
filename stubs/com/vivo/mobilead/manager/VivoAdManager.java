// Stand-in for the vivo ad SDK (com.vivo.mobilead): init always succeeds, answered on the main looper.
package com.vivo.mobilead.manager;

import android.app.Application;

import com.vivo.mobilead.model.VAdConfig;
import standin.StandInAds;

public class VivoAdManager {
    private static final VivoAdManager INSTANCE = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always succeeds here; vivo may call failed.
     */
    public void init(Application application, VAdConfig config, VInitCallback callback) {
        StandInAds.post(callback::suceess);
    }
}
