// Stand-in for the Zucks SDK (net.zucks): rewarded ads and full-screen interstitials that load on the main
// looper (failNextLoad makes the next load fail) and show a full-screen placeholder with a Close button.
package net.zucks.sdk.rewardedad;

public class ZucksRewardedAdException extends Exception {
    private final int code;

    public ZucksRewardedAdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
