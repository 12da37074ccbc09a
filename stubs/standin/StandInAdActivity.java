// Part of the ad SDK stand-ins: the Activity a full-screen placeholder opens in when the SDK is given
// no Activity to show it on (the real SDKs declare an ad Activity of their own).
package standin;

import android.app.Activity;
import android.os.Bundle;

import java.util.function.Consumer;

public class StandInAdActivity extends Activity {
    /** Puts the waiting placeholder on the Activity. */
    static Consumer<Activity> pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Consumer<Activity> show = pending;
        pending = null;
        if (show != null) {
            show.accept(this);
        }
    }
}
