// Part of the stand-in for the vivo ad SDK (com.vivo.mobilead): what its ads share. Loads answer on the
// main looper, never inside the call; an ad is a placeholder view of one colour with the ad's name and a
// "Close" button. A test sets failNextLoad to make the next load fail.
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInAd {
    public static boolean failNextLoad = false;

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a load on the main looper: ready, or failed when a test asked for it. */
    public static void load(Runnable ready, final java.util.function.Consumer<VivoAdError> failed) {
        final boolean fail = failNextLoad;
        failNextLoad = false;
        post(() -> {
            if (fail) {
                failed.accept(new VivoAdError(40218, "no ad"));
            } else {
                ready.run();
            }
        });
    }

    /** The ad's view: a tap on it is a click, its "Close" button closes it. */
    public static View placeholder(Context context, String name, int color, Runnable click, Runnable close) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setOnClickListener(v -> click.run());
        TextView title = new TextView(context);
        title.setText(name);
        title.setTextColor(Color.WHITE);
        view.addView(title);
        Button button = new Button(context);
        button.setText("Close");
        button.setOnClickListener(v -> close.run());
        view.addView(button);
        return view;
    }

    /** Shows a full-screen ad on the Activity on the main looper; Close removes it first. */
    public static void showFullScreen(final Activity activity, String name, int color, Runnable shown, Runnable click, final Runnable close) {
        post(() -> {
            final View[] ad = new View[1];
            ad[0] = placeholder(activity, name, color, click, () -> {
                ((ViewGroup) ad[0].getParent()).removeView(ad[0]);
                close.run();
            });
            activity.addContentView(ad[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shown.run();
        });
    }
}
