// Stand-in for the Five SDK (com.five_corp.ad): a native ad is a view of one colour with the network's
// name that loads on the main looper (FiveAdNative.failNextLoad makes the next load fail) and plays once shown.
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {
    public final String appId;
    public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);
    public boolean isTest;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }
}
