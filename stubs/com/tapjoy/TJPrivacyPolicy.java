// Stand-in for the Tapjoy SDK (com.tapjoy): a limited connect that succeeds on the main looper, placements
// whose content loads there (failNextLoad makes the next request fail) and shows a full-screen placeholder.
package com.tapjoy;

/** Consent is the network's own concern: the stand-in takes it and serves the same. */
public class TJPrivacyPolicy {
    public void setSubjectToGDPR(boolean subject) {
    }

    public void setUserConsent(String consent) {
    }
}
