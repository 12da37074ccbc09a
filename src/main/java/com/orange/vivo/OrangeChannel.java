/*
 * Connects the game to the vivo union SDK for account login and for exiting. initChannel reports
 * privacy consent, registers an account callback whose handlers do nothing, then starts login.
 * exitGame shows the SDK's exit prompt. The lifecycle and permission hooks are empty.
 */
package com.orange.vivo;

import android.app.Activity;

import com.orange.core.ViooInitListener;
import com.orange.core.base.ViooBaseChannel;
import com.orange.core.tool.ViooTool;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class OrangeChannel extends ViooBaseChannel {
    @Override
    public void initChannel(Activity activity, ViooInitListener listener) {
        // Privacy consent is reported to the SDK before the account callback is registered and
        // login starts.
        VivoUnionSDK.onPrivacyAgreed(activity);
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
            }

            @Override
            public void onVivoAccountLoginCancel() {}

            @Override
            public void onVivoAccountLogout(int code) {}
        });
        VivoUnionSDK.login(activity);
    }

    @Override
    public void requestPermissions(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void exitGame(Activity activity) {
        // Confirming in the SDK exit prompt ends the whole process with System.exit(0), and
        // cancelling leaves the game running.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                System.exit(0);
            }

            @Override
            public void onExitCancel() {

            }
        });
    }

    @Override
    public void moreAction() {
        // Only shows a coming-soon toast.
        ViooTool.toast("努力开发，敬请期待!");
    }

}
