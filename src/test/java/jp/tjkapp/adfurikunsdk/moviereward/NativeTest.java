/*
 * Each network in native_app's ad info goes through NativeAdWorker, and the Five network goes
 * through LightAdWorker. Every worker is created by network key, then given its detail and
 * GetInfo, preloaded, sized, shown, played and clicked. Listener callbacks are recorded as strings
 * in heard and compared with SHOWN, and video_impression posts on the test server are counted per
 * network. The in-house ad refuses a second preload once it reaches its frequency. The
 * failNextLoad switches make a nend or Five load fail, which is reported with the network key and,
 * for nend, a load_error event.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.five_corp.ad.FiveAdNative;

import net.nend.android.NendAdNativeVideoLoader;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** Native and light ads driven as a library caller drives them: createWorker, init, preload, show, play, click. */
public class NativeTest extends RewardTestBase {
    /** What each native network reports once its ad is shown. */
    private static final Map<String, List<String>> SHOWN = Map.of("9998", List.of("start", "finish"), "7002", List.of("start", "finish"),
            "7009", List.of("start", "finish"), "6120", List.of("start"), "6009", List.of("start", "finish"));
    /**
     * Holds the info from the last successful load. Its Five parts supply the view when a worker
     * has no native ad view of its own.
     */
    private AdfurikunNativeAdInfo loadedInfo;
    /**
     * The worker being preloaded, so the listener can ask whether it is prepared at the moment
     * success is reported.
     */
    private NativeAdWorker loading;

    private final NativeAdWorker.WorkerListener nativeListener = new NativeAdWorker.WorkerListener() {
        public void onLoadSuccess(AdfurikunNativeAdInfo adInfo) {
            loadedInfo = adInfo;
            // The suffixes make the assertion fail if success is reported off the main thread or
            // before the worker counts as prepared.
            heard.add("loaded " + adInfo.mediaTypeStatus + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread")
                    + (loading.isPrepared() ? "" : " not prepared"));
        }
        public void onLoadFail(AdNetworkError error) { heard.add("load failed " + error.getAdNetworkKey()); }
        public void onMovieStart() { heard.add("start"); }
        public void onMovieFinish(boolean isVideoFinished) { heard.add("finish"); }
        public void onMovieFailed(AdfurikunMovieError error) { heard.add("failed"); }
        public void onClick() { heard.add("click"); }
        public void onReload(boolean isReplay) { heard.add("reload"); }
    };

    private final LightAdWorker.WorkerListener lightListener = new LightAdWorker.WorkerListener() {
        public void onLoadSuccess(AdfurikunNativeAdInfo adInfo) { loadedInfo = adInfo; heard.add("loaded " + adInfo.mediaTypeStatus); }
        public void onLoadFail(AdNetworkError error) { heard.add("load failed " + error.getAdNetworkKey()); }
        public void onStart() { heard.add("start"); }
        public void onFinish() { heard.add("finish"); }
        public void onReplay() { heard.add("replay"); }
        public void onClick() { heard.add("click"); }
    };

    /**
     * Counts every video_impression posted so far. Each network shown must add exactly one.
     */
    private long impressions() {
        return server.posted.stream().filter(post -> post.path.equals("/events/video_impression")).count();
    }

    /** Shows the ad's view on the screen. */
    private View show(View view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void eachNativeNetworkLoadsShowsPlaysAndHearsItsClickAndTheInHouseAdKeepsItsFrequency() throws Exception {
        GetInfo getInfo = fetchedGetInfo("native_app");
        List<AdInfoDetail> details = getInfo.getAdInfo().getAdInfoDetailArray();
        NativeAdWorker inHouse = null;
        // Networks run in ad info order, so after the network at index i, i + 1 impressions have
        // been posted: for example, 3 by the third network.
        for (int i = 0; i < details.size(); i++) {
            String key = details.get(i).getAdNetworkKey();
            NativeAdWorker worker = NativeAdWorker.Companion.createWorker(key);
            loading = worker;
            worker.init(details.get(i), getInfo);
            worker.setWorkerListener(nativeListener);
            heard.clear();
            worker.preload();
            waitWithClock(() -> !heard.isEmpty());
            // Network 6120 reports a null media type, and every other network here reports Movie.
            assertEquals(List.of("loaded " + (key.equals("6120") ? null : "Movie")), heard);

            heard.clear();
            worker.setup(320, 180);
            View view = show(worker.getNativeAdView() != null ? worker.getNativeAdView() : loadedInfo.getFiveParts().getFiveAdNative());
            if (key.equals("6120")) {
                // Under the xhdpi qualifier one dp is two pixels, so a width of 128 is laid out as
                // 128 × 2 = 256.
                worker.changeAdSize(128, 100);
                assertEquals(256, view.getLayoutParams().width);
            }
            worker.play();
            long expected = i + 1;
            // Waits until this network's impression is posted and as many callbacks as SHOWN lists
            // have been heard. For 6120 that is only start.
            waitWithClock(() -> impressions() == expected && heard.size() == SHOWN.get(key).size());
            assertEquals(key, SHOWN.get(key), heard);
            List<View> tappable = findViews(view, View::hasOnClickListeners);
            if (!key.equals("6009")) {
                tappable.get(0).performClick();
                assertEquals(key, "click", heard.get(heard.size() - 1));
            }
            if (key.equals("9998")) {
                inHouse = worker;
                // The in-house native view holds exactly one image.
                assertEquals(1, findViews(view, v -> v instanceof ImageView).size());
            }
        }
        heard.clear();
        // With its frequency reached, the in-house worker fails its preload at once, without any
        // wait.
        inHouse.preload();
        assertEquals(List.of("load failed 9998"), heard);

        // The switch makes the next nend load fail. The worker then reports the failure with its
        // key and posts one load_error event.
        NendAdNativeVideoLoader.failNextLoad = true;
        NativeAdWorker nend = NativeAdWorker.Companion.createWorker("6009");
        nend.init(details.stream().filter(detail -> detail.getAdNetworkKey().equals("6009")).findFirst().get(), getInfo);
        nend.setWorkerListener(nativeListener);
        heard.clear();
        nend.preload();
        waitWithClock(() -> !heard.isEmpty());
        assertEquals(List.of("load failed 6009"), heard);
        assertEquals(1, posted(server, "/events/load_error", 1).size());
    }

    @Test
    public void lightFiveLoadsShowsWithItsImpressionAndClickAndReportsAFailedLoad() throws Exception {
        GetInfo getInfo = fetchedGetInfo("light_app");
        // The light worker is created by the Five key, just as native workers are.
        LightAdWorker worker = LightAdWorker.Companion.createWorker("7009");
        worker.init(getInfo.getAdInfo().getAdInfoDetailArray().get(0), getInfo);
        worker.setWorkerListener(lightListener);
        worker.preload();
        waitWithClock(() -> !heard.isEmpty());
        assertEquals(List.of("loaded Movie"), heard);
        // No play call is made here: adding the view to the screen is enough for the impression to
        // be posted.
        View view = show(loadedInfo.getFiveParts().getFiveAdNative());
        waitWithClock(() -> impressions() == 1);
        // A click during playback is heard between start and finish, and finish posts one
        // video_finish event.
        view.performClick();
        waitWithClock(() -> heard.contains("finish"));
        assertEquals(List.of("loaded Movie", "start", "click", "finish"), heard);
        assertEquals(1, posted(server, "/events/video_finish", 1).size());

        heard.clear();
        // The switch fails the next Five load, so the new worker reports a load failure with its
        // key.
        FiveAdNative.failNextLoad = true;
        LightAdWorker failing = LightAdWorker.Companion.createWorker("7009");
        failing.init(getInfo.getAdInfo().getAdInfoDetailArray().get(0), getInfo);
        failing.setWorkerListener(lightListener);
        failing.preload();
        waitWithClock(() -> !heard.isEmpty());
        assertEquals(List.of("load failed 7009"), heard);
    }
}
