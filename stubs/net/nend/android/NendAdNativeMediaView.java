// Stand-in for the nend SDK (net.nend.android): a native video loads on the main looper
// (NendAdNativeVideoLoader.failNextLoad makes the next load fail) and plays in its media view once shown.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandInAds;

public class NendAdNativeMediaView extends FrameLayout {
    private NendAdNativeMediaViewListener listener;

    public NendAdNativeMediaView(Context context) {
        super(context);
    }

    /** Shows the video: one colour with its title; it plays once shown. */
    public void setMedia(NendAdNativeVideo video) {
        if (video == null) {
            removeAllViews();
            return;
        }
        StandInAds.fillBanner(this, video.getTitleText(), Color.rgb(46, 125, 50), () -> { });
        StandInAds.playWhenShown(this, () -> {
            if (listener != null) {
                listener.onStartPlay(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onCompletePlay(this);
            }
        });
    }

    public void setMediaViewListener(NendAdNativeMediaViewListener listener) {
        this.listener = listener;
    }
}
