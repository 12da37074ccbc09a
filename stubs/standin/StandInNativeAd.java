// Part of the ad SDK stand-ins: the Google Mobile Ads stand-in's native ad, an image ad with plain
// assets; it reports its impression and clicks to the loader's AdListener.
package standin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

public class StandInNativeAd extends NativeAd {
    private final AdListener adListener;
    private final MediaContent mediaContent = new MediaContent();
    private boolean impressionReported;

    public StandInNativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getHeadline() {
        return "AdMob native";
    }

    @Override
    public String getBody() {
        return "A stand-in native ad";
    }

    @Override
    public String getAdvertiser() {
        return "Advertiser";
    }

    @Override
    public String getCallToAction() {
        return "Install";
    }

    @Override
    public Image getIcon() {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.rgb(251, 188, 5));
            }
        };
    }

    @Override
    public MediaContent getMediaContent() {
        return mediaContent;
    }

    @Override
    public void destroy() {
    }

    /** Once, when the ad's view is on screen. */
    public void impression() {
        if (!impressionReported) {
            impressionReported = true;
            adListener.onAdImpression();
        }
    }

    public void click() {
        adListener.onAdClicked();
        adListener.onAdOpened();
    }
}
