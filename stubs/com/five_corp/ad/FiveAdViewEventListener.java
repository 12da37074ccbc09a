// Stand-in for the Five SDK (com.five_corp.ad): a native ad is a view of one colour with the network's
// name that loads on the main looper (FiveAdNative.failNextLoad makes the next load fail) and plays once shown.
package com.five_corp.ad;

public interface FiveAdViewEventListener {
    void onFiveAdImpression(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdViewError(FiveAdInterface ad, FiveAdErrorCode errorCode);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);
}
