// Stand-in for the AdColony SDK (com.adcolony.sdk): a banner is a view of one colour with the network's
// name; it loads on the main looper (AdColony.failNextLoad makes the next request go unfilled).
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean destroy() {
        removeAllViews();
        return true;
    }
}
