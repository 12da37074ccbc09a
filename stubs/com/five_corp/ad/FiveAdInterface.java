// Stand-in for the Five SDK (com.five_corp.ad): a native ad is a view of one colour with the network's
// name that loads on the main looper (FiveAdNative.failNextLoad makes the next load fail) and plays once shown.
package com.five_corp.ad;

public interface FiveAdInterface {
    String getSlotId();

    CreativeType getCreativeType();
}
