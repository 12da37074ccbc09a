/*
 * Before each test, the SDK's static state is rebuilt so that each test starts as a fresh process,
 * and the default process list marks the app as in the foreground. The helpers then follow the
 * usual start path: build GameActivity, wait until it has set the launch callback, open the launch
 * screen it started, agree, and let the main looper run. waitFor, icons and findViews poll and
 * search the decor view tree, so tests check only what is visible on screen.
 */
package com.orange;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.core.R;
import com.orange.core.ViooAdManager;
import com.orange.core.ViooChannel;
import com.orange.core.ViooLaunchScreen;
import com.orange.core.customerservice.ViooCustomerService;
import com.orange.core.floatball.ViooFloatBall;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;
import com.orange.game.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/**
 * Starts the stub server, points the config URL at it and clears the SDK's singletons and static
 * state, which live on between tests in one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server is made in startApp and stopped in stopServer. A test may stop it early to make
     * the config request fail, as AdConfigTest does.
     */
    protected StubServer server;

    @Before
    public void startApp() throws Exception {
        // The path is relative, so it resolves against the working directory, and tests must run
        // from the module folder.
        server = new StubServer(new File("stubs/stubserver/data"));
        // This must be set before anything starts the SDK's config request, since that request
        // reads the value.
        ViooParams.configBaseUrl = server.url() + "AndroidCH/gameList/";
        // Robolectric's MediaPlayer shadow needs media info for each data source. Every source
        // here reports a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((Timer) getStatic(ViooAdManager.class, "timer")).cancel();
        setStatic(ViooAdManager.class, "timer", new Timer());
        // Clearing these singletons and flags drops the objects and state that an earlier test in
        // the same sandbox left behind.
        setStatic(ViooAdManager.class, "mSingleton", null);
        setStatic(ViooChannel.class, "mSingleton", null);
        setStatic(ViooFloatBall.class, "mSingleton", null);
        setStatic(ViooCustomerService.class, "isOpening", false);
        setStatic(ViooTool.class, "isToastOpening", false);
        setStatic(ViooTool.class, "mediaPlayer", null);
        // launchScreenController waits for this to become non-null. Without the reset, it would
        // pass at once on the previous test's callback.
        ViooLaunchScreen.mLaunchCallback = null;
        ViooParams.open_launch_interstitial = true;
        // The foreground is the default. Tests of background behaviour call setForeground(false)
        // themselves.
        setForeground(true);
    }

    /** The device's process list: this app in the foreground, or in the background. */
    protected static void setForeground(boolean foreground) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Using the app's own process name lets code that scans the running processes find this
        // entry.
        info.processName = app.getApplicationInfo().processName;
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // This replaces the whole list with one entry, so earlier calls leave nothing behind.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * getDeclaredField sees private fields but only those declared on type itself, not inherited
     * ones. It throws NoSuchFieldException when the name is absent.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The lookup uses the runtime class of target, so the field must be declared on that exact
     * class, not on a superclass.
     */
    protected static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Waits for the launch screen the game asks for once its ad config is in, and opens it. */
    protected static Activity openLaunchScreen(Activity game) throws Exception {
        // get() returns the launch screen Activity after the controller's setup has run create,
        // start and resume.
        return launchScreenController(game).get();
    }

    /** As openLaunchScreen, with the controller that drives the launch screen's lifecycle. */
    protected static ActivityController<? extends Activity> launchScreenController(Activity game) throws Exception {
        waitFor(() -> ViooLaunchScreen.mLaunchCallback != null);
        // getNextStartedActivity removes and returns the next recorded start, so the launch
        // screen's intent must not have been taken already.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The class comes from the intent, so both the portrait and landscape screen variants open
        // here.
        Class<? extends Activity> screenClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screenClass, intent).setup();
    }

    /** Agrees where the launch screen asks, and lets it close. */
    protected static void agree(Activity screen) {
        View agree = screen.findViewById(R.id.protocol_agree);
        if (agree != null) {
            agree.performClick();
        }
        // 1500 ms of looper time covers the screen's delayed close. StartTest sees no report at
        // 1400 ms and one by 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Starts the game through its launch screen. */
    protected static Activity startGame() throws Exception {
        // On a later start the agree button is absent, and agree then skips the click and only
        // idles.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        agree(openLaunchScreen(game));
        return game;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because conditions can depend on other threads, such as
        // the stub server's reply. The loop idles, checks, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which is the only way out of the loop besides the
                // condition holding.
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The shown images on the Activity drawn from the drawable resource. */
    protected static List<View> icons(Activity activity, int drawable) {
        // This matches the resource id Robolectric records for a drawable. Images with no
        // drawable, or ones not shown, are left out.
        return findViews(activity.getWindow().getDecorView(), v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
    }

    /** The shown views under root that match. */
    protected static List<View> findViews(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // isShown is checked for each view. The children of a root that fails are still searched,
        // but they report not shown too.
        if (match.test(root) && root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findViews(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }
}
