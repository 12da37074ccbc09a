// Part of the ad SDK stand-ins (vivo, Google Mobile Ads, Pangle, Mintegral and the rewarded networks): what their ads share.
// Callbacks answer on the main looper, never inside the call; an ad is a placeholder view of one colour
// with the ad's name and a "Close" button.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInAds {
    private static final String CLOSE = "close";
    /** Closes the placeholder shown last, while it is on screen. */
    private static Runnable shownClose;

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a load on the main looper: failed when the SDK's switch asked for it, else ready. */
    public static void load(boolean fail, Runnable ready, Runnable failed) {
        post(fail ? failed : ready);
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
        button.setTag(CLOSE);
        button.setOnClickListener(v -> close.run());
        view.addView(button);
        return view;
    }

    /** Shows a placeholder over the parent on the main looper; Close removes it first. */
    public static void show(final Context context, final ViewGroup parent, String name, int color, Runnable shown, Runnable click, final Runnable close) {
        post(() -> {
            final View[] ad = new View[1];
            ad[0] = placeholder(context, name, color, click, () -> {
                if (ad[0].getParent() == null) {
                    return;
                }
                ((ViewGroup) ad[0].getParent()).removeView(ad[0]);
                shownClose = null;
                close.run();
            });
            shownClose = () -> ad[0].findViewWithTag(CLOSE).performClick();
            parent.addView(ad[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shown.run();
        });
    }

    /** Fills a banner view: one colour with the network's name; a tap on the banner is a click. */
    public static void fillBanner(ViewGroup banner, String name, int color, Runnable click) {
        TextView label = new TextView(banner.getContext());
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(color);
        label.setGravity(Gravity.CENTER);
        banner.removeAllViews();
        banner.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        banner.setOnClickListener(v -> click.run());
    }

    /**
     * A media ad's playback: once the view is attached to a window it starts, and a second later
     * it has played through.
     */
    public static void playWhenShown(View view, Runnable started, Runnable completed) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(started);
                new Handler(Looper.getMainLooper()).postDelayed(completed, 1000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Closes the placeholder on screen, as its Close button does; false when none is shown. */
    public static boolean dismissShown() {
        Runnable close = shownClose;
        if (close == null) {
            return false;
        }
        close.run();
        return true;
    }

    /**
     * Shows a full-screen placeholder on the Activity; given no Activity, in a StandInAdActivity of its
     * own, as an SDK that opens its own ad Activity does.
     */
    public static void showFullScreen(Context context, String name, int color, Runnable shown, Runnable click, Runnable close) {
        if (context instanceof Activity) {
            show(context, (ViewGroup) ((Activity) context).getWindow().getDecorView(), name, color, shown, click, close);
            return;
        }
        StandInAdActivity.pending = activity -> show(activity, (ViewGroup) activity.getWindow().getDecorView(), name, color, shown, click, () -> {
            close.run();
            activity.finish();
        });
        context.startActivity(new Intent(context, StandInAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
