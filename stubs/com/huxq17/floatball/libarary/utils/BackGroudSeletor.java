// Stand-in for the FloatBall UI library (com.huxq17.floatball): finds the app's drawable by name.
package com.huxq17.floatball.libarary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BackGroudSeletor {
    public static Drawable getdrawble(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
