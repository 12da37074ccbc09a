// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the old API's banner request; extras are taken
// and serve the same placeholder.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class PublisherAdRequest {
    public static class Builder {
        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle extras) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
