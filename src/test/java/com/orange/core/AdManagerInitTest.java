/*
 * Checks that ViooAdManager.init reads its ad positions from the config cached in local_data and
 * builds the ad manager class named by ViooParams.mAdPath. Unused and unknown positions report not
 * ready.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import com.orange.AppTestBase;
import com.orange.core.adPosition.ViooPosition;
import com.orange.core.net.ViooNetWorking;
import com.orange.core.params.ViooParams;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdManagerInitTest extends AppTestBase {
    @Test
    public void positionsComeFromTheCachedConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs before init. The mAdPath check below relies on the platform having been read
        // here.
        ViooParams.getPlatform(activity);
        activity.getSharedPreferences("local_data", Context.MODE_PRIVATE).edit()
                .putString("PT1NFUlZFUkRBVEE", ViooNetWorking.getLocalAdConfig(activity, "vivoAdConfig.json")).commit();
        ViooAdManager manager = ViooAdManager.getInstance();
        manager.init(activity);

        assertEquals(ViooParams.mAdPath, manager.mBaseAdManager.getClass().getName());
        // The asset config defines eight positions. Index 1 is the reward position and index 7 is
        // unused.
        assertEquals(8, manager.mPositionList.size());
        ViooPosition reward = manager.mPositionList.get(1);
        assertEquals("reward", reward.name);
        assertEquals(ViooPosition.Type.REWARD, reward.type);
        assertFalse(manager.mPositionList.get(7).isUsed);
        assertFalse(manager.isAdReady("nowhere"));
        // A second init on the same activity must complete without throwing.
        manager.init(activity);
    }
}
