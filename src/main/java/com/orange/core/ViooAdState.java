/*
 * Ad states. In the vivo ads, loadAd skips an ad that is LOADING, LOAD_SUCCESS or DISPLAYING.
 */
package com.orange.core;

/**
 * 广告的当前状态
 */
public enum ViooAdState {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAILD,
    DISPLAYING
}
