// Stand-in for Google Mobile Ads (com.google.android.gms.ads): native ad options; the placeholder is the same
// either way.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        /**
         * The placement is ignored.
         */
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
