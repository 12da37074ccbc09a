// Stand-in for the Zucks SDK (net.zucks): a banner is a view of one colour with the network's name; it
// loads on the main looper (AdBanner.failNextLoad makes the next load fail).
package net.zucks.view;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import net.zucks.listener.AdBannerListener;

import standin.StandInAds;

public class AdBanner extends FrameLayout {
    public static boolean failNextLoad = false;
    private final AdBannerListener listener;

    public AdBanner(Activity activity, String frameId, AdBannerListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void load() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            // A tap opens the advertiser's page; the user then comes back to the app.
            StandInAds.fillBanner(this, "Zucks banner", Color.rgb(2, 136, 209), () -> {
                listener.onTapAd(this);
                listener.onBackApplication(this);
            });
            listener.onReceiveAd(this);
        }, () -> listener.onFailure(this, new Exception("no fill")));
    }

    public void destroy() {
        removeAllViews();
    }
}
