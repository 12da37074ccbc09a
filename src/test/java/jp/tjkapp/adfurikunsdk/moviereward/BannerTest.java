/*
 * Runs each banner detail of the fetched banner_app ad info through BannerWorker. loaded() creates
 * a worker for the detail's key, initialises it and preloads it. It then uses the clock-advancing
 * wait until the listener hears a result. The listener records the loaded ad info's class name
 * with its key, so tests check both the info type a worker builds and which network answered.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.zucks.view.AdBanner;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The seven banner networks driven as a library caller drives them: createWorker, init, preload, show, click. */
public class BannerTest extends RewardTestBase {
    private final BannerWorker.WorkerListener bannerListener = new BannerWorker.WorkerListener() {
        @Override
        public void onLoadSuccess(AdfurikunNativeAdInfo adInfo) {
            heard.add(adInfo.getClass().getSimpleName() + " " + adInfo.getAdNetworkKey());
        }

        @Override
        public void onLoadFail(AdNetworkError adNetworkError) {
            heard.add("failed " + adNetworkError.getAdNetworkKey());
        }

        @Override
        public void onClick() {
            heard.add("click");
        }

        @Override
        public void onFailed(AdfurikunMovieError error) {
            heard.add("play failed");
        }
    };

    private BannerWorker loaded(AdInfoDetail detail, GetInfo getInfo, boolean rectangle) throws Exception {
        BannerWorker worker = BannerWorker.Companion.createWorker(detail.getAdNetworkKey());
        worker.init(detail, getInfo, rectangle);
        worker.setWorkerListener(bannerListener);
        heard.clear();
        worker.preload();
        waitWithClock(() -> !heard.isEmpty());
        return worker;
    }

    @Test
    public void eachNetworksBannerLoadsShowsItsImpressionOnceAndHearsItsClick() throws Exception {
        GetInfo getInfo = fetchedGetInfo("banner_app");
        ViewGroup screen = activity.findViewById(android.R.id.content);
        List<AdInfoDetail> details = getInfo.getAdInfo().getAdInfoDetailArray();
        for (int i = 0; i < details.size(); i++) {
            String key = details.get(i).getAdNetworkKey();
            // Odd indexes load as rectangles and even ones as banners, so both shapes are covered;
            // the expected ad info class follows that choice.
            boolean rectangle = i % 2 == 1;
            BannerWorker worker = loaded(details.get(i), getInfo, rectangle);
            assertEquals(List.of((rectangle ? "AdfurikunRectangleAdInfo " : "AdfurikunBannerAdInfo ") + key), heard);

            View banner = worker.getNativeAdView();
            screen.addView(banner);
            worker.play();
            // Impressions are counted over all posts so far, so after detail i the server must
            // hold i + 1 impression events. The second play must not post another, or the next
            // wait would never see an exact match and the final size check would fail.
            int impressions = i + 1;
            waitWithClock(() -> server.posted.stream().filter(post -> post.path.equals("/events/video_impression")).count() == impressions);
            worker.play();
            findViews(banner, View::hasOnClickListeners).get(0).performClick();
            assertEquals(key + " click", key + " " + heard.get(heard.size() - 1));
            // For 7004, a fresh preload drops the prepared state at once, and it is prepared again
            // only after the clock has run.
            if (key.equals("7004")) {
                worker.preload();
                assertFalse(worker.isPrepared());
                waitWithClock(worker::isPrepared);
            }
            JSONObject impression = posted(server, "/events/video_impression", impressions).get(i);
            assertEquals(key, impression.getJSONObject("event").getString("adnetwork_key"));
        }
        assertEquals(details.size(), posted(server, "/events/video_impression", details.size()).size());
    }

    @Test
    public void unknownKeysFailedLoadsAndMissingParamsAreRefused() throws Exception {
        // An unknown key gives no worker, and the seventh detail's worker refuses an empty
        // parameter bundle.
        assertNull(BannerWorker.Companion.createWorker("9999"));
        GetInfo getInfo = fetchedGetInfo("banner_app");
        AdInfoDetail zucks = getInfo.getAdInfo().getAdInfoDetailArray().get(6);
        assertFalse(BannerWorker.Companion.createWorker(zucks.getAdNetworkKey()).isCheckParams(new Bundle()));
        // With the AdBanner switch on, the zucks load must report failure carrying key 7008.
        AdBanner.failNextLoad = true;
        loaded(zucks, getInfo, false);
        assertEquals(List.of("failed 7008"), heard);
    }
}
