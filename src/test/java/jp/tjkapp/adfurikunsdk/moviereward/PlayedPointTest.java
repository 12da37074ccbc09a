/*
 * AdfurikunPlayedPoint records an ad's playback timeline as a JSON event body kept in the file
 * preferences under adf_played_point_cache. The timeline runs start time, played time, background
 * and foreground. sendPlayedPoint posts that body once as a played_point info event and empties
 * the cache, and a second send posts nothing. Setup records nothing, and no event is posted, when
 * the ad info's info event is marked invalid or is missing.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PlayedPointTest extends EventTestBase {
    private static String cache() {
        // Returns "" when nothing is recorded.
        return GlossomAdsPreferencesUtil.getString(AdfurikunSdk.INSTANCE.getFilePreferences(), "adf_played_point_cache", "");
    }

    private static List<String> recordedKeys() throws Exception {
        // event_body is stored as a JSON string inside the cached JSON, so it is parsed twice
        // before the information keys are read in order.
        JSONArray information = new JSONObject(new JSONObject(cache()).getString("event_body"))
                .getJSONObject("event").getJSONObject("ext").getJSONArray("information");
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < information.length(); i++) {
            keys.add(information.getJSONObject(i).getString("key"));
        }
        return keys;
    }

    @Test
    public void playbackIsRecordedInTheCacheThenPostedOnceWithItsForegroundTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdfurikunSdk.setActivity(activity);
        BaseMediatorCommon mediator = new BaseMediatorCommon();
        mediator.mGetInfo = fetchedGetInfo("sample_app");
        // Setup records only the start time.
        AdfurikunPlayedPoint.INSTANCE.setupPlayedPointInfo("sample_app", "6019", mediator);
        assertEquals(List.of("start_time"), recordedKeys());

        // Each 1300 ms sleep is longer than sample_app's 1000 ms played-point interval.
        Thread.sleep(1300);
        // Of the two background calls, only one adds entries: the final list holds a single
        // played_time and a single background.
        AdfurikunPlayedPoint.INSTANCE.setBackground("another.Activity");
        AdfurikunPlayedPoint.INSTANCE.setBackground(activity.getClass().getName());
        Thread.sleep(1300);
        AdfurikunPlayedPoint.INSTANCE.setForeground(activity.getClass().getName());
        assertEquals(List.of("start_time", "played_time", "background", "foreground"), recordedKeys());

        // The second send finds nothing left to post.
        AdfurikunPlayedPoint.INSTANCE.sendPlayedPoint(true);
        AdfurikunPlayedPoint.INSTANCE.sendPlayedPoint(true);
        assertEquals("", cache());
        List<JSONObject> sent = posted(server, "/events/info", 1);
        // The pause gives a duplicate post time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, posted(server, "/events/info", 0).size());
        JSONObject ext = sent.get(0).getJSONObject("event").getJSONObject("ext");
        assertEquals("played_point", ext.getString("information_type"));
        JSONArray information = ext.getJSONArray("information");
        assertEquals("foreground", information.getJSONObject(information.length() - 1).getString("key"));
        assertEquals("sample_app", sent.get(0).getString("app_id"));
    }

    @Test
    public void nothingIsRecordedWithoutAValidInfoEvent() throws Exception {
        GetInfo getInfo = fetchedGetInfo("sample_app");
        JSONObject json = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/stubserver/data/adinfo/sample_app.json"))));
        // With is_valid set to 0 on the info event, setup records nothing.
        json.getJSONObject("events").getJSONObject("info").put("is_valid", 0);
        getInfo.setAdInfo(new AdInfo(json));
        BaseMediatorCommon mediator = new BaseMediatorCommon();
        mediator.mGetInfo = getInfo;
        AdfurikunPlayedPoint.INSTANCE.setupPlayedPointInfo("sample_app", "6019", mediator);
        assertEquals("", cache());

        // With the info event removed altogether, setup again records nothing and posts nothing.
        json.getJSONObject("events").remove("info");
        getInfo.setAdInfo(new AdInfo(json));
        AdfurikunPlayedPoint.INSTANCE.setupPlayedPointInfo("sample_app", "6019", mediator);
        assertEquals("", cache());
        assertTrue(server.posted.isEmpty());
    }
}
