package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;

import com.adcolony.sdk.AdColony;
import com.amoad.AMoAdInterstitialVideo;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.ironsource.mediationsdk.IronSource;
import com.vungle.warren.Vungle;

import jp.obvanex.sdk.android.MaioAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

/** AdColony, AMoAd, Fyber, IronSource and Maio through AdfurikunMovieReward, in the ad info's order. */
public class RewardNetworksTest extends RewardTestBase {
    /**
     * The ad info's network order for "reward_networks"; the i-th key is played with the i keys
     * before it set to fail.
     */
    private static final List<String> KEYS = List.of("7001", "7002", "7003", "7004", "7005");

    @After
    public void noSwitches() {
        // Clears switches a test left unused, so a later test's first load doesn't fail. maio is
        // reset apart because failFirst never sets it.
        failFirst(0);
        MaioAds.failNextLoad = false;
    }

    /** The next load of the first count networks fails. */
    private static void failFirst(int count) {
        // Each switch clears itself on the network's next load. For example, failFirst(2) fails
        // AdColony and AMoAd once each. maio is never set here: it is last, so no network comes
        // after it.
        AdColony.failNextLoad = count > 0;
        AMoAdInterstitialVideo.failNextLoad = count > 1;
        InneractiveAdSpot.failNextLoad = count > 2;
        IronSource.failNextLoad = count > 3;
    }

    @Test
    public void eachNetworkPlaysOnceTheOnesBeforeItFail() throws Exception {
        playEachNetwork("reward_networks", KEYS, RewardNetworksTest::failFirst);
        // Each network is reported ready and filled before its impression, IronSource and maio too,
        // which are found prepared only when asked at their network timeout.
        assertReadyFilledOnceBeforeImpression(KEYS);
        // Each network failed once for each network after it: 1 + 2 + 3 + 4 load errors.
        assertEquals(10, posted(server, "/events/load_error", 10).size());
    }

    /**
     * Vungle and maio alone report their load as their network timeout finds them ready (maio's retry,
     * and an ad Vungle cached before it started): one ready/fill pair all the same.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aNetworkReadyAtItsTimeoutIsReportedReadyAndFilledOnce() throws Exception {
        ((Set<String>) getStatic(Vungle.class, "loaded")).add("sample-vungle-placement");
        for (String[] app : new String[][] {{"reward_vungle", "7007"}, {"reward_maio", "7005"}}) {
            // Drops the first app's events, so the second check sees only its own.
            server.posted.clear();
            // Each app has one network, so nothing is set to fail.
            playEachNetwork(app[0], List.of(app[1]), count -> { });
            assertReadyFilledOnceBeforeImpression(List.of(app[1]));
        }
    }

    /** Each network is posted ready, filled, then its impression, and nothing more. */
    private void assertReadyFilledOnceBeforeImpression(List<String> keys) throws Exception {
        // Keys run in play order; ad_fill is expected with an empty key.
        List<String> expected = new ArrayList<>();
        for (String key : keys) {
            expected.addAll(List.of(key + " ad_ready", " ad_fill", key + " video_impression"));
        }
        List<String> readyFillImpression = new ArrayList<>();
        for (StubServer.Posted post : server.posted) {
            if (post.path.matches("/events/(ad_ready|ad_fill|video_impression)")) {
                // substring(8) cuts "/events/" (8 characters), leaving "ad_ready" and the like;
                // optString gives "" when the event has no adnetwork_key.
                readyFillImpression.add(new JSONObject(post.body).getJSONObject("event").optString("adnetwork_key") + " " + post.path.substring(8));
            }
        }
        assertEquals(expected, readyFillImpression);
    }

    @Test
    public void everyNetworkFailingEndsInNoAd() throws Exception {
        failFirst(4);
        // failFirst stops at four, so maio, the fifth, is set here to make every network fail.
        MaioAds.failNextLoad = true;
        AdfurikunMovieReward reward = new AdfurikunMovieReward("reward_networks", activity);
        reward.setAdfurikunMovieRewardListener(listener);
        reward.load(60000);
        // Waits for the first callback; NO_AD must be the only one.
        waitWithClock(() -> !heard.isEmpty());
        assertEquals(List.of("NO_AD"), heard);
    }
}
