// Stand-in for the nend SDK (net.nend.android): a banner is a view of one colour with the network's
// name; it loads on the main looper (NendAdView.failNextLoad makes the next load fail).
package net.nend.android;

public interface NendAdInformationListener {
    void onReceiveAd(NendAdView view);

    void onFailedToReceiveAd(NendAdView view);

    void onClick(NendAdView view);

    void onDismissScreen(NendAdView view);

    void onInformationButtonClick(NendAdView view);
}
