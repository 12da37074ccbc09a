/*
 * Shows a full-screen customer-service overlay on the shared activity and removes it again when
 * one of its buttons is tapped. open() inflates the layout on the calling thread but attaches it
 * through runOnUiThread, and each dismiss path likewise removes the view on the UI thread. The
 * static isOpening flag stops a second call from stacking another overlay until a dismiss button
 * clears it. The two document buttons also open a web page after scheduling the removal.
 */
package com.orange.core.customerservice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orange.core.R;
import com.orange.core.tool.ViooTool;

public class ViooCustomerService {
    /**
     * True from the moment open() starts until a dismiss button is tapped; while it is set, open()
     * returns at once.
     */
    private static boolean isOpening = false;
    private static View mContainer ;

    public static void open() {
        if (isOpening){
            return;
        }
        isOpening = true;
        final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        // Requires ViooTool.mActivity to be set already; inflated with a null parent so the params
        // above decide its size when it is added.
        mContainer = LayoutInflater.from(ViooTool.mActivity).inflate(R.layout.custom_layout, null);
        ViooTool.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViooTool.mActivity.addContentView(mContainer, layout);
            }
        });
        // An empty listener still makes the view clickable, so taps on the backdrop are consumed
        // instead of reaching views underneath.
        mContainer.findViewById(R.id.zzlayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mContainer.findViewById(R.id.user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViooTool.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                    }
                });
                isOpening = false;
                ViooTool.openWebWithUrl( "https://game-studio.example/agreement.html");
            }
        });
        mContainer.findViewById(R.id.user_yszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViooTool.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                    }
                });
                isOpening = false;
                ViooTool.openWebWithUrl( "https://game-studio.example/privacy.html");
            }
        });
        mContainer.findViewById(R.id.surebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOpening = false;
                ViooTool.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                    }
                });
            }
        });
    }
}
