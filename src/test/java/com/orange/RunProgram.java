/*
 * Walks the start path once and prints each screen's visible view tree, so behaviour can be read
 * from the console. Android log output goes to stdout as well. After the launch screen and
 * agreement, the run waits until a TextView starting with "vivo " appears on the game screen, then
 * prints the game screen twice.
 */
package com.orange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the program: the launcher Activity under Robolectric against the stub server, through the
 * launch screen, printing what each screen shows and the log. Run by the README's start command.
 */
public class RunProgram extends AppTestBase {
    @Test
    public void run() throws Exception {
        // ShadowLog.stream sends android.util.Log output to standard output.
        ShadowLog.stream = System.out;
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity screen = openLaunchScreen(game);
        print("Launch screen", screen);
        agree(screen);
        // This is the same check StartTest uses to see that the launch interstitial is on screen.
        waitFor(() -> !findViews(game.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("vivo ")).isEmpty());
        print("Game screen with the launch ad", game);
        // These are four seconds of simulated looper time, not real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        print("Game screen, float-ball menu open", game);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * The method prints one line per shown view, indented two spaces per level. It returns before
     * recursing, so a hidden view's whole subtree is skipped.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String line = view.getClass().getSimpleName();
        // Views without an id give View.NO_ID (-1), so only positive ids are looked up by entry
        // name.
        if (view.getId() > 0) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A drawable not built from a resource gives an id that is not positive, and then no
            // name is added.
            line += res > 0 ? " [" + view.getResources().getResourceEntryName(res) + "]" : "";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
