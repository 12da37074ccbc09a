// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner's request; extras are taken and serve
// the same placeholder.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class AdManagerAdRequest {
    public static class Builder {
        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle extras) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
