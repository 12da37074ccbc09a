// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a native ad's media: an image, no video.
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public boolean hasVideoContent() {
        return false;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
