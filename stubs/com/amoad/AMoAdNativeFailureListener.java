// Stand-in for the AMoAd SDK (com.amoad): a native video ad renders into its main video view as one
// colour with the network's name (AMoAdNativeViewManager.failNextLoad makes the next one fail); it plays once shown.
package com.amoad;

public interface AMoAdNativeFailureListener {
    void onFailure(String sid);
}
