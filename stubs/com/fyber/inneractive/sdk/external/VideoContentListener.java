// Stand-in for the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external): ad spots whose requests
// answer on the main looper (failNextLoad makes the next one fail) and full-screen ads shown as a placeholder.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onCompleted();

    void onProgress(int totalDuration, int currentPosition);

    void onPlayerError();
}
