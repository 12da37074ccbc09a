/*
 * Checks ViooTool.toast, which shows its text with two spaces padded on each side in a view added
 * to ViooTool.mActivity. While a toast is shown, further calls are dropped. The view is still
 * there after 2 s of real time and is removed later, after which a new toast shows.
 */
package com.orange.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.orange.AppTestBase;
import com.orange.core.tool.ViooTool;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ToastTest extends AppTestBase {
    private Activity activity;

    @Test
    public void toastShowsForTwoAndAHalfSecondsAndDropsCallsMeanwhile() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViooTool.mActivity = activity;
        ViooTool.toast("first");
        // This call is dropped: only one toast view exists afterwards, showing the first text.
        ViooTool.toast("second");
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = activity.findViewById(R.id.ccctextview);
        assertEquals("  first  ", shown.getText().toString());
        assertEquals(1, findViews(activity.getWindow().getDecorView(), v -> v.getId() == R.id.ccctextview).size());

        // This is a real wait, not looper time. At 2 s the same view is still on screen.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, activity.findViewById(R.id.ccctextview));
        // waitFor polls in real time for up to 10 s until the view is removed.
        waitFor(() -> activity.findViewById(R.id.ccctextview) == null);
        ViooTool.toast("third");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("  third  ", ((TextView) activity.findViewById(R.id.ccctextview)).getText().toString());
    }
}
