/*
 * Exercises the AdMob banner, full-screen and native helpers, in both high and lower variants, the
 * way a caller would: build, set a listener, load, show, then tap or close. Each listener writes
 * one short word per callback into the shared heard list. heardAfter clears that list, runs an
 * action and waits for a word, so each assertion sees that action's callbacks. The failNextLoad
 * switches make the next load fail, and noSwitches clears them after every test so one left on
 * cannot fail a later test.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInBannerView;

/** The AdMob helpers, new and old API, driven as a caller drives them. */
public class AdMobTest extends RewardTestBase {
    /**
     * Listener for the high full-screen helpers; prepare failures record their code so the failing
     * loads can be checked by number.
     */
    private final AdMobHighFullScreenListener high = new AdMobHighFullScreenListener() {
        public void onPrepareSuccess() { heard.add("prepared"); }
        public void onPrepareFailure(int code, String message) { heard.add("prepare failed " + code); }
        public void onStartPlaying() { heard.add("start"); }
        public void onFinishPlaying() { heard.add("finish"); }
        public void onAdClose() { heard.add("close"); }
        public void onFailedPlaying(int code, String message) { heard.add("failed"); }
    };

    /**
     * The lower listener has an extra click callback, and its failures carry only an error code
     * with no message.
     */
    private final AdMobLowerFullScreenListener lower = new AdMobLowerFullScreenListener() {
        public void onPrepareSuccess() { heard.add("prepared"); }
        public void onPrepareFailure(int errorCode) { heard.add("prepare failed " + errorCode); }
        public void onStartPlaying() { heard.add("start"); }
        public void onFinishPlaying() { heard.add("finish"); }
        public void onAdClose() { heard.add("close"); }
        public void onFailedPlaying(int errorCode) { heard.add("failed"); }
        public void onAdClicked() { heard.add("click"); }
    };

    @After
    public void noSwitches() {
        StandInBannerView.failNextLoad = false;
        InterstitialAd.failNextLoad = false;
        com.google.android.gms.ads.InterstitialAd.failNextLoad = false;
        RewardedAd.failNextLoad = false;
        AdLoader.failNextLoad = false;
    }

    /**
     * Returns a copy, so later clears of heard do not change a list being asserted on. It waits
     * only until heard is non-empty, so callbacks that arrive after the first may be missing from
     * the result.
     */
    private List<String> heardAfter(Runnable call) throws Exception {
        heard.clear();
        call.run();
        waitFor(() -> !heard.isEmpty());
        return List.copyOf(heard);
    }

    private void tap(View view) {
        // Clicks the first view in the tree that has a click listener; get(0) throws if there is
        // none.
        findViews(view, View::hasOnClickListeners).get(0).performClick();
    }

    @Test
    public void bannersLoadShowAndHearClicksAndFailedLoadsGiveTheirCode() throws Exception {
        ViewGroup screen = activity.findViewById(android.R.id.content);
        AdMobHighBannerListener highListener = new AdMobHighBannerListener() {
            public void onLoadSuccess() { heard.add("loaded"); }
            public void onLoadFail(int code, String message) { heard.add("load failed " + code); }
            public void onClick() { heard.add("click"); }
        };
        AdMobHighBanner highBanner = new AdMobHighBanner();
        highBanner.setListener(highListener);
        AdMobLowerBanner lowerBanner = new AdMobLowerBanner();
        lowerBanner.setListener(new AdMobLowerBannerListener() {
            public void onLoadSuccess() { heard.add("loaded"); }
            public void onLoadFail(int errorCode) { heard.add("load failed " + errorCode); }
            public void onClick() { heard.add("click"); }
        });
        // High and lower banners take different load parameters; nulls fill the optional ones, and
        // each load must report loaded exactly once.
        assertEquals(List.of("loaded"), heardAfter(() -> highBanner.load(activity, "unit", false, false, null, null, true)));
        assertEquals(List.of("loaded"), heardAfter(() -> lowerBanner.load(activity, "unit", true, false, null, null, null)));
        for (View banner : new View[] {highBanner.getBannerView(), lowerBanner.getBannerView()}) {
            // Each banner is added to the screen before it is tapped, and each tap must produce
            // exactly one click callback.
            screen.addView(banner);
            assertEquals(List.of("click"), heardAfter(() -> tap(banner)));
        }
        // After destroy, the same lower banner object must load again and report loaded.
        lowerBanner.destroy();
        assertEquals(List.of("loaded"), heardAfter(() -> lowerBanner.load(activity, "unit", true, false, null, null, null)));
        // With the banner view's failure switch set, a fresh high banner must report load failure
        // with code 3 through the shared listener.
        StandInBannerView.failNextLoad = true;
        AdMobHighBanner failing = new AdMobHighBanner();
        failing.setListener(highListener);
        assertEquals(List.of("load failed 3"), heardAfter(() -> failing.load(activity, "unit", false, false, null, null, null)));
    }

    @Test
    public void interstitialsAndRewardsPrepareShowFinishAndCloseAndFailedLoadsAreHeard() throws Exception {
        // Each helper is set up through its own init signature, then driven by index through the
        // parallel loads, plays and prepared arrays; entry i of each array belongs to the same
        // helper.
        AdMobHighInterstitial highInterstitial = new AdMobHighInterstitial();
        AdMobHighReward highReward = new AdMobHighReward();
        AdMobLowerInterstitial lowerInterstitial = new AdMobLowerInterstitial();
        AdMobLowerReward lowerReward = new AdMobLowerReward();
        highInterstitial.init("unit");
        highInterstitial.setListener(high);
        highReward.init("unit");
        highReward.setListener(high);
        lowerInterstitial.init(activity, "unit");
        lowerInterstitial.setListener(lower);
        lowerReward.init("unit");
        lowerReward.setListener(lower);
        Runnable[] loads = {() -> highInterstitial.load(activity, null), () -> highReward.load(activity, true),
                () -> lowerInterstitial.load(false), () -> lowerReward.load(activity, null)};
        Runnable[] plays = {() -> highInterstitial.play(activity), () -> highReward.play(activity),
                lowerInterstitial::play, () -> lowerReward.play(activity)};
        BooleanSupplier[] prepared = {highInterstitial::isPrepared, highReward::isPrepared, lowerInterstitial::isPrepared, lowerReward::isPrepared};
        // For each helper: load reports prepared, play reports start, and closing the on-screen ad
        // reports finish then close. Closing also clears the prepared flag, so one load gives one
        // showing.
        for (int i = 0; i < loads.length; i++) {
            assertEquals(List.of("prepared"), heardAfter(loads[i]));
            assertTrue(prepared[i].getAsBoolean());
            assertEquals(List.of("start"), heardAfter(plays[i]));
            // heard is cleared by hand because close() does not wait; finish and close must
            // already be in heard when it returns.
            heard.clear();
            close(activity);
            assertEquals(List.of("finish", "close"), heard);
            assertFalse(prepared[i].getAsBoolean());
        }
        // Each of the four loads must now report code 3; the rewarded switch is set a second time
        // before the lower reward load, which follows the high reward load.
        InterstitialAd.failNextLoad = true;
        RewardedAd.failNextLoad = true;
        com.google.android.gms.ads.InterstitialAd.failNextLoad = true;
        assertEquals(List.of("prepare failed 3"), heardAfter(loads[0]));
        assertEquals(List.of("prepare failed 3"), heardAfter(loads[1]));
        assertEquals(List.of("prepare failed 3"), heardAfter(loads[2]));
        RewardedAd.failNextLoad = true;
        assertEquals(List.of("prepare failed 3"), heardAfter(loads[3]));
    }

    @Test
    public void nativeAdLaysItsAssetsIntoTheLayoutAndHearsImpressionAndClick() throws Exception {
        // The listener records the loaded NativeAd's headline and its video flag, so one string
        // checks both the content and that there is no video.
        AdMobHighNativeAd nativeAd = new AdMobHighNativeAd();
        nativeAd.setListener(new AdMobHighNativeAdListener() {
            public void onLoadSuccess(NativeAd ad, boolean hasVideo) { heard.add("loaded " + ad.getHeadline() + " video " + hasVideo); }
            public void onLoadFail(int code) { heard.add("load failed " + code); }
            public void onAdImpression() { heard.add("impression"); }
            public void onClick() { heard.add("click"); }
            public void onVideoStart() { heard.add("video start"); }
            public void onVideoFinish() { heard.add("video finish"); }
        });
        assertEquals(List.of("loaded AdMob native video false"), heardAfter(() -> nativeAd.load(activity, "unit", 1, null)));
        // setup runs after the load has reported success and fills the view from getNativeAdView
        // with the headline, body, advertiser, call to action and icon read below.
        nativeAd.setup(activity, 320, 180);
        View view = nativeAd.getNativeAdView();
        assertEquals("AdMob native", ((TextView) view.findViewById(R.id.admob_native_headline)).getText().toString());
        assertEquals("A stand-in native ad", ((TextView) view.findViewById(R.id.admob_native_body)).getText().toString());
        assertEquals("Advertiser", ((TextView) view.findViewById(R.id.admob_native_advertiser)).getText().toString());
        TextView callToAction = view.findViewById(R.id.admob_native_call_to_action);
        assertEquals("Install", callToAction.getText().toString());
        assertEquals(View.VISIBLE, callToAction.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.admob_native_icon).getVisibility());
        // The size changes before the view is attached, and the impression is heard only when the
        // view is added to the screen.
        nativeAd.changeAdSize(300, 250);
        assertEquals(List.of("impression"), heardAfter(() -> ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view)));
        assertEquals(List.of("click"), heardAfter(callToAction::performClick));

        // The same helper object is loaded again with the loader switch on and must report failure
        // code 3.
        AdLoader.failNextLoad = true;
        assertEquals(List.of("load failed 3"), heardAfter(() -> nativeAd.load(activity, "unit", 1, null)));
    }
}
