/*
 * Ad kinds. On close, REWARD ads report whether the reward was earned and the others whether they
 * were clicked.
 */
package com.orange.core;

/**
 * 广告类型
 */
public enum ViooAdType {
    BANNER,
    REWARD,
    IMAGE_INTERS,
    NATIVE_INTERS,
    VIDEO_INTERS
}
