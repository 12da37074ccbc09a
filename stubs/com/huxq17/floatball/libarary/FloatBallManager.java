// Stand-in for the FloatBall UI library (com.huxq17.floatball): shows a ball on the Activity; a tap on
// the ball opens a row of the menu items' icons, and a tap on an icon runs that item's action().
package com.huxq17.floatball.libarary;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huxq17.floatball.libarary.floatball.FloatBallCfg;
import com.huxq17.floatball.libarary.menu.FloatMenuCfg;
import com.huxq17.floatball.libarary.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class FloatBallManager {
    private final Activity mActivity;
    private final FloatBallCfg mBallCfg;
    private final FloatMenuCfg mMenuCfg;
    private final List<MenuItem> mItems = new ArrayList<>();
    private FrameLayout mLayer;
    private ImageView mBall;
    private LinearLayout mMenu;

    public FloatBallManager(Activity activity, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        mActivity = activity;
        mBallCfg = ballCfg;
        mMenuCfg = menuCfg;
    }

    public FloatBallManager addMenuItem(MenuItem item) {
        mItems.add(item);
        return this;
    }

    public void buildMenu() {
        mLayer = new FrameLayout(mActivity);
        mMenu = new LinearLayout(mActivity);
        mMenu.setOrientation(LinearLayout.HORIZONTAL);
        mMenu.setVisibility(View.GONE);
        for (final MenuItem item : mItems) {
            ImageView icon = new ImageView(mActivity);
            icon.setImageDrawable(item.mDrawable);
            icon.setOnClickListener(v -> item.action());
            mMenu.addView(icon, new LinearLayout.LayoutParams(mMenuCfg.mItemSize, mMenuCfg.mItemSize));
        }
        mLayer.addView(mMenu, new FrameLayout.LayoutParams(mMenuCfg.mSize, mMenuCfg.mItemSize,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // A fixed ImageView at right-centre whatever the cfg's gravity says; the library's ball
        // can be dragged and is placed by that gravity.
        mBall = new ImageView(mActivity);
        mBall.setImageDrawable(mBallCfg.mIcon);
        mBall.setOnClickListener(v -> onFloatBallClick());
        mLayer.addView(mBall, new FrameLayout.LayoutParams(mBallCfg.mSize, mBallCfg.mSize,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public void show() {
        if (mLayer != null && mLayer.getParent() == null) {
            mActivity.addContentView(mLayer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
    }

    /** Opens the menu, or closes it when it is open; the ball hides while the menu shows. */
    public void onFloatBallClick() {
        if (mMenu.getVisibility() == View.VISIBLE) {
            closeMenu();
        } else {
            mMenu.setVisibility(View.VISIBLE);
            mBall.setVisibility(View.INVISIBLE);
        }
    }

    public void closeMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
            mBall.setVisibility(View.VISIBLE);
        }
    }
}
