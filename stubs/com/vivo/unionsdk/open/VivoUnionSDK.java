// Stand-in for the vivo union SDK (com.vivo.unionsdk, sign-in): login after privacy consent reports a
// plain test account to the registered callback on the main looper; exit shows a plain confirm dialog.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class VivoUnionSDK {
    private static boolean privacyAgreed;
    private static VivoAccountCallback accountCallback;
    /** The open id of the account logged in, or null. */
    public static String loggedInOpenId;

    public static void onPrivacyAgreed(Activity activity) {
        privacyAgreed = true;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (!privacyAgreed || accountCallback == null) {
            return;
        }
        final VivoAccountCallback callback = accountCallback;
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub reports a fixed test account with no sign-in screen, unlike vivo.
            loggedInOpenId = "test-open-id";
            callback.onVivoAccountLogin("test-user", loggedInOpenId, "test-token");
        });
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }
}
