// Stand-in for the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external): ad spots whose requests
// answer on the main looper (failNextLoad makes the next one fail), full-screen ads shown as a placeholder
// and banners of one colour with the network's name.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);

        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);
    }

    public static boolean failNextLoad = false;
    private String requestedSpotId;
    private boolean ready;
    private InneractiveUnitController unitController;
    private RequestListener requestListener;

    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    public boolean isReady() {
        return ready;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        if (controller instanceof InneractiveFullscreenUnitController) {
            ((InneractiveFullscreenUnitController) controller).spot = this;
        } else if (controller instanceof InneractiveAdViewUnitController) {
            ((InneractiveAdViewUnitController) controller).spot = this;
        }
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.spotId;
        boolean fail = failNextLoad;
        failNextLoad = false;
        standin.StandInAds.load(fail, () -> {
            ready = true;
            requestListener.onInneractiveSuccessfulAdRequest(this);
        }, () -> requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL));
    }

    /** Shown once. */
    void shown() {
        ready = false;
    }

    public void destroy() {
        ready = false;
        unitController = null;
    }
}
