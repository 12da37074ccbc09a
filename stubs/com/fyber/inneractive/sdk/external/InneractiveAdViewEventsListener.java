// Stand-in for the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external): ad spots whose requests
// answer on the main looper (failNextLoad makes the next one fail) and full-screen ads shown as a placeholder.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    void onAdClicked(InneractiveAdSpot adSpot);

    void onAdCollapsed(InneractiveAdSpot adSpot);

    void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error);

    void onAdExpanded(InneractiveAdSpot adSpot);

    void onAdImpression(InneractiveAdSpot adSpot);

    void onAdResized(InneractiveAdSpot adSpot);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);

    void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);
}
