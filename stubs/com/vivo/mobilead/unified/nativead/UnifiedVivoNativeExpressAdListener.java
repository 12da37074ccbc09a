// Stand-in for the vivo ad SDK (com.vivo.mobilead): native express callbacks.
package com.vivo.mobilead.unified.nativead;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoNativeExpressAdListener {
    void onAdReady(View view);

    void onAdFailed(VivoAdError vivoAdError);

    void onAdClick(View view);

    void onAdShow(View view);

    void onAdClose(View view);
}
