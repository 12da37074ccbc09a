// Stand-in for the Mintegral SDK (com.mbridge.msdk): rewarded videos and interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.mbridge.msdk.out;

/** What the closed ad rewards. */
public class RewardInfo {
}
