/*
 * Base for a channel's ad manager. init receives the Activity, an ad info string and a listener;
 * the fields hold the Activity, the ads and the ids.
 */
package com.orange.core.base;

import android.app.Activity;

import com.orange.core.ViooInitListener;

import java.util.ArrayList;

/**
 * 渠道广告管理的基类
 */
public abstract class ViooBaseAdManager {
    public Activity mActivity;
    public ArrayList<ViooBaseAd> mAdList;
    public String appId = "";
    public String mediaId = "";

    public abstract void init(Activity activity, String adInfo, ViooInitListener listener);
}
