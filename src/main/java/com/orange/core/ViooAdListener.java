/*
 * Ad callbacks: onClose carries a reward or click flag, and onEvent carries notices such as
 * "<type> show".
 */
package com.orange.core;

/**
 * 广告回调
 */
public interface ViooAdListener {
    void onClose(boolean isClick);

    void onError(String msg);

    void onEvent(String msg);
}
