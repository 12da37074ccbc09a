// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a custom event's type, whose extras a request carries.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
}
