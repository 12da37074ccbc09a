// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request; network extras (such as "npa") are
// taken and serve the same placeholder.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
