// Stand-in for the FloatBall UI library (com.huxq17.floatball): the menu row's width and item size.
package com.huxq17.floatball.libarary.menu;

public class FloatMenuCfg {
    public final int mSize;
    public final int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        mSize = size;
        mItemSize = itemSize;
    }
}
