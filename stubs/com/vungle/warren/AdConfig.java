// Stand-in for the Vungle SDK (com.vungle.warren): init succeeds on the main looper, ads load there
// (failNextLoad makes the next load fail) and play as a full-screen placeholder with a Close button.
package com.vungle.warren;

/** How an ad plays; the placeholder plays the same either way. */
public class AdConfig {
    public enum AdSize { BANNER, VUNGLE_MREC }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setImmersiveMode(boolean immersive) {
    }

    public void setMuted(boolean muted) {
    }
}
