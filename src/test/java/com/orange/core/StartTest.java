/*
 * Covers the launch screen that GameActivity starts. The portrait or landscape variant follows the
 * caller's orientation, and agreement is asked on a first start. After a delay the screen reports
 * the config's audit and switch flags through ViooLaunchScreen.mLaunchCallback, then finishes.
 * ViooChannel and ViooAdManager take the game as their activity only once that report comes.
 * recordLaunchResults wraps the game's callback to log each report as "isAudit,switchOn" while
 * still passing it on.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.AppTestBase;
import com.orange.core.launch.ViooLaunchLacdscape;
import com.orange.core.launch.ViooLaunchPortrait;
import com.orange.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {
    /**
     * This list is a fresh instance per test and holds each launch report in order.
     */
    private final List<String> launchResults = new ArrayList<>();

    /**
     * Call this only after the launch screen is open, because openLaunchScreen waits for the
     * game's callback. Wrapping earlier would capture null.
     */
    private void recordLaunchResults() {
        ViooLaunchScreen.LaunchCallback gameCallback = ViooLaunchScreen.mLaunchCallback;
        ViooLaunchScreen.mLaunchCallback = (isAudit, switchOn) -> {
            launchResults.add(isAudit + "," + switchOn);
            // Passing the report on lets the game start as usual.
            gameCallback.launchOver(isAudit, switchOn);
        };
    }

    @Test
    public void portraitLaunchScreenAsksForAgreementOnceThenReportsTheConfigFlagsAndStartsTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity screen = openLaunchScreen(game);
        recordLaunchResults();
        // A game in its default orientation gets the portrait variant.
        assertEquals(ViooLaunchPortrait.class, screen.getClass());
        ImageView age = screen.findViewById(R.id.snts_imgid);
        assertEquals(R.drawable.snts_12, shadowOf(age.getDrawable()).getCreatedFromResId());
        assertEquals("著作权人:Orange Game Studio", ((TextView) screen.findViewById(R.id.fifthLine)).getText().toString());
        assertEquals("软作权登记号:2024SR000001", ((TextView) screen.findViewById(R.id.sixLine)).getText().toString());

        View agree = screen.findViewById(R.id.protocol_agree);
        // Disagreeing shows a dialog but keeps the agree button, so the user can still agree.
        screen.findViewById(R.id.protocol_user_disagree).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(agree.isShown());

        agree.performClick();
        // Agreeing hides the button at once.
        assertFalse(agree.isShown());
        // The report comes between 1400 and 1600 ms after agreeing: none after 1400 ms here, and
        // one after a further 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertTrue(launchResults.isEmpty());
        assertNull(ViooChannel.getInstance().mActivity);
        assertNull(ViooAdManager.getInstance().mActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The value "false,true" means isAudit false and switchOn true, as given by the stub
        // config.
        assertEquals(List.of("false,true"), launchResults);
        assertTrue(screen.isFinishing());
        assertSame(game, ViooChannel.getInstance().mActivity);
        assertSame(game, ViooAdManager.getInstance().mActivity);

        // A second start (a new process) with the agreement given: straight through.
        ViooLaunchScreen.mLaunchCallback = (isAudit, switchOn) -> launchResults.add(isAudit + "," + switchOn);
        // This reuses the first screen's intent. The first agreement is kept, so no agree button
        // is built.
        Activity second = Robolectric.buildActivity(ViooLaunchPortrait.class, screen.getIntent()).setup().get();
        assertNull(second.findViewById(R.id.protocol_agree));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The count is one report from before and one from this start.
        assertEquals(2, launchResults.size());
    }

    /**
     * A later start (the agreement stored): the launch screen outlives a night-mode change and closes once,
     * the SDKs start once, and the game outlives every kind of change with its launch ad and float ball.
     */
    @Test
    public void laterStartKeepsTheLaunchScreenAndTheGameAcrossConfigurationChanges() throws Exception {
        // This is committed before the game is built, so the launch screen reads it when created.
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("UserAgree", false).commit();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Activity game = controller.get();
        ActivityController<? extends Activity> screen = launchScreenController(game);
        recordLaunchResults();
        // The copy starts from the screen's own configuration and changes only the night-mode
        // bits.
        Configuration dark = new Configuration(screen.get().getResources().getConfiguration());
        dark.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        screen.configurationChange(dark);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Only one report follows, so the change did not start a second countdown.
        assertEquals(List.of("false,true"), launchResults);
        assertTrue(screen.get().isFinishing());
        ViooAdManager manager = ViooAdManager.getInstance();
        assertSame(game, manager.mActivity);

        // Three changes follow, each built on the last: landscape orientation, then night mode,
        // then a 600 dp smallest width.
        Configuration turned = new Configuration(game.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        Configuration night = new Configuration(turned);
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        controller.configurationChange(night);
        Configuration resized = new Configuration(night);
        resized.smallestScreenWidthDp = 600;
        controller.configurationChange(resized);
        shadowOf(Looper.getMainLooper()).idle();
        // controller.get() is still the same object, so none of the changes recreated the game.
        assertSame(game, controller.get());
        assertSame(manager, ViooAdManager.getInstance());
        // None of the changes made the game request another launch screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        // The launch interstitial still opens, and the float ball still opens its menu.
        waitFor(() -> !findViews(game.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("vivo ")).isEmpty());
        List<View> ball = icons(game, R.drawable.ic_floatball);
        // Exactly one ball remains after the changes, so none was added twice.
        assertEquals(1, ball.size());
        ball.get(0).performClick();
        assertFalse(icons(game, R.drawable.ic_about_us).isEmpty());
    }

    @Test
    public void landscapeCallerGetsTheLandscapeLaunchScreenWithItsTitleLine() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        openLaunchScreen(game);
        recordLaunchResults();
        // With landscape requested, the second show picks the landscape class.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // This reuses the callback that recordLaunchResults has already wrapped.
        ViooLaunchScreen.show(game, ViooLaunchScreen.mLaunchCallback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ViooLaunchLacdscape.class.getName(), intent.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ViooLaunchLacdscape.class, intent).setup().get();
        // The landscape variant joins the name, owner and registration lines into a single title
        // line.
        assertEquals("软件名称:《Orange Game》 著作权人:Orange Game Studio  软作权登记号:2024SR000001",
                ((TextView) screen.findViewById(R.id.thirdLine)).getText().toString());
        View agree = screen.findViewById(R.id.protocol_agree);
        // No agreement is stored in this test's fresh sandbox, so the button is present.
        assertNotNull(agree);
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(List.of("false,true"), launchResults);
    }
}
