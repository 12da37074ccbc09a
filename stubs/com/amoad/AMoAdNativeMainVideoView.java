// Stand-in for the AMoAd SDK (com.amoad): a native video ad renders into its main video view as one
// colour with the network's name (AMoAdNativeViewManager.failNextLoad makes the next one fail); it plays once shown.
package com.amoad;

import android.content.Context;
import android.widget.FrameLayout;

public class AMoAdNativeMainVideoView extends FrameLayout {
    public interface Listener {
        void onStart(AMoAdNativeMainVideoView view);

        void onComplete(AMoAdNativeMainVideoView view);

        void onFailed(AMoAdNativeMainVideoView view);
    }

    Listener listener;

    public AMoAdNativeMainVideoView(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
