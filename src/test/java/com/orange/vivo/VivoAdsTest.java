/*
 * Tests the vivo ad implementation behind ViooAdManager. It covers init loading each configured
 * ad, the reward and interstitial flows, banner placement by location, readiness by position type,
 * and the interstitials that open at launch, on the timer and on return from the background. The
 * startGame, listener, events, shownAds and closeAd helpers come from VivoTestBase, and events is
 * checked against what listener received.
 */
package com.orange.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.core.BannerLocation;
import com.orange.core.R;
import com.orange.core.ViooAdManager;
import com.orange.core.ViooAdState;
import com.orange.core.ViooAdType;
import com.orange.core.ViooChannel;
import com.orange.core.base.ViooBaseAd;
import com.orange.core.net.ViooNetWorking;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;

import com.vivo.mobilead.unified.base.StandInAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class VivoAdsTest extends VivoTestBase {
    /**
     * This caches config under the local_data key and inits the ad manager on a new activity. It
     * returns the init result, then each ad's type and state in mAdList order.
     */
    private List<String> initWith(String config) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViooTool.mActivity = activity;
        ViooParams.getPlatform(activity);
        activity.getSharedPreferences("local_data", Context.MODE_PRIVATE).edit().putString("PT1NFUlZFUkRBVEE", config).commit();
        List<String> result = new ArrayList<>();
        // The callback also checks that mIsInitSuccess already matches what it reports.
        ViooAdManager.getInstance().init(activity, isSuccess -> {
            result.add("init " + isSuccess);
            assertEquals(isSuccess, ViooAdManager.getInstance().mIsInitSuccess);
        });
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        for (ViooBaseAd ad : ViooAdManager.getInstance().mBaseAdManager.mAdList) {
            result.add(ad.type + " " + ad.adState);
        }
        return result;
    }

    @Test
    public void initLoadsEveryConfiguredAdOnlyWithAValidMediaIdAndNoInterstitialsInAudit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject config = new JSONObject(ViooNetWorking.getLocalAdConfig(activity, "vivoAdConfig.json"));
        // With the asset config, init reports true and every ad reaches LOAD_SUCCESS.
        assertEquals(List.of("init true", "REWARD LOAD_SUCCESS", "IMAGE_INTERS LOAD_SUCCESS", "VIDEO_INTERS LOAD_SUCCESS",
                "NATIVE_INTERS LOAD_SUCCESS", "BANNER LOAD_SUCCESS"), initWith(config.toString()));

        // Clearing the singleton makes the next init run from the start.
        setStatic(ViooAdManager.class, "mSingleton", null);
        assertEquals(List.of("init false", "REWARD null", "IMAGE_INTERS null", "VIDEO_INTERS null", "NATIVE_INTERS null", "BANNER null"),
                initWith(config.put("mediaId", "1234").toString()));

        setStatic(ViooAdManager.class, "mSingleton", null);
        assertEquals(List.of("init true", "REWARD LOAD_SUCCESS", "BANNER LOAD_SUCCESS"),
                initWith(config.put("mediaId", "a1b2c3d4e5media").put("isAudit", true).toString()));
    }

    @Test
    public void rewardShowsPausesMusicAndReportsTheCloseAndTheReward() throws Exception {
        Activity game = startGame(false);
        ViooTool.playBgm();
        ViooAdManager.getInstance().openAd("reward", listener);
        // Showing the reward pauses background music.
        assertEquals(List.of("vivo reward video"), shownAds(game));
        assertFalse(ViooTool.isBgmPlaying());

        closeAd(game);
        // Closing reports an event and then close true, and the music resumes.
        assertEquals(List.of("event", "close true"), events);
        assertTrue(ViooTool.isBgmPlaying());
        ViooBaseAd reward = ViooAdManager.getInstance().mBaseAdManager.mAdList.get(0);
        assertTrue(reward.isGiveReward);

        // A null listener still shows the ad, pauses the music and resumes it on close.
        ViooAdManager.getInstance().openAd("reward", null);
        assertFalse(ViooTool.isBgmPlaying());
        closeAd(game);
        assertTrue(ViooTool.isBgmPlaying());
        events.clear();
        ViooAdManager.getInstance().openAd("reward", listener);
        // The flag is set after opening, so the reload that follows this close fails. The next
        // open finds no ad, reports close false and shows nothing.
        StandInAd.failNextLoad = true;
        closeAd(game);
        events.clear();
        ViooAdManager.getInstance().openAd("reward", listener);
        assertEquals(List.of("event", "close false"), events);
        assertTrue(shownAds(game).isEmpty());
    }

    @Test
    public void interstitialOpensOneAdAndRefusesAnotherWhileShownOrTooSoon() throws Exception {
        Activity game = startGame(false);
        ViooAdManager manager = ViooAdManager.getInstance();
        manager.openAd("interstitial", listener);
        List<String> shown = shownAds(game);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).endsWith("interstitial"));

        // Clearing the stored open time lifts the interval limit, so the refusals below come only
        // from the ad already shown.
        game.getSharedPreferences("open_interstitlal_time", Context.MODE_PRIVATE).edit().clear().commit();
        manager.openAd("exit", listener);
        manager.openAd("exit", null);
        assertEquals(shown, shownAds(game));
        // The event comes from the shown interstitial, and close false from the refused exit call
        // with a listener. The call with a null listener adds nothing.
        assertEquals(List.of("event", "close false"), events);

        closeAd(game);
        // Closing the first interstitial reports close false.
        assertEquals(List.of("event", "close false", "close false"), events);
        manager.openAd("interstitial", listener);
        assertEquals(1, shownAds(game).size());
        closeAd(game);
        events.clear();
        // The open time stored just before is not cleared this time. This open comes too soon and
        // reports close false, and the null-listener call adds nothing.
        manager.openAd("interstitial", listener);
        manager.openAd("interstitial", null);
        assertTrue(shownAds(game).isEmpty());
        assertEquals(List.of("close false"), events);
    }

    @Test
    public void bannerShowsInTheContainerOfItsLocationUntilClosed() throws Exception {
        Activity game = startGame(false);
        ViooAdManager manager = ViooAdManager.getInstance();
        manager.openAd("banner", listener);
        assertEquals(List.of("vivo banner"), shownAds(game));
        // Opening the banner position places it in the bottom container.
        ViewGroup bottom = game.findViewById(R.id.banner_containerBottom);
        assertEquals(1, bottom.getChildCount());

        // Moving to another location moves the one banner and leaves the bottom container empty.
        manager.showBanner(BannerLocation.Lacdscape_right_top);
        assertEquals(List.of("vivo banner"), shownAds(game));
        assertEquals(1, ((ViewGroup) game.findViewById(R.id.banner_containerTopRight)).getChildCount());
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.banner_containerBottom)).getChildCount());

        // Closing by the banner_bottom position removes the banner and the top-right container
        // with it.
        manager.closeAd("banner_bottom");
        assertTrue(shownAds(game).isEmpty());
        assertEquals(null, game.findViewById(R.id.banner_containerTopRight));

        // showBanner is called from a thread other than the main one, and the banner still shows.
        Thread timerThread = new Thread(() -> manager.showBanner(BannerLocation.Top));
        timerThread.start();
        timerThread.join();
        assertEquals(List.of("vivo banner"), shownAds(game));
        manager.closeAd("banner");

        // Index 4 is the banner, following the load order of init.
        ViooBaseAd banner = manager.mBaseAdManager.mAdList.get(4);
        banner.mAdContainer = new FrameLayout(game);
        game.addContentView(banner.mAdContainer, new ViewGroup.LayoutParams(-1, -1));
        banner.openAd(listener);
        closeAd(game);
        // A banner opened in a container set up by hand reports only close false on close.
        assertEquals(List.of("close false"), events);
    }

    @Test
    public void readinessFollowsThePositionTypeAndOnlyUsedPositionsOpen() throws Exception {
        Activity game = startGame(false);
        ViooAdManager manager = ViooAdManager.getInstance();
        assertTrue(manager.isAdReady("reward"));
        assertTrue(manager.isAdReady("interstitial"));
        assertFalse(manager.isAdReady("nowhere"));
        // Reward readiness follows only the reward ad's state, while the interstitial position
        // stays ready through the other ads.
        manager.mBaseAdManager.mAdList.get(0).adState = null;
        assertFalse(manager.isAdReady("reward"));
        assertTrue(manager.isAdReady("interstitial"));
        manager.mBaseAdManager.mAdList.get(0).adState = ViooAdState.LOAD_SUCCESS;

        // "unused" is a position not in use and "nowhere" is not configured. Neither shows
        // anything or reports to the listener.
        manager.openAd("unused", listener);
        manager.openAd("nowhere", listener);
        assertTrue(shownAds(game).isEmpty());
        assertTrue(events.isEmpty());

        // Only the native interstitial stays loaded, and the interstitial position then opens it.
        for (ViooBaseAd ad : manager.mBaseAdManager.mAdList) {
            if (ad.type != ViooAdType.NATIVE_INTERS) {
                ad.adState = null;
            }
        }
        manager.openAd("interstitial", listener);
        assertEquals(List.of("vivo native interstitial"), shownAds(game));
        manager.closeAd("interstitial");
        assertTrue(shownAds(game).isEmpty());
        assertEquals(List.of("event", "close false"), events);
    }

    @Test
    public void launchAutomaticAndAwakenInterstitialsOpenByThemselves() throws Exception {
        Activity game = startGame(true);
        // The launch interstitial opens by itself, and open_launch_interstitial is then cleared.
        waitFor(() -> shownAds(game).size() == 1);
        assertFalse(ViooParams.open_launch_interstitial);
        closeAd(game);

        ViooAdManager manager = ViooAdManager.getInstance();
        game.getSharedPreferences("open_interstitlal_time", Context.MODE_PRIVATE).edit().clear().commit();
        waitFor(() -> manager.isAdReady("autoInterstitial"));
        // Setting the counter one short of the auto interval lets the next timer tick open the
        // automatic interstitial, for example 59 with an interval of 60.
        setField(manager, "mTimerCounter", ViooParams.auto_open_interstitial_interval - 1);
        waitFor(() -> shownAds(game).size() == 1);
        closeAd(game);

        game.getSharedPreferences("open_interstitlal_time", Context.MODE_PRIVATE).edit().clear().commit();
        waitFor(() -> manager.isAdReady("awaken"));
        setForeground(false);
        ViooChannel.getInstance().onStop(game);
        // This overwrites the time that onStop just stored with one
        // over_background_time_interstitial + 1 seconds in the past. With 15, that is 16 s ago, so
        // onStart opens the awaken interstitial.
        game.getSharedPreferences("appEnterBackgroundTime", Context.MODE_PRIVATE).edit()
                .putLong("appEnterBackgroundTime", System.currentTimeMillis() / 1000 - ViooParams.over_background_time_interstitial - 1).commit();
        ViooChannel.getInstance().onStart(game);
        assertEquals(1, shownAds(game).size());
    }
}
