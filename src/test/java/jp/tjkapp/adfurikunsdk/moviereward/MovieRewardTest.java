/*
 * Runs AdfurikunMovieReward against reward_app, whose only network is the in-house ad 9998. A load
 * downloads and caches the ad's image, and play shows it in AdfurikunRewardAd until the Close
 * button. Close posts events with the caller's custom params and leaves a played-point cache; the
 * next load then meets the ad's frequency limit and ends in NO_AD. Failures are covered for an
 * unknown app, a play before load and an image that cannot be downloaded, and AdfurikunMaxReward
 * is driven through load, show and reward as MAX drives it. Callbacks from the listener are
 * collected as strings in heard.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.MaxReward;
import com.applovin.sdk.AppLovinSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovieRewardTest extends RewardTestBase {
    /**
     * Creates the reward, attaches the listener before loading, and returns once the first
     * callback has been heard.
     */
    private AdfurikunMovieReward loaded(String appId) throws Exception {
        AdfurikunMovieReward reward = new AdfurikunMovieReward(appId, activity);
        reward.setAdfurikunMovieRewardListener(listener);
        reward.load();
        waitFor(() -> !heard.isEmpty());
        return reward;
    }

    /** The in-house ad's Activity that play() started, shown until its Close button. */
    private Activity shownRewardAd() {
        // Idling the main looper lets play's startActivity be recorded, so getNextStartedActivity
        // can find it. The two-second idle then runs the ad screen's timed tasks before callers
        // check heard.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdfurikunRewardAd.class.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(AdfurikunRewardAd.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shown;
    }

    /**
     * Collects, in order, the value of the first information entry from each image_reward_download
     * report in the posted info events: "OK" for a downloaded image and "NG" for one that failed.
     */
    private List<String> downloadResults() throws Exception {
        List<String> results = new ArrayList<>();
        for (JSONObject info : posted(server, "/events/info", 1)) {
            JSONObject ext = info.getJSONObject("event").getJSONObject("ext");
            if (ext.getString("information_type").equals("image_reward_download")) {
                results.add(ext.getJSONArray("information").getJSONObject(0).getString("value"));
            }
        }
        return results;
    }

    @Test
    public void inHouseRewardDownloadsShowsClosesUsesItsCacheAndStopsAtItsFrequency() throws Exception {
        AdfurikunMovieReward reward = loaded("reward_app");
        assertEquals(List.of("prepared"), heard);
        assertTrue(reward.isPrepared());
        assertEquals(List.of("OK"), downloadResults());
        // The downloaded image is stored under the app's files directory, byte for byte equal to
        // the server's file.
        File[] cached = new File(activity.getFilesDir(), "adfurikun/rewardad").listFiles();
        assertEquals(1, cached.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/stubserver/data/inhouse/reward.png")), Files.readAllBytes(cached[0].toPath()));
        // A path with no extension names no suffix, whatever dots the host has.
        assertEquals("", AdfurikunAdDownloadManager.getFileExtensionSuffix("http://ads.example/reward"));
        heard.clear();
        // The reload finds the image already on disk. The test waits until exactly one posted body
        // mentions "Cached".
        reward.load();
        waitFor(() -> heard.contains("prepared"));
        waitFor(() -> server.posted.stream().filter(p -> p.body.contains("Cached")).count() == 1);

        heard.clear();
        // The custom params given to play come back in the video_close event's custom_params.
        reward.play(Map.of("user", "u1"));
        Activity shown = shownRewardAd();
        assertTrue(findViews(shown.getWindow().getDecorView(), v -> v instanceof ImageView).size() == 1);
        // Start and finish are both heard while the ad is still on screen. After play, isPrepared
        // turns false until the next load.
        assertEquals(List.of("start 9998", "finish 9998"), heard);
        assertFalse(reward.isPrepared());
        // close presses the shown screen's Close button. The close callback then carries the app
        // id and the network key.
        close(shown);
        assertTrue(shown.isFinishing());
        assertEquals("close reward_app 9998", heard.get(2));
        assertEquals("u1", posted(server, "/events/video_close", 1).get(0).getJSONObject("event")
                .getJSONObject("ext").getJSONObject("custom_params").getString("user"));
        // Closing leaves the ad's played-point record in the file preferences.
        assertFalse(GlossomAdsPreferencesUtil.getString(AdfurikunSdk.INSTANCE.getFilePreferences(), "adf_played_point_cache", "").isEmpty());

        heard.clear();
        // The in-house ad has now reached its frequency, so this load hears NO_AD instead of
        // prepared.
        reward.load();
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("NO_AD"), heard);
    }

    @Test
    public void unknownAppUnreadyPlayAndUndownloadableContentFail() throws Exception {
        loaded("no_such_app");
        // An app the server does not know ends the load in API_REQUEST_FAILURE.
        assertEquals(List.of("API_REQUEST_FAILURE"), heard);

        heard.clear();
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.JAPAN;
        AdfurikunMovieReward reward = new AdfurikunMovieReward("reward_app", activity);
        // play before any load starts no activity.
        reward.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        reward.setAdfurikunMovieRewardListener(listener);
        reward.load();
        waitFor(() -> !heard.isEmpty());
        // Here the image download reports NG and the load ends in NO_AD.
        assertEquals(List.of("NO_AD"), heard);
        assertEquals(List.of("NG"), downloadResults());
    }

    @Test
    public void maxAdapterLoadsShowsAndRewardsAsMaxDrivesIt() throws Exception {
        // initialize reports its status through the callback, heard as INITIALIZED_SUCCESS.
        AdfurikunMaxReward adapter = new AdfurikunMaxReward(new AppLovinSdk());
        adapter.initialize(null, activity, (status, message) -> heard.add(status.name()));
        MaxRewardedAdapterListener max = new MaxRewardedAdapterListener() {
            public void onRewardedAdLoaded() { heard.add("loaded"); }
            public void onRewardedAdLoadFailed(MaxAdapterError error) { heard.add("load failed " + error); }
            public void onRewardedAdDisplayed() { heard.add("displayed"); }
            public void onRewardedAdDisplayFailed(MaxAdapterError error) { heard.add("display failed " + error); }
            public void onRewardedAdVideoStarted() { heard.add("started"); }
            public void onRewardedAdVideoCompleted() { heard.add("completed"); }
            public void onUserRewarded(MaxReward reward) { heard.add("rewarded"); }
            public void onRewardedAdHidden() { heard.add("hidden"); }
        };
        // An empty placement id fails at once with "bad request", before the real load below is
        // heard.
        adapter.loadRewardedAd(placement(""), activity, max);
        adapter.loadRewardedAd(placement("reward_app"), activity, max);
        waitFor(() -> heard.contains("loaded"));
        // After close, MAX hears the callbacks in this order: started, displayed, completed,
        // rewarded, hidden.
        adapter.showRewardedAd(placement("reward_app"), activity, max);
        close(shownRewardAd());
        assertEquals(List.of("INITIALIZED_SUCCESS", "load failed bad request", "loaded", "started", "displayed", "completed",
                "rewarded", "hidden"), heard);

        // The in-house ad, reward_app's only network, has reached its frequency: MAX hears no fill.
        heard.clear();
        adapter.loadRewardedAd(placement("reward_app"), activity, max);
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("load failed no fill"), heard);
        heard.clear();
        // Both a show after no fill and a show on a new adapter that never loaded fail with "ad
        // not ready".
        adapter.showRewardedAd(placement("reward_app"), activity, max);
        new AdfurikunMaxReward(new AppLovinSdk()).showRewardedAd(placement("reward_app"), activity, max);
        assertEquals(List.of("display failed ad not ready", "display failed ad not ready"), heard);
    }

    /**
     * Gives MAX parameters holding only the placement id and no local extras.
     */
    private static MaxAdapterResponseParameters placement(String id) {
        return new MaxAdapterResponseParameters() {
            public String getThirdPartyAdPlacementId() { return id; }
            public Map<String, Object> getLocalExtraParameters() { return Map.of(); }
        };
    }
}
