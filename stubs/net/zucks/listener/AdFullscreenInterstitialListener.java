// Stand-in for the Zucks SDK (net.zucks): rewarded ads and full-screen interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package net.zucks.listener;

public abstract class AdFullscreenInterstitialListener {
    public void onReceiveAd() {
    }

    public void onLoadFailure(Exception exception) {
    }

    public void onShowAd() {
    }

    public void onShowFailure(Exception exception) {
    }

    public void onTapAd() {
    }

    public void onCloseAd() {
    }

    public void onCancelDisplayRate() {
    }
}
