// Stand-in for the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external): ad spots whose requests
// answer on the main looper (failNextLoad makes the next one fail) and full-screen ads shown as a placeholder.
package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.ViewGroup;

import standin.StandInAds;

/** A banner: bound into the caller's view as one colour with the network's name. */
public class InneractiveAdViewUnitController implements InneractiveUnitController {
    InneractiveAdSpot spot;
    private InneractiveAdViewEventsListener eventsListener;

    public InneractiveAdViewEventsListener getEventsListener() {
        return eventsListener;
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    public void bindView(ViewGroup view) {
        // Only clicks are reported here; a Fyber banner also reports impressions through
        // onAdImpression.
        StandInAds.fillBanner(view, "Fyber banner", Color.rgb(94, 53, 177), () -> eventsListener.onAdClicked(spot));
    }
}
