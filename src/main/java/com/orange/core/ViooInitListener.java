/*
 * Single-method callback that reports whether initialisation succeeded.
 */
package com.orange.core;

/**
 * 初始化结果回调
 */
public interface ViooInitListener {
    void initResult(boolean isSuccess);
}
