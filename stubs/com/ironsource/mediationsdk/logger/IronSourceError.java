// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), demand-only: instances load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
