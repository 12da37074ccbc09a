// Stand-in for the nend SDK (net.nend.android): a native video loads on the main looper
// (NendAdNativeVideoLoader.failNextLoad makes the next load fail) and plays in its media view once shown.
package net.nend.android;

import android.view.View;

import java.util.List;

public class NendAdNativeVideo {
    public enum VideoClickOption {
        LP(1), FullScreen(2);

        private final int value;

        VideoClickOption(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    private final int spotId;

    NendAdNativeVideo(int spotId) {
        this.spotId = spotId;
    }

    /** 1: portrait. */
    public int getVideoOrientation() {
        // Always 2 in this stub; a real video ad reports its own orientation.
        return 2;
    }

    public boolean hasVideo() {
        return true;
    }

    public String getTitleText() {
        return "nend native video " + spotId;
    }

    public String getDescriptionText() {
        return "A stand-in video ad";
    }

    public void registerInteractionViews(List<View> views) {
    }

    public void setMutePlayingFullscreen(boolean mute) {
    }

    public void deactivate() {
    }
}
