// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the view a native ad's media shows in: its image, of
// one colour.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /**
     * The content is ignored; the view only paints a fixed colour and size.
     */
    public void setMediaContent(MediaContent content) {
        setBackgroundColor(Color.rgb(66, 133, 244));
        setMinimumWidth(160);
        setMinimumHeight(90);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
