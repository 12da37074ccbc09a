/*
 * Callback with a single method, backHomeClicked, that takes and returns nothing.
 */
package com.orange.core;

/**
 * 悬浮球回调
 */
public interface FloatBallListener {
    void backHomeClicked();
}
