/*
 * Plays Mintegral, nend, Tapjoy, Vungle and Zucks in turn through AdfurikunMovieReward for
 * reward_networks_2. The failNextLoad switches make the networks ahead of each one fail, so each
 * network gets its turn to play. With all five failing, the load ends in NO_AD. A tap on the
 * Tapjoy ad leaves it on screen until it is closed.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.tapjoy.TJPlacement;
import com.vungle.warren.Vungle;

import net.nend.android.NendAdVideo;
import net.zucks.sdk.rewardedad.ZucksRewardedAd;

import org.junit.After;
import org.junit.Test;

import java.util.List;

/** Mintegral, nend, Tapjoy, Vungle and Zucks through AdfurikunMovieReward, in the ad info's order. */
public class RewardNetworks2Test extends RewardTestBase {
    /**
     * Network keys in the ad info's order. failFirst counts from the front of this list.
     */
    private static final List<String> KEYS = List.of("6120", "6009", "7006", "7007", "7008");

    @After
    public void noSwitches() {
        // The switches are static, so they are cleared after every test to keep them from failing
        // loads in later tests.
        failFirst(0);
    }

    /** The next load of the first count networks fails. */
    private static void failFirst(int count) {
        // For example, failFirst(2) fails only 6120 and 6009, so 7006 is the first network to
        // load. failFirst(0) clears every switch.
        MBRewardVideoHandler.failNextLoad = count > 0;
        NendAdVideo.failNextLoad = count > 1;
        TJPlacement.failNextLoad = count > 2;
        Vungle.failNextLoad = count > 3;
        ZucksRewardedAd.failNextLoad = count > 4;
    }

    @Test
    public void eachNetworkPlaysOnceTheOnesBeforeItFailAfterTheirRetries() throws Exception {
        // playEachNetwork calls failFirst with a larger count for each round, so each later
        // network gets to play.
        AdfurikunMovieReward reward = playEachNetwork("reward_networks_2", KEYS, RewardNetworks2Test::failFirst);
        failFirst(5);
        heard.clear();
        reward.load(60000);
        waitWithClock(() -> !heard.isEmpty());
        assertEquals(List.of("NO_AD"), heard);
    }

    @Test
    public void aTapOnATapjoyAdKeepsItOnScreenUntilClosed() throws Exception {
        // Only Mintegral and nend fail, so the ad that plays is Tapjoy's, 7006.
        failFirst(2);
        AdfurikunMovieReward reward = new AdfurikunMovieReward("reward_networks_2", activity);
        reward.setAdfurikunMovieRewardListener(listener);
        reward.load(60000);
        waitWithClock(() -> !heard.isEmpty());
        reward.play();
        shadowOf(Looper.getMainLooper()).idle();
        // The close callback comes only after closeShownAd, so the tap did not close the ad.
        findViews(activity.getWindow().getDecorView(), v -> v instanceof LinearLayout && v.hasOnClickListeners()).get(0).performClick();
        closeShownAd();
        assertEquals(List.of("prepared", "start 7006", "finish 7006", "close reward_networks_2 7006"), heard);
    }
}
