// Stand-in for Pangle (com.bytedance.sdk.openadsdk): which ad slot to load.
package com.bytedance.sdk.openadsdk;

/**
 * Holds only the code id, unlike Pangle's AdSlot.
 */
public class AdSlot {
    public final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
