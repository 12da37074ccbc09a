// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the adapter class network extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
