package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class EventsTest extends EventTestBase {
    @Test
    public void workerEventsReachTheirUrlsAsJsonAndWaitWhileTheServerIsDown() throws Exception {
        GetInfo getInfo = fetchedGetInfo("sample_app");
        AdfurikunEventTracker.INSTANCE.sendAdLookup("6019", getInfo);
        AdfurikunEventTracker.INSTANCE.sendAdReady("6019", 0, 2, getInfo);
        AdfurikunEventTracker.INSTANCE.sendVideoImpression("6019", Map.of("user", "u1"), getInfo);

        JSONObject lookup = posted(server, "/events/ad_lookup", 1).get(0);
        assertEquals("sample_app", lookup.getString("app_id"));
        assertEquals("session-1", lookup.getString("session_id"));
        assertEquals("ad_lookup", lookup.getJSONObject("event").getString("type"));
        assertEquals("6019", lookup.getJSONObject("event").getString("adnetwork_key"));
        assertEquals(2, posted(server, "/events/ad_ready", 1).get(0).getJSONObject("event").getJSONObject("ext").getInt("load_time"));
        assertEquals("u1", posted(server, "/events/video_impression", 1).get(0)
                .getJSONObject("event").getJSONObject("ext").getJSONObject("custom_params").getString("user"));

        int port = server.port();
        server.stop();
        AdfurikunEventTracker.INSTANCE.sendVideoClose("6019", null, getInfo, "action-1");
        Thread.sleep(500);
        server = new StubServer(new File("stubs/stubserver/data"), port);
        List<JSONObject> close = posted(server, "/events/video_close", 1);
        assertEquals(1, close.size());
        assertEquals("action-1", close.get(0).getString("ad_action_id"));
    }
}
