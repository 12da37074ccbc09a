// Stand-in for the AMoAd SDK (com.amoad): an interstitial video that loads on the main looper
// (failNextLoad makes the next load come back empty) and shows a full-screen placeholder with a Close button.
package com.amoad;

public enum AdResult { Success, Failure, Empty }
