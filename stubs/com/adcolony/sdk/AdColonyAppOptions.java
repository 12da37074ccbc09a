// Stand-in for the AdColony SDK (com.adcolony.sdk): interstitials that load on the main looper
// (failNextLoad makes the next request go unfilled) and show a full-screen placeholder with a Close button.
package com.adcolony.sdk;

/** Consent and test mode are the network's own concern: the stand-in takes them and serves the same. */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }

    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        return this;
    }
}
