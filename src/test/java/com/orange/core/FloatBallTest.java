/*
 * Drives the float ball that ViooChannel.init shows. At first only the ball icon is visible, and
 * after a second of looper time the menu items appear. The back-home item calls the callback given
 * to init, the about item opens a panel closed by its OK button, and the music item toggles
 * background music. hideFloatball then removes the ball after a delay.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.orange.AppTestBase;
import com.orange.core.floatball.ViooFloatBall;
import com.orange.core.tool.ViooTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class FloatBallTest extends AppTestBase {
    @Test
    public void menuOpensItsItemsAndEachItemDoesItsJob() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] backHome = {0};
        ViooChannel.getInstance().init(activity, true, () -> backHome[0]++);
        assertEquals(1, icons(activity, R.drawable.ic_floatball).size());
        assertTrue(icons(activity, R.drawable.ic_about_us).isEmpty());

        // After 1 s the menu items show without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, icons(activity, R.drawable.music_open).size());
        assertEquals(1, icons(activity, R.drawable.ic_back_home).size());
        // No "more" item is shown in this menu.
        assertTrue(icons(activity, R.drawable.ic_more).isEmpty());

        icons(activity, R.drawable.ic_back_home).get(0).performClick();
        assertEquals(1, backHome[0]);

        // The ball is clicked again before each later item is used.
        icons(activity, R.drawable.ic_floatball).get(0).performClick();
        icons(activity, R.drawable.ic_about_us).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.surebtn).isShown());
        activity.findViewById(R.id.surebtn).performClick();

        icons(activity, R.drawable.ic_floatball).get(0).performClick();
        icons(activity, R.drawable.music_open).get(0).performClick();
        assertTrue(ViooTool.isBgmPlaying());
        // The toggled item is found by its music_close icon after a further second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        icons(activity, R.drawable.music_close).get(0).performClick();
        assertFalse(ViooTool.isBgmPlaying());

        ViooFloatBall.getInstance().hideFloatball();
        // Hiding takes effect only after looper time passes. After 5 s the ball is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(icons(activity, R.drawable.ic_floatball).isEmpty());
    }
}
