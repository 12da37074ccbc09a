/*
 * Base that a channel implements: init with a result listener, permission requests, the Activity's
 * resume, pause and destroy, leaving the game, and moreAction.
 */
package com.orange.core.base;

import android.app.Activity;

import com.orange.core.ViooInitListener;

/**
 * 渠道的基类
 */
public abstract class ViooBaseChannel {
    public abstract void initChannel(Activity activity, ViooInitListener listener);

    public abstract void requestPermissions(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void exitGame(Activity activity);

    public abstract void moreAction();
}
