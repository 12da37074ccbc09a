// Stand-in for the maio SDK (under jp.obvanex.sdk.android): after init its zones fill on the main looper
// (failNextLoad leaves the next fill out); show puts up a full-screen placeholder with a Close button.
package jp.obvanex.sdk.android;

public abstract class MaioAdsListener {
    public void onInitialized() {
    }

    public void onChangedCanShow(String zoneEid, boolean value) {
    }

    public void onOpenAd(String zoneEid) {
    }

    public void onStartedAd(String zoneEid) {
    }

    public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneEid) {
    }

    public void onClickedAd(String zoneEid) {
    }

    public void onClosedAd(String zoneEid) {
    }

    public void onFailed(FailNotificationReason reason, String zoneEid) {
    }
}
