/*
 * Checks SystemUiController for the mode values 0, 2 and 4. Each table row holds the mode, the
 * flags expected after show() and the flags expected after hide(). After hide and show, the test
 * dispatches two system visibility changes. The listener must hear one value per change, and the
 * view must end at the shown flags.
 */
package jp.obvanex.sdk.android.ui.immersive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemUiControllerTest {
    @Test
    public void hidesAndShowsTheFlagSetsAndTellsTheCallbackWhatTheSystemDid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = activity.getWindow().getDecorView();
        int navigation = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int hiddenNavigation = navigation | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Row layout is {mode, flags after show, flags after hide}; the hidden sets add low
        // profile and hidden navigation on top of the shown layout flags.
        int[][] flagsVisibleHidden = {
                {0, View.SYSTEM_UI_FLAG_VISIBLE, View.SYSTEM_UI_FLAG_LOW_PROFILE},
                {2, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | navigation, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE | hiddenNavigation},
                {4, navigation, View.SYSTEM_UI_FLAG_LOW_PROFILE | hiddenNavigation}};
        for (int[] expected : flagsVisibleHidden) {
            List<Boolean> heard = new ArrayList<>();
            SystemUiController controller = SystemUiController.getSystemUiController(activity, view, expected[0]);
            controller.setOnVisibilityChangeListener(heard::add);
            controller.hide();
            assertEquals(expected[2], view.getSystemUiVisibility());
            controller.show();
            assertEquals(expected[1], view.getSystemUiVisibility());

            // The first change reports hidden navigation, and the listener's first value must be
            // true only in mode 0. The view is then forced to the hidden flags and a change to 0
            // is dispatched. The listener must hear true, and the view must be back at the shown
            // flags.
            view.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            view.setSystemUiVisibility(expected[2]);
            view.dispatchSystemUiVisibilityChanged(0);
            assertEquals(List.of(expected[0] == 0, true), heard);
            assertEquals(expected[1], view.getSystemUiVisibility());
        }
    }
}
