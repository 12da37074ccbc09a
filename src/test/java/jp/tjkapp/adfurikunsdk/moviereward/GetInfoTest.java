/*
 * Checks that GetInfo fetches an app's ad info from the test server and parses it into an AdInfo
 * with its network details, config and event URLs. It also checks that the fetch caches the ad
 * info, so a later GetInfo for the same app reads it through getAdInfoCache without calling fetch.
 * An unknown app or a stopped server makes fetch return an Integer instead of an AdInfo, and no
 * cache is written.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class GetInfoTest extends EventTestBase {
    @Test
    public void adInfoIsFetchedParsedAndCachedForTheApp() throws Exception {
        // Before any fetch, the app has no cached ad info.
        assertNull(new GetInfo("sample_app", null, 27, "s").getAdInfoCache());
        GetInfo getInfo = new GetInfo("sample_app", "agent", 27, "session");
        // fetch returns an Object: the parsed AdInfo on success, or an Integer status when the
        // request fails.
        AdInfo info = (AdInfo) fetch(getInfo);
        assertEquals(info, getInfo.getAdInfo());

        assertEquals(DeliveryWeightMode.WATERFALL, info.getDeliveryWeightMode());
        List<AdInfoDetail> details = info.getAdInfoDetailArray();
        assertEquals(3, details.size());
        // Details keep the order of the ad info, so index 1 is the second network listed.
        assertEquals("6017", details.get(1).getAdNetworkKey());
        // Weight is a map keyed by language or country code, such as "en".
        assertEquals(Integer.valueOf(40), details.get(1).getWeight().get("en"));
        assertEquals(100L, details.get(2).getStartImpressionTime());
        // convertParamToBundle turns the detail's parameters into a Bundle, so a network's slot id
        // is read back by its key.
        assertEquals("sample-pangle-slot", details.get(1).convertParamToBundle().getString("ad_slot_id"));
        assertEquals(Integer.valueOf(5), info.getAdInfoConfig().adnwTimeout);
        assertEquals(Integer.valueOf(3), info.getAdInfoConfig().getInhouseAdMaxCacheCount());
        assertEquals(1000L, info.getPlayedPointInterval());
        AdInfoEvent infoEvent = info.getAdInfoEventMap().get(AdInfoEvent.EventType.INFO.getKey());
        // Event URLs point at the test server, so events posted by the SDK can be checked there.
        assertEquals(server.url() + "events/info", infoEvent.getUrl());
        assertEquals(1, infoEvent.isValid());
        // The fetch also stores the app's severe-event URL, which FileUtil reads back by app id.
        assertEquals(server.url() + "events/severe", FileUtil.getSevereEventUrl("sample_app"));

        // A new GetInfo with another session and no agent reads the cache written by the first
        // fetch.
        AdInfo cached = new GetInfo("sample_app", null, 27, "other").getAdInfoCache();
        assertNotNull(cached);
        assertEquals("6120", cached.getAdInfoDetailArray().get(2).getAdNetworkKey());
    }

    @Test
    public void unknownAppOrStoppedServerFails() throws Exception {
        // An app the server does not know yields its HTTP status, 404, rather than an AdInfo.
        assertEquals(404, fetch(new GetInfo("no_such_app", null, 27, "s")));
        server.stop();
        // With the server stopped, fetch still returns an Integer and does not throw.
        assertTrue(fetch(new GetInfo("sample_app", null, 27, "s")) instanceof Integer);
        // Neither failure leaves a cache behind for the app.
        assertNull(new GetInfo("sample_app", null, 27, "s").getAdInfoCache());
    }
}
