/*
 * Shared setup for the vivo channel tests. Every test starts with the launch interstitial switched
 * off. startGame(boolean) sets that switch before starting the game, then blocks until the ad
 * manager reports init success and every ad in its list is ready. The listener records each
 * callback as a short string in events, so tests can compare the order of closes, errors and
 * events.
 */
package com.orange.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.orange.AppTestBase;
import com.orange.core.ViooAdListener;
import com.orange.core.ViooAdManager;
import com.orange.core.base.ViooBaseAd;
import com.orange.core.params.ViooParams;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** Starts the game with its ads loaded, and reads and closes the ads on screen. */
public abstract class VivoTestBase extends AppTestBase {
    /**
     * JUnit makes a new instance for each test method, so events starts empty in every test.
     */
    protected final List<String> events = new ArrayList<>();
    protected final ViooAdListener listener = new ViooAdListener() {
        @Override
        public void onClose(boolean isClick) {
            events.add("close " + isClick);
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }

        @Override
        public void onEvent(String msg) {
            events.add("event");
        }
    };

    @Before
    public void noLaunchAd() {
        ViooParams.open_launch_interstitial = false;
    }

    protected Activity startGame(boolean launchAd) throws Exception {
        ViooParams.open_launch_interstitial = launchAd;
        Activity game = startGame();
        waitFor(() -> ViooAdManager.getInstance().mIsInitSuccess && allReady());
        return game;
    }

    /**
     * Reads mBaseAdManager with no null check, so it must be called only once the ad manager
     * exists; with an empty ad list it answers true.
     */
    protected static boolean allReady() {
        for (ViooBaseAd ad : ViooAdManager.getInstance().mBaseAdManager.mAdList) {
            if (!ad.isAdReady()) {
                return false;
            }
        }
        return true;
    }

    /** The names of the stand-in ads on screen. */
    protected static List<String> shownAds(Activity activity) {
        // Runs pending main-looper work first, so ads posted for display are in the view tree
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (View view : findViews(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("vivo "))) {
            names.add(((TextView) view).getText().toString());
        }
        return names;
    }

    /**
     * Finds the first Button reading Close and clicks it; get(0) throws if no ad with such a
     * button is on screen.
     */
    protected static void closeAd(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        findViews(activity.getWindow().getDecorView(),
                v -> v instanceof Button && "Close".contentEquals(((Button) v).getText())).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
