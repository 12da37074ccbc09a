package com.orange.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.orange.core.R;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VivoChannelTest extends VivoTestBase {
    @Test
    public void channelLogsInAndExitAsksFirstAndShowsTheExitAd() throws Exception {
        VivoUnionSDK.loggedInOpenId = null;
        Activity game = startGame(false);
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
