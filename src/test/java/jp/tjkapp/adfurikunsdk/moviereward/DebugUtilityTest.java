/*
 * Checks that the debug utility's severe events wait for ad info. With no ad info fetched, nothing
 * is posted. The owed event is posted once ad info arrives, and a later call posts straight away,
 * giving two severe events in all.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class DebugUtilityTest extends EventTestBase {
    @Test
    public void forceSendEventNotifiesAtOnceWithAdInfoElseWhenItArrives() throws Exception {
        BaseMediatorCommon mediator = new BaseMediatorCommon();
        AdfurikunDebugUtility.forceSendEvent();
        // posted with count 0 returns at once, so the empty check looks at the state after this
        // sleep.
        Thread.sleep(300);
        assertTrue(posted(server, "/events/severe", 0).isEmpty());

        mediator.mGetInfo = fetchedGetInfo("sample_app");
        JSONObject owed = posted(server, "/events/severe", 1).get(0);
        assertEquals("force send event is on.", owed.getString("message"));

        AdfurikunDebugUtility.forceSendEvent();
        assertEquals(2, posted(server, "/events/severe", 2).size());
    }

    @Test
    public void networkInformationGoesToTheStoredSevereUrlAndNeedsNumbers() throws Exception {
        // Of the plugin values only the numeric string is kept, and 6017 with x is dropped. Once
        // ad info is fetched, the owed event must carry just 6019 as the number 12.
        AdfurikunDebugUtility.setAdNetworkInformationToPlugin("sample_app", new HashMap<>(Map.of("6019", "12", "6017", "x")));
        AdfurikunDebugUtility.setAdNetworkInformation("sample_app", new HashMap<>(Map.of("6019", 12)));
        Thread.sleep(300);
        assertTrue(posted(server, "/events/severe", 0).isEmpty());

        fetchedGetInfo("sample_app");
        JSONObject owed = posted(server, "/events/severe", 1).get(0);
        assertEquals("adnetwork information is set.", owed.getString("message"));
        assertEquals(12, owed.getJSONObject("adnetwork_information").getInt("6019"));
        assertEquals(1, owed.getJSONObject("adnetwork_information").length());

        // Once ad info exists, a plugin call posts a second severe event at once, with 7 parsed as
        // a number.
        AdfurikunDebugUtility.setAdNetworkInformationToPlugin("sample_app", new HashMap<>(Map.of("6017", "7")));
        JSONObject now = posted(server, "/events/severe", 2).get(1);
        assertEquals(7, now.getJSONObject("adnetwork_information").getInt("6017"));
    }
}
