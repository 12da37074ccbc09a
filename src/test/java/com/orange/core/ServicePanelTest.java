/*
 * Checks the customer-service panel that ViooCustomerService.open shows in ViooTool.mActivity.
 * Opening again while it is shown adds no second panel. Each link closes the panel and starts a
 * view intent for its page, and OK closes it without starting anything.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.orange.AppTestBase;
import com.orange.core.customerservice.ViooCustomerService;
import com.orange.core.tool.ViooTool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServicePanelTest extends AppTestBase {
    private Activity activity;

    /**
     * Panels are counted by their shown OK button, which each one has.
     */
    private int panels() {
        return findViews(activity.getWindow().getDecorView(), v -> v.getId() == R.id.surebtn).size();
    }

    private void open() {
        ViooCustomerService.open();
        // Pending main-looper work runs before anything is counted or clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksCloseThePanelAndOpenTheirPagesAndOkCloses() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // open() takes no activity, and this is where the test then looks for the panel.
        ViooTool.mActivity = activity;
        open();
        // The second open while one is shown must add nothing.
        open();
        assertEquals(1, panels());

        click(R.id.user_protocol);
        assertEquals(0, panels());
        // Closing the panel happens before the page's ACTION_VIEW intent is started.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://game-studio.example/agreement.html", page.getDataString());

        open();
        click(R.id.user_yszc);
        assertEquals("https://game-studio.example/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());

        open();
        click(R.id.surebtn);
        assertEquals(0, panels());
        // null means OK started no page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
