// Stand-in for the AMoAd SDK (com.amoad): a native video ad renders into its main video view as one
// colour with the network's name (AMoAdNativeViewManager.failNextLoad makes the next one fail); it plays once shown.
package com.amoad;

import android.view.View;

public interface AMoAdNativeListener {
    enum Result { Success, Failure, Empty }

    void onReceived(String sid, String tag, View templateView, Result result);

    void onIconReceived(String sid, String tag, View templateView, Result result);

    void onImageReceived(String sid, String tag, View templateView, Result result);

    void onClicked(String sid, String tag, View templateView);
}
