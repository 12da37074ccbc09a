// Stand-in for the nend SDK (net.nend.android): a native video loads on the main looper
// (NendAdNativeVideoLoader.failNextLoad makes the next load fail) and plays in its media view once shown.
package net.nend.android;

import android.content.Context;

import standin.StandInAds;

public class NendAdNativeVideoLoader {
    public interface Callback {
        void onSuccess(NendAdNativeVideo video);

        void onFailure(int errorCode);
    }

    public static boolean failNextLoad = false;
    private final int spotId;

    public NendAdNativeVideoLoader(Context context, int spotId, String apiKey, NendAdNativeVideo.VideoClickOption clickOption) {
        this.spotId = spotId;
    }

    public void loadAd(Callback callback) {
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> callback.onSuccess(new NendAdNativeVideo(spotId)), () -> callback.onFailure(204));
    }

    public void releaseLoader() {
    }
}
