/*
 * Checks three orderings of ad network details: a waterfall sort by the current region's weight
 * with start time breaking ties, a hybrid sort that shuffles only details of equal weight, and a
 * weighted random draw. The region is a static option, so noRegion clears it after each test.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WeightOrderTest {
    private static AdInfoDetail detail(String key, int ja, int en, long start) throws Exception {
        return new AdInfoDetail(new JSONObject().put("adnetwork_key", key).put("start_impression_time", start)
                .put("weight", new JSONObject().put("ja", ja).put("en", en)));
    }

    private static List<String> keys(List<AdInfoDetail> details) {
        List<String> keys = new ArrayList<>();
        for (AdInfoDetail detail : details) {
            keys.add(detail.getAdNetworkKey());
        }
        return keys;
    }

    @After
    public void noRegion() {
        AdfurikunMovieOptions.region = null;
    }

    @Test
    public void waterfallSortsByTheCountrysWeightThenByStartTime() throws Exception {
        ArrayList<AdInfoDetail> details = new ArrayList<>(List.of(
                detail("a", 10, 50, 0), detail("b", 30, 10, 0), detail("c", 20, 20, 200), detail("d", 20, 20, 100)));
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.JAPAN;
        // Japan reads ja weights: b at 30, then d and c tie at 20 and d's start of 100 beats c's
        // 200, then a at 10.
        assertEquals(List.of("b", "d", "c", "a"), keys(Util.convertSameAdNetworkWeight(details)));
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.FOREIGN;
        // Foreign reads en weights from the same list: a at 50 first, b at 10 last.
        assertEquals(List.of("a", "d", "c", "b"), keys(Util.convertSameAdNetworkWeight(details)));
    }

    @Test
    public void hybridOrdersByWeightAndShufflesOnlyWithinAWeight() throws Exception {
        AdfurikunMovieOptions.region = AdfurikunSdk.Region.JAPAN;
        AdInfo info = new AdInfo(new JSONObject().put("delivery_weight_mode", "HYBRID"));
        // Only ja weights are set: top 9, mid1 and mid2 tie at 5, low 1.
        info.getAdInfoDetailArray().addAll(List.of(detail("low", 1, 0, 0), detail("mid1", 5, 0, 0),
                detail("top", 9, 0, 0), detail("mid2", 5, 0, 0)));
        boolean[] seen = new boolean[2];
        for (int i = 0; i < 50; i++) {
            info.sortOnHybrid();
            List<String> order = keys(info.getAdInfoDetailArray());
            assertEquals("top", order.get(0));
            assertEquals("low", order.get(3));
            // Records which tied detail came second; if each order is equally likely, missing one
            // in all 50 runs has odds of 2 in 2^50.
            seen[order.get(1).equals("mid1") ? 0 : 1] = true;
        }
        assertEquals(true, seen[0] && seen[1]);
    }

    @Test
    public void randomDrawsFollowTheWeightsAndNeverDrawWeightZero() {
        int firstA = 0;
        for (int seed = 0; seed < 400; seed++) {
            RandomWeightSelector selector = new RandomWeightSelector(new Random(seed));
            selector.add("a", 3, "A");
            selector.add("b", 1, "B");
            selector.add("zero", 0, "Z");
            String first = (String) selector.nextEntity().getUserdata();
            String second = (String) selector.nextEntity().getUserdata();
            // Draws come without replacement, so after one of a or b the next must be the other.
            assertEquals(first.equals("A") ? "B" : "A", second);
            // The weight-zero entry is never drawn, so the third draw finds nothing left.
            assertNull(selector.nextEntity());
            firstA += first.equals("A") ? 1 : 0;
        }
        // a holds 3 of the 4 weight units, so about 300 of 400 seeds draw it first; fixed seeds
        // make the count repeatable.
        assertEquals(300, firstA, 40);
    }
}
