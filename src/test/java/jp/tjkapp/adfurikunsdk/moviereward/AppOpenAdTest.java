/*
 * Drives the app-open ad through its waterfall of networks against StubServer. loaded() builds an
 * ad for one app id, loads it with a timeout and waits for the first callback. playAndClose()
 * checks the prepared state, plays and closes the shown screen. It then matches the start and
 * close callbacks to the impression and close events posted for the same network key. The region
 * and the failNextLoad switches pick which network serves, and noSwitches resets them after each
 * test.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.mbridge.msdk.out.MBSplashHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AppOpenAdTest extends EventTestBase {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    private final AdfurikunAppOpenAdListener listener = new AdfurikunAppOpenAdListener() {
        @Override
        public void onPrepareSuccess(String appId) {
            heard.add("prepared");
        }

        @Override
        public void onPrepareFailure(String appId, AdfurikunMovieError error) {
            // The failure is written as its type plus how many per-network errors it carries, with
            // null counted as zero, so a refused load can be told from an exhausted waterfall.
            int errors = error.getAdNetworkErrorList() == null ? 0 : error.getAdNetworkErrorList().size();
            heard.add(error.getErrorType() + " " + errors);
        }

        @Override
        public void onStartPlaying(AppOpenAdData data) {
            heard.add("start " + data.getAdNetworkKey());
        }

        @Override
        public void onFailedPlaying(AppOpenAdData data, AdfurikunMovieError error) {
            heard.add("failed " + data.getAdNetworkKey());
        }

        @Override
        public void onAdClose(AppOpenAdData data) {
            heard.add("close " + data.getAdNetworkKey());
        }
    };

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts in the foreign region; a test that needs Japan sets it itself.
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.FOREIGN;
    }

    @After
    public void noSwitches() {
        AdfurikunMovieOptions.region = null;
        AppOpenAd.failNextLoad = false;
        TTAdSdk.failNextLoad = false;
        MBSplashHandler.failNextLoad = false;
    }

    private AdfurikunAppOpenAd loaded(long timeout) throws Exception {
        AdfurikunAppOpenAd ad = new AdfurikunAppOpenAd("sample_app", activity);
        ad.setAdfurikunAppOpenAdListener(listener);
        ad.initialize();
        ad.load(timeout);
        waitFor(() -> !heard.isEmpty());
        return ad;
    }

    private void playAndClose(AdfurikunAppOpenAd ad, String key) throws Exception {
        assertEquals(List.of("prepared"), heard);
        assertTrue(ad.isPrepared());
        heard.clear();
        ad.play(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        // Play may start a separate splash activity. If it does, that activity is built from the
        // started intent so its Close button can be found; otherwise the Close button is looked
        // for on the calling activity.
        Activity shown = splash == null ? activity
                : Robolectric.buildActivity(AdfurikunAppOpenAdActivity.class, splash).setup().get();
        waitFor(() -> heard.contains("start " + key));
        assertFalse(ad.isPrepared());
        close(shown);
        assertEquals(List.of("start " + key, "close " + key), heard);
        JSONObject impression = posted(server, "/events/video_impression", 1).get(0);
        assertEquals(key, impression.getJSONObject("event").getString("adnetwork_key"));
        assertEquals(key, posted(server, "/events/video_close", 1).get(0).getJSONObject("event").getString("adnetwork_key"));
        // Callbacks and posted events are cleared, so the next call's checks count from zero.
        heard.clear();
        server.posted.clear();
    }

    @Test
    public void eachNetworkLoadsPlaysAndClosesWithItsEvents() throws Exception {
        // Japan must serve 6019 and the foreign region 6017; with the TTAdSdk switch on, the
        // foreign waterfall must go on to 6120.
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.JAPAN;
        playAndClose(loaded(5000), "6019");
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.FOREIGN;
        playAndClose(loaded(5000), "6017");
        TTAdSdk.failNextLoad = true;
        playAndClose(loaded(5000), "6120");
        // Opened again with no ad to show, as after the process was recreated, it closes at once.
        assertTrue(Robolectric.buildActivity(AdfurikunAppOpenAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void waterfallEndsInNoAdWithEveryNetworksErrorAndRefusesASecondLoad() throws Exception {
        TTAdSdk.failNextLoad = true;
        MBSplashHandler.failNextLoad = true;
        AppOpenAd.failNextLoad = true;
        AdfurikunAppOpenAd ad = new AdfurikunAppOpenAd("sample_app", activity);
        ad.setAdfurikunAppOpenAdListener(listener);
        // The second load comes while the first is running and must be refused with LOADING and no
        // network errors. The first then ends in NO_AD with three network errors, matching the
        // three switched networks.
        ad.load(5000);
        ad.load(5000);
        waitFor(() -> heard.size() == 2);
        assertEquals(List.of("LOADING 0", "NO_AD 3"), heard);
        assertFalse(ad.isPrepared());
    }

    @Test
    public void aPassedDeadlineReportsNoAdOnce() throws Exception {
        // loaded() returns at the first callback. The sleep and two extra idles give any late
        // callback time to arrive, yet the list must hold a single NO_AD with no network errors.
        AdfurikunAppOpenAd ad = loaded(1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("NO_AD 0"), heard);
        assertFalse(ad.isPrepared());
    }

    @Test
    public void theCrashFlagMakesTheNextLoadFetchFreshAdInfo() throws Exception {
        // Writes a cached ad info holding only the first network detail, with the {{server}}/
        // marker replaced by the server's URL.
        JSONObject adMobOnly = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data/adinfo/sample_app.json")))
                .replace("{{server}}/", server.url()));
        adMobOnly.put("ad_info_details", new org.json.JSONArray().put(adMobOnly.getJSONArray("ad_info_details").get(0)));
        Files.write(new File(activity.getFilesDir(), "adInfoCache_sample_app.json").toPath(), adMobOnly.toString().getBytes());

        // The first load is served by 6019, and the crash flag is still unset after it.
        playAndClose(loaded(5000), "6019");
        assertFalse(FileUtil.isAdfCrashFlg("sample_app"));
        // With the crash flag saved, the next load must reach 6017, which is not in the cached
        // single-detail info written above.
        FileUtil.saveAdfCrashFlg("sample_app");
        playAndClose(loaded(5000), "6017");
    }
}
