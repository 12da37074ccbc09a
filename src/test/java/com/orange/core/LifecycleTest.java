/*
 * Checks ViooChannel.onStop and onStart against the process list set by setForeground. A stop
 * while still in the foreground stores nothing and leaves music playing. A stop in the background
 * stores the time and pauses music, and the next start resumes it. After pauseBgm, a start leaves
 * it off.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.orange.AppTestBase;
import com.orange.core.tool.ViooTool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LifecycleTest extends AppTestBase {
    @Test
    public void backgroundStopStoresTheTimeAndPausesMusicUntilTheNextStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViooChannel channel = ViooChannel.getInstance();
        channel.init(activity, true, () -> { });
        SharedPreferences times = activity.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE);
        ViooTool.playBgm();

        channel.onStop(activity);
        assertFalse(times.contains("appEnterBackgroundTime"));
        assertTrue(ViooTool.isBgmPlaying());

        setForeground(false);
        channel.onStop(activity);
        // The stored value is seconds since the epoch. The delta of 1 allows for a second boundary
        // between the store and the check.
        long now = System.currentTimeMillis() / 1000;
        assertEquals(now, times.getLong("appEnterBackgroundTime", 0), 1);
        assertFalse(ViooTool.isBgmPlaying());

        // The music paused by the background stop is resumed here.
        channel.onStart(activity);
        assertTrue(ViooTool.isBgmPlaying());

        ViooTool.pauseBgm();
        channel.onStart(activity);
        assertFalse(ViooTool.isBgmPlaying());
    }
}
