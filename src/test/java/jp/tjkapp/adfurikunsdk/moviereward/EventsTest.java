package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.StubServer;

/**
 * Each test gets a fresh stub server, which the tests stop and restart at the same port.
 */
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

        // The port is kept so the restarted server answers at the URLs the fetched ad info already
        // holds.
        int port = server.port();
        server.stop();
        AdfurikunEventTracker.INSTANCE.sendVideoClose("6019", null, getInfo, "action-1");
        // The close event is sent and retried while nothing is listening, yet it must still arrive
        // exactly once after the restart.
        Thread.sleep(500);
        server = new StubServer(new File("stubs/stubserver/data"), port);
        List<JSONObject> close = posted(server, "/events/video_close", 1);
        assertEquals(1, close.size());
        assertEquals("action-1", close.get(0).getString("ad_action_id"));

        // Events that arrive while others are being sent: each is posted once, in order.
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            sent.add("{\"n\":" + i + "}");
            AdfurikunEventSender.INSTANCE.send(server.url() + "events/burst", sent.get(i), 0, 1);
            // Idling after each send runs what the sender posted to the main looper, so each new
            // event arrives while earlier ones may still be in flight.
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<JSONObject> burst = posted(server, "/events/burst", 1000);
        // Comparing whole lists checks order and that no body was lost or posted twice.
        assertEquals(sent, burst.stream().map(JSONObject::toString).collect(Collectors.toList()));
    }

    @Test
    public void queuedEventsOutliveTheProcessRefusedOnesAreDroppedAndForcedSendingPostsOffTypes() throws Exception {
        GetInfo getInfo = fetchedGetInfo("sample_app");
        int port = server.port();
        server.stop();
        AdfurikunEventTracker.INSTANCE.sendAdLookup("k1", getInfo);
        AdfurikunEventTracker.INSTANCE.sendAdLookup("k2", getInfo);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);

        // A new process: a fresh queue and sender over the same files, the server up again.
        setStatic(GlossomAdsFileBasedQueue.class, "instances", null);
        // Without this reset the new sender would take itself to be mid-send and post nothing.
        setField(AdfurikunEventSender.INSTANCE, "sending", false);
        server = new StubServer(new File("stubs/stubserver/data"), port);
        AdfurikunEventTracker.INSTANCE.sendVideoError("k3", new EventErrorInfo("play", 1, "refused"), getInfo, null);
        AdfurikunEventTracker.INSTANCE.sendAdLookup("k4", getInfo);
        AdfurikunEventTracker.INSTANCE.sendAdFill(getInfo);
        // Three lookups: k1 and k2 from the files, then k4.
        List<JSONObject> lookups = posted(server, "/events/ad_lookup", 3);
        assertEquals(1, posted(server, "/gone/video_error", 1).size());
        // This gives a retry of the refused error, or an ad_fill post, time to show up before the
        // count below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("k1", "k2", "k4"), lookups.stream()
                .map(event -> event.optJSONObject("event").optString("adnetwork_key")).collect(Collectors.toList()));
        // Four posts: the three lookups and the refused error once. ad_fill was not sent.
        assertEquals(4, server.posted.size());

        // Forced sending makes the ad_fill event, skipped above, get posted.
        AdfurikunDebugUtility.forceSendEvent();
        AdfurikunEventTracker.INSTANCE.sendAdFill(getInfo);
        assertEquals(1, posted(server, "/events/ad_fill", 1).size());
    }
}
