// Stand-in for the Vungle SDK (com.vungle.warren): init succeeds on the main looper, ads load there
// (failNextLoad makes the next load fail) and play as a full-screen placeholder with a Close button.
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int exceptionCode;

    public VungleException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
