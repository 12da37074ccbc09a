// Part of the ad SDK stand-ins: what the Google Mobile Ads banner views (new and old API) share: a load
// on the main looper (failNextLoad makes the next one fail), then a view of one colour with the name;
// a tap on it opens the ad, the click.
package standin;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class StandInBannerView extends FrameLayout {
    public static boolean failNextLoad = false;
    private AdListener adListener;
    private boolean destroyed;

    public StandInBannerView(Context context) {
        super(context);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    protected void load(String name) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            if (destroyed || adListener == null) {
                return;
            }
            StandInAds.fillBanner(this, name, Color.rgb(66, 133, 244), () -> {
                adListener.onAdClicked();
                adListener.onAdOpened();
            });
            adListener.onAdLoaded();
        }, () -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                adListener.onAdFailedToLoad(3);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    /**
     * Does nothing in this stub, unlike AdView, which pauses its processing until resume is
     * called.
     */
    public void pause() {
    }

    public void resume() {
    }
}
