/*
 * Builds and shows a draggable float ball with a pop-out menu over a given activity, through a
 * lazily created singleton. show() first hides any previous manager, then adds menu items in a
 * fixed order: a music toggle only when the bgm file exists, a home item when requested, a more
 * item only on the oppo platform, and always a customer-service item. Music items rebuild the
 * whole ball by calling show() again, so the icon matches the new playback state; the other items
 * forward to the listener. Each show() also schedules the menu to open after one second and close
 * after five.
 */
package com.orange.core.floatball;

import android.app.Activity;
import android.os.Handler;

import com.huxq17.floatball.libarary.FloatBallManager;
import com.huxq17.floatball.libarary.floatball.FloatBallCfg;
import com.huxq17.floatball.libarary.menu.FloatMenuCfg;
import com.huxq17.floatball.libarary.menu.MenuItem;
import com.huxq17.floatball.libarary.utils.BackGroudSeletor;
import com.huxq17.floatball.libarary.utils.DensityUtil;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;

public class ViooFloatBall {
    /**
     * Set on every show() call; being static, it holds the most recent activity passed in.
     */
    public static Activity mActivity;
    private static ViooFloatBall mSingleton;
    private FloatBallManager mFloatballManager;
    private ViooFloatBallListener mListener = null;

    /**
     * Created on the first call; the second null check inside the lock stops two racing threads
     * from both constructing it.
     */
    public static ViooFloatBall getInstance() {
        if (mSingleton == null) {
            synchronized (ViooFloatBall.class) {
                if (mSingleton == null) {
                    mSingleton = new ViooFloatBall();
                }
            }
        }
        return mSingleton;
    }

    public void show(final Activity activity, final Boolean isShowHome,final ViooFloatBallListener listener) {
        mActivity = activity;
        mListener = listener;
        hideFloatball();
        // Sizes are given in dp and converted to pixels: a 45 dp ball and a 180 by 40 dp menu.
        int ballSize = DensityUtil.dip2px(activity,45.0F);
        FloatBallCfg ballCfg = new FloatBallCfg(ballSize, BackGroudSeletor.getdrawble("ic_floatball",activity), FloatBallCfg.Gravity.RIGHT_CENTER);
        int menuWidth = DensityUtil.dip2px(activity,180.0F);
        int menuHeight = DensityUtil.dip2px(activity,40.0F);
        FloatMenuCfg menuCfg = new FloatMenuCfg(menuWidth,menuHeight);
        mFloatballManager = new FloatBallManager(activity,ballCfg,menuCfg);
        if (ViooTool.isFileExists("bgm.mp3")){
            if (ViooTool.isBgmPlaying()){
                MenuItem musicCloseItem = new MenuItem(BackGroudSeletor.getdrawble("music_close",activity)){
                    @Override
                    public void action() {
                        mFloatballManager.closeMenu();
                        ViooTool.pauseBgm();
                        // Passes the original parameters rather than the fields, so the rebuilt
                        // menu keeps the same home option and listener.
                        ViooFloatBall.this.show(activity,isShowHome,listener);
                    }
                };
                mFloatballManager.addMenuItem(musicCloseItem);
            }else{
                MenuItem musicOpenItem = new MenuItem(BackGroudSeletor.getdrawble("music_open",activity)){
                    @Override
                    public void action() {
                        mFloatballManager.closeMenu();
                        ViooTool.playBgm();
                        ViooFloatBall.this.show(activity,isShowHome,listener);
                    }
                };
                mFloatballManager.addMenuItem(musicOpenItem);
            }
        }

        if (isShowHome){
            MenuItem homeItem = new MenuItem(BackGroudSeletor.getdrawble("ic_back_home",activity)){
                @Override
                public void action() {
                    mFloatballManager.closeMenu();
                    // The listener may be null; the item then only closes the menu.
                    if (mListener != null) {
                        mListener.click_backHome();
                    }
                }
            };
            mFloatballManager.addMenuItem(homeItem);

        }
        if (ViooParams.getPlatform(activity) == ViooParams.ViooPlatform.Vioo_oppo_platform){
            MenuItem moreItem = new MenuItem(BackGroudSeletor.getdrawble("ic_more",activity)){
                @Override
                public void action() {
                    mFloatballManager.closeMenu();
                    if (mListener != null) {
                        mListener.click_moreAction();
                    }
                }
            };
            mFloatballManager.addMenuItem(moreItem);
        }
        MenuItem aboutItem = new MenuItem(BackGroudSeletor.getdrawble("ic_about_us",activity)){
            @Override
            public void action() {
                mFloatballManager.closeMenu();
                if (mListener != null) {
                    mListener.click_customerService();
                }
            }
        };
        mFloatballManager.addMenuItem(aboutItem);
        mFloatballManager.buildMenu();
        mFloatballManager.show();


        // Handler() binds to the calling thread's looper, so show() must run on a thread that has
        // one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runnable reads the field when it fires, so after a rebuild it acts on the
                // newest manager, and does nothing once hideFloatball() has nulled the field.
                if (mFloatballManager != null)
                    mFloatballManager.onFloatBallClick();
            }
        },1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFloatballManager != null)
                    mFloatballManager.closeMenu();
            }
        },5000);
    }

    /**
     * Does nothing when no ball is showing; otherwise hides it and drops the manager, so the
     * delayed runnables in show() become no-ops.
     */
    public void hideFloatball(){
        if (mFloatballManager != null){
            mFloatballManager.hide();
            mFloatballManager = null;
        }
    }

    public interface ViooFloatBallListener {
        void click_music_close();
        void click_music_open();
        void click_backHome();
        void click_moreAction();
        void click_customerService();
    }
}
