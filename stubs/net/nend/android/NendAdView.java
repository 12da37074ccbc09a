// Stand-in for the nend SDK (net.nend.android): a banner is a view of one colour with the network's
// name; it loads on the main looper (NendAdView.failNextLoad makes the next load fail).
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandInAds;

public class NendAdView extends FrameLayout {
    public enum NendError {
        FAILED_AD_REQUEST("Failed to ad request.");

        private final String message;

        NendError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static boolean failNextLoad = false;
    private NendAdInformationListener listener;
    private NendError nendError;
    private boolean paused;

    public NendAdView(Context context, int spotId, String apiKey) {
        // spotId and apiKey are ignored here; the real view requests ads for that spot with them.
        super(context);
    }

    public void setListener(NendAdInformationListener listener) {
        this.listener = listener;
    }

    public NendError getNendError() {
        return nendError;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** A paused banner loads nothing until resumed. */
    public void loadAd() {
        if (paused) {
            return;
        }
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            nendError = null;
            StandInAds.fillBanner(this, "nend banner", Color.rgb(46, 125, 50), () -> listener.onClick(this));
            listener.onReceiveAd(this);
        }, () -> {
            nendError = NendError.FAILED_AD_REQUEST;
            listener.onFailedToReceiveAd(this);
        });
    }
}
