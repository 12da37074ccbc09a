/*
 * Drives the game from its launch screen on the Robolectric main looper. Before the privacy
 * agreement, three seconds of waiting must leave the flag unset, no login and no base ad manager.
 * After agree, the test waits for both the login and the ad manager's init, with every ad ready. A
 * back press then opens an exit dialog with exactly one ad beside it. Its negative button closes
 * the dialog without finishing the game, and moreAction then puts a fixed message into the game's
 * text view.
 */
package com.orange.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.orange.core.R;
import com.orange.core.ViooAdManager;
import com.orange.game.GameActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class VivoChannelTest extends VivoTestBase {
    @Test
    public void channelLogsInAndExitAsksFirstAndShowsTheExitAd() throws Exception {
        VivoUnionSDK.loggedInOpenId = null;
        setStatic(VivoUnionSDK.class, "privacyAgreed", false);
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity screen = openLaunchScreen(game);
        // Three seconds of idle main-looper time show that waiting alone, without agreeing, starts
        // neither the login nor the ad manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(false, getStatic(VivoUnionSDK.class, "privacyAgreed"));
        assertNull(VivoUnionSDK.loggedInOpenId);
        assertNull(ViooAdManager.getInstance().mBaseAdManager);
        agree(screen);
        waitFor(() -> ViooAdManager.getInstance().mIsInitSuccess && allReady());
        assertNotNull(VivoUnionSDK.loggedInOpenId);

        game.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, shownAds(game).size());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());

        new OrangeChannel().moreAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("  努力开发，敬请期待!  ", ((TextView) game.findViewById(R.id.ccctextview)).getText().toString());
    }
}
