// Stand-in for the FloatBall UI library (com.huxq17.floatball): one menu entry, an icon and its action.
package com.huxq17.floatball.libarary.menu;

import android.graphics.drawable.Drawable;

public abstract class MenuItem {
    public final Drawable mDrawable;

    public MenuItem(Drawable drawable) {
        mDrawable = drawable;
    }

    public abstract void action();
}
