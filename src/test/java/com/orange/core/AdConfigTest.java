/*
 * Checks that ViooNetWorking.requestSeverParams hands on the config from the stub server and
 * writes that text into the local_data preferences. When the server is unreachable, it uses the
 * cached text, or the bundled asset file if the cache is empty, and caches the asset too.
 * ViooParams.updateParams is checked to read the interval fields from the served config.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.orange.AppTestBase;
import com.orange.core.net.ViooNetWorking;
import com.orange.core.params.ViooParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AdConfigTest extends AppTestBase {
    /**
     * This is the preferences key in local_data under which the config JSON is cached.
     */
    private static final String KEY = "PT1NFUlZFUkRBVEE";

    private String request(Activity activity) throws Exception {
        // The capacity is one, and only the first delivery is read. A second delivery before the
        // poll would make add throw.
        BlockingQueue<String> data = new ArrayBlockingQueue<>(1);
        ViooNetWorking.requestSeverParams(activity, data::add);
        // poll gives null if nothing arrives in 10 s, and the JSON parsing in the test then fails.
        String latest = data.poll(10, TimeUnit.SECONDS);
        Thread.sleep(100); // the cache is written with apply()
        return latest;
    }

    @Test
    public void servedConfigIsCachedAndHandedOnAndUpdatesTheIntervals() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String latest = request(activity);
        // Each source has its own mediaId, so this value shows that the served config was used
        // rather than the asset.
        assertEquals("f6e5d4c3b2media", new JSONObject(latest).getString("mediaId"));
        SharedPreferences cache = activity.getSharedPreferences("local_data", Context.MODE_PRIVATE);
        assertEquals(latest, cache.getString(KEY, ""));

        ViooParams.updateParams(latest);
        assertEquals(20, ViooParams.interstitial_play_interval);
        assertEquals(60, ViooParams.auto_open_interstitial_interval);
        assertEquals(15, ViooParams.over_background_time_interstitial);
    }

    @Test
    public void unreachableServerFallsBackToTheCacheElseTheAssetFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stopping the server first makes the request fail, so the fallback path runs.
        server.stop();
        SharedPreferences cache = activity.getSharedPreferences("local_data", Context.MODE_PRIVATE);

        // The cache starts empty in a new sandbox, so the asset file is used and then written to
        // the cache.
        String fromAsset = request(activity);
        assertEquals("a1b2c3d4e5media", new JSONObject(fromAsset).getString("mediaId"));
        assertEquals(fromAsset, cache.getString(KEY, ""));

        // commit writes synchronously, so the next request already sees this value.
        cache.edit().putString(KEY, "{\"mediaId\":\"cached-copy\"}").commit();
        assertEquals("{\"mediaId\":\"cached-copy\"}", request(activity));
        // mAdPath is set even when the config comes from the cache.
        assertTrue(ViooParams.mAdPath.endsWith("vivo.OrangeAdManager"));
    }
}
