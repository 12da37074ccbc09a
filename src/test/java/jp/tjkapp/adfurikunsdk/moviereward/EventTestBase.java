/*
 * Base for tests that need the library running against StubServer. Before each test it inits the
 * SDK on the test application and points the ad info URL at the server. It also resets the shared
 * static state, so events from one test cannot leak into the next: queue instances, the sender's
 * flag and latest mediator, the played point, and the debug flags and map. Its helpers fetch ad
 * info and block on the answer, collect posted event bodies and tap an ad's Close button.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.orange.AppTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The library on a new app, pointed at the stub server, with an empty event queue. */
public abstract class EventTestBase extends AppTestBase {
    @Before
    public void startLibrary() throws Exception {
        AdfurikunSdk.init(RuntimeEnvironment.getApplication());
        GetInfo.setBaseUrl(server.url());
        setStatic(GlossomAdsFileBasedQueue.class, "instances", null);
        setField(AdfurikunEventSender.INSTANCE, "sending", false);
        AdfurikunEventSender.mLatestMediator = null;
        AdfurikunPlayedPoint.INSTANCE.resetPlayedPoint();
        AdfurikunDebugUtility.INSTANCE.setForceSendEvent$game(false);
        AdfurikunDebugUtility.INSTANCE.setForceSendEventSevere$game(false);
        AdfurikunDebugUtility.INSTANCE.setAdNetworkInformationSevere$game(false);
        AdfurikunDebugUtility.INSTANCE.getAdNetworkInfoMap$game().clear();
    }

    /** Fetches; answers the ad info, or the failure code. */
    protected static Object fetch(GetInfo getInfo) throws Exception {
        // The capacity-one queue turns the listener callback into a blocking answer; poll gives
        // null after ten seconds if neither callback fires.
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        getInfo.setGetInfoListener(new GetInfo.GetInfoListener() {
            @Override
            public void updateSuccess(AdInfo adInfo) {
                answer.add(adInfo);
            }

            @Override
            public void updateFail(int code, String message, Exception exception) {
                answer.add(code);
            }
        });
        getInfo.forceUpdate();
        return answer.poll(10, TimeUnit.SECONDS);
    }

    protected static GetInfo fetchedGetInfo(String appId) throws Exception {
        GetInfo getInfo = new GetInfo(appId, "agent", 27, "session-1");
        // A failure code or a timed-out null both fail the test here.
        if (!(fetch(getInfo) instanceof AdInfo)) {
            fail("no ad info");
        }
        return getInfo;
    }

    /** The bodies posted to the path so far, waiting (and running retries) until there are count. */
    protected static List<JSONObject> posted(StubServer server, String path, int count) throws Exception {
        // Ten-second deadline; on timeout it returns what has been posted so far, which may be
        // fewer than count, and leaves the caller's assertion to fail.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            List<JSONObject> bodies = new ArrayList<>();
            for (StubServer.Posted post : server.posted) {
                if (post.path.equals(path)) {
                    bodies.add(new JSONObject(post.body));
                }
            }
            if (bodies.size() >= count || System.currentTimeMillis() > end) {
                return bodies;
            }
            // Advancing the main looper by 100 ms between checks lets delayed sends and retries
            // queued there run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Taps the Close button of the ad on screen. */
    protected static void close(Activity shown) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> close = findViews(shown.getWindow().getDecorView(),
                v -> v instanceof Button && "Close".contentEquals(((Button) v).getText()));
        close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
