// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner's size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
