// Stand-in for the FloatBall UI library (com.huxq17.floatball): the ball's size, icon and place.
package com.huxq17.floatball.libarary.floatball;

import android.graphics.drawable.Drawable;

public class FloatBallCfg {
    public enum Gravity {
        /**
         * Only one placement exists in this stub.
         */
        RIGHT_CENTER
    }

    public final int mSize;
    public final Drawable mIcon;
    public final Gravity mGravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }
}
