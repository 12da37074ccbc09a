package com.orange.vivo;

import com.orange.core.ViooAdType;

/**
 * vivo 视频插屏: the interstitial SDK's video load and show.
 */
public class OrangeVideoIntersAd extends OrangeImageIntersAd {
    /**
     * Same SDK object as the image interstitial; only the load and show calls differ.
     */
    public OrangeVideoIntersAd(String mediaId, String posId) {
        super(mediaId, posId, ViooAdType.VIDEO_INTERS);
    }
}
