// Stand-in for the Vungle SDK (com.vungle.warren): init succeeds on the main looper, ads load there
// (failNextLoad makes the next load fail) and play as a full-screen placeholder with a Close button.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
