package com.orange.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.orange.core.ViooAdManager;
import com.orange.core.ViooChannel;
import com.orange.core.ViooLaunchScreen;
import com.orange.core.net.ViooNetWorking;
import com.orange.core.params.ViooParams;

/**
 * The game's launcher Activity: fetches the ad config, then shows the launch screen; once the user
 * has agreed it starts the channel (login, float ball) and the ad manager, and it hands the
 * lifecycle and back to the channel.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order: server params first, then the launch screen on the UI thread. The channel and the
        // ads start only once the launch screen reports it is over.
        ViooNetWorking.requestSeverParams(this, data -> runOnUiThread(() -> ViooLaunchScreen.show(this, (isAudit, switchOn) -> {
            Log.d(ViooParams.TAG, "launch over isAudit=" + isAudit + " switchOn=" + switchOn);
            // show_back_home is read only here, after the params request has answered.
            ViooChannel.getInstance().init(this, ViooParams.show_back_home, () -> Log.d(ViooParams.TAG, "back home"));
            ViooAdManager.getInstance().init(this);
        })));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViooChannel.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViooChannel.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViooChannel.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ViooChannel.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViooChannel.getInstance().onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes this Activity by itself.
        ViooChannel.getInstance().exitGame(this);
    }
}
