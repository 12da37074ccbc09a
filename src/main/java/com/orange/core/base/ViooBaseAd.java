/*
 * Abstract base for every ad kind: subclasses implement loading, readiness checks, showing and
 * closing, while the public fields hold the shared identifiers, listener, state and container that
 * callers set and read directly.
 */
package com.orange.core.base;

import android.widget.FrameLayout;

import com.orange.core.ViooAdListener;
import com.orange.core.ViooAdState;
import com.orange.core.ViooAdType;

/**
 * 所有广告类别的基类
 */
public abstract class ViooBaseAd {
    public boolean isGiveReward = false;//请求回调时判断是否发放奖励
    public String mediaId = "";  // 媒体id
    public String posId = "";   // 广告位id
    public ViooAdType type;   // 广告类型
    public ViooAdListener adListener;  // 广告监听
    public ViooAdState adState;    //广告的当前状态
    public int loadSuccessTime = -1;
    public FrameLayout mAdContainer; //广告容器

    //加载广告
    public abstract void loadAd();

    //判断广告是否就绪
    public abstract boolean isAdReady();

    //展示广告
    public abstract void openAd(ViooAdListener openListener);
    //关闭广告
    public abstract void closeAd();


}
