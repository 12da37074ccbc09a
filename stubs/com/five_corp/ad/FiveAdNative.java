// Stand-in for the Five SDK (com.five_corp.ad): a native ad is a view of one colour with the network's
// name that loads on the main looper (FiveAdNative.failNextLoad makes the next load fail) and plays once shown.
package com.five_corp.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import standin.StandInAds;

/** The stand-in's native ad is itself the view a caller shows. */
public class FiveAdNative extends FrameLayout implements FiveAdInterface {
    public static boolean failNextLoad = false;
    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdViewEventListener viewEventListener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdNative(Context context, String slotId) {
        super(context);
        this.slotId = slotId;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void setViewEventListener(FiveAdViewEventListener listener) {
        viewEventListener = listener;
    }

    public FiveAdState getState() {
        return state;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public CreativeType getCreativeType() {
        // This is always MOVIE here; the Five SDK reports the type of the creative it loaded.
        return CreativeType.MOVIE;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        boolean fail = failNextLoad;
        failNextLoad = false;
        StandInAds.load(fail, () -> {
            state = FiveAdState.LOADED;
            StandInAds.fillBanner(this, "Five", Color.rgb(121, 85, 72), () -> viewEventListener.onFiveAdClick(this));
            StandInAds.playWhenShown(this, () -> {
                viewEventListener.onFiveAdImpression(this);
                viewEventListener.onFiveAdStart(this);
            }, () -> viewEventListener.onFiveAdViewThrough(this));
            loadListener.onFiveAdLoad(this);
        }, () -> {
            state = FiveAdState.ERROR;
            loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
        });
    }
}
