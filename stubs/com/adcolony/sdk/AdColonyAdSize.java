// Stand-in for the AdColony SDK (com.adcolony.sdk): a banner is a view of one colour with the network's
// name; it loads on the main looper (AdColony.failNextLoad makes the next request go unfilled).
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize();
    public static final AdColonyAdSize MEDIUM_RECTANGLE = new AdColonyAdSize();
}
