package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import standin.StandInAdActivity;

/** A rewarded-video front end's listener that records what it hears, on an Activity of the app. */
public abstract class RewardTestBase extends EventTestBase {
    /**
     * Every callback in the order heard; playEachNetwork clears it before each load.
     */
    protected final List<String> heard = new ArrayList<>();
    protected ActivityController<Activity> activityController;
    protected Activity activity;

    protected final AdfurikunMovieRewardListener listener = new AdfurikunMovieRewardListener() {
        @Override
        public void onPrepareSuccess(boolean isFailed) {
            heard.add("prepared");
        }

        @Override
        public void onPrepareFailure(AdfurikunMovieError error) {
            // The error type's name, such as "NO_AD".
            heard.add(error.getErrorType().name());
        }

        @Override
        public void onStartPlaying(MovieRewardData data) {
            heard.add("start " + data.getAdNetworkKey());
        }

        @Override
        public void onFinishedPlaying(MovieRewardData data) {
            heard.add("finish " + data.getAdNetworkKey());
        }

        @Override
        public void onFailedPlaying(MovieRewardData data) {
            heard.add("failed " + data.getAdNetworkKey());
        }

        @Override
        public void onAdClose(MovieRewardData data) {
            heard.add("close " + data.getAdfurikunAppId() + " " + data.getAdNetworkKey());
        }
    };

    @Before
    public void openActivity() throws Exception {
        // The SDKs start over with the app: Vungle keeps the context of its init.
        setStatic(com.vungle.warren.Vungle.class, "initialized", false);
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        // FOREIGN makes the waterfall use each network's "en" weight, as WeightOrderTest shows.
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.FOREIGN;
    }

    @After
    public void noRegion() {
        // The region is static, so later tests would inherit it.
        AdfurikunMovieOptions.region = null;
    }

    /** Runs the main looper, its clock too, until the condition holds; 30 s of the looper's clock at most. */
    protected static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // 60 rounds of 500 ms make 30 s of looper time. The 10 ms sleeps give other threads real
        // time. This returns quietly when the condition never holds, and the caller's assert then
        // fails.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    /**
     * Closes the ad's placeholder: on the app's Activity, or on the stand-in's own Activity when the
     * SDK opened one, which then goes away and the app's Activity comes back.
     */
    protected void closeShownAd() {
        // Runs pending main-looper work first, so a started Activity is on record before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the intent consumes it, so the next call sees only newer starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(StandInAdActivity.class.getName())) {
            close(activity);
            return;
        }
        ActivityController<StandInAdActivity> shown = Robolectric.buildActivity(StandInAdActivity.class, intent).setup();
        close(shown.get());
        shown.pause().stop().destroy();
        // Pausing and resuming brings the app's Activity back to the front.
        activityController.pause().resume();
    }

    /**
     * Loads and plays each network of the app in turn, the ones before it failing their next load:
     * each is prepared, starts, finishes and closes, and the close events name them in order.
     */
    protected AdfurikunMovieReward playEachNetwork(String appId, List<String> keys, IntConsumer failFirst) throws Exception {
        AdfurikunMovieReward reward = new AdfurikunMovieReward(appId, activity);
        reward.setAdfurikunMovieRewardListener(listener);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // With i networks set to fail, key i is the first to fill.
            failFirst.accept(i);
            heard.clear();
            reward.load(60000);
            waitWithClock(() -> !heard.isEmpty());
            reward.play();
            closeShownAd();
            assertEquals(List.of("prepared", "start " + key, "finish " + key, "close " + appId + " " + key), heard);
        }
        List<String> closed = new ArrayList<>();
        for (JSONObject event : posted(server, "/events/video_close", keys.size())) {
            closed.add(event.getJSONObject("event").getString("adnetwork_key"));
        }
        assertEquals(keys, closed);
        // Clears switches no load used, so none carry into the next test.
        failFirst.accept(0);
        return reward;
    }
}
