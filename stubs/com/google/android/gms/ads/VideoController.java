// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a native ad's video; the stand-in's native ads have none.
package com.google.android.gms.ads;

public class VideoController {
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoMute(boolean muted) {
        }

        public void onVideoEnd() {
        }
    }

    private VideoLifecycleCallbacks videoLifecycleCallbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return videoLifecycleCallbacks;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        videoLifecycleCallbacks = callbacks;
    }
}
