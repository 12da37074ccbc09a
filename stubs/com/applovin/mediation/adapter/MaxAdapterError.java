// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation.adapter;

/** Why an adapter could not load or show. */
public class MaxAdapterError {
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError("bad request");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError("no fill");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError("ad not ready");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError("internal error");

    private final String message;

    public MaxAdapterError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
