/*
 * Positions a banner can take: Top, Bottom, and six Lacdscape_ placements by side and centre.
 */
package com.orange.core;

/**
 * banner的显示位置
 */
public enum BannerLocation {
    Top,
    Bottom,
    Lacdscape_left_top,
    Lacdscape_center_top,
    Lacdscape_right_top,
    Lacdscape_left_bottom,
    Lacdscape_center_bottom,
    Lacdscape_right_bottom
}
