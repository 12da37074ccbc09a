// Stand-in for the vivo union SDK (com.vivo.unionsdk, sign-in): the exit dialog's answer.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
