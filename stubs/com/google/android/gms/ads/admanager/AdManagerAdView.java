// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the banner view; its presence tells the
// library that the SDK is in the app.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
