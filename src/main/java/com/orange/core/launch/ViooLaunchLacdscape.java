package com.orange.core.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.core.R;
import com.orange.core.ViooLaunchScreen;
import com.orange.core.params.ViooParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ViooLaunchLacdscape extends Activity {
    /**
     * Copied from ViooParams when the activity is constructed, so later changes to those statics
     * do not reach an instance already created.
     */
    private String mAge = ViooParams.age_reminder;
    private String mCopyrightsId = ViooParams.copyrights_id;
    private String mName = ViooParams.company_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_screen_landscape_layout);
        // The empty listener makes the full-screen layer consume taps, so nothing beneath it
        // reacts.
        findViewById(R.id.launchscreenzzlayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageView image = findViewById(R.id.snts_imgid);
        // Only "16" and "12" get their own badge; any other value falls through, e.g. "18" shows
        // snts_8.
        if (mAge.equals("16")){
            image.setImageResource(R.drawable.snts_16);
        }else if (mAge.equals("12")){
            image.setImageResource(R.drawable.snts_12);
        }else{
            image.setImageResource(R.drawable.snts_8);
        }


        TextView thirdLine = findViewById(R.id.thirdLine);
        String appNameStr = getAppName();
        String str = "软件名称:《"+ appNameStr + "》 著作权人:" + mName +"  软作权登记号:" + mCopyrightsId;
        thirdLine.setText(str);

        final SharedPreferences sp = getSharedPreferences("share",MODE_PRIVATE);
        // Defaults to true, so a fresh install shows the agreement; tapping agree stores false,
        // and later launches go straight to the delayed exit.
        if (sp.getBoolean("UserAgree",true)){
            openUserProtectionDialog();
        }else {
            new Handler().postDelayed(this::exitPage,1500);
        }

        hideBottomUI();
    }
    protected void hideBottomUI() {
        // The immersive-sticky flag exists from API 19 (KitKat); older versions fall back to
        // low-profile mode.
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;

          getWindow().getDecorView().setSystemUiVisibility(uiFlags);

        // Whenever the system bars reappear, the visibility change calls this method again and
        // re-applies the flags.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> hideBottomUI());
    }

    private void openUserProtectionDialog(){
        final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        final View userProtectionView = LayoutInflater.from(this).inflate(R.layout.user_protection_lacdscape_layout,null);
        // Added on top of the launch layout with match-parent params, covering the whole window.
        addContentView(userProtectionView,layout);
        userProtectionView.findViewById(R.id.zzlayerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("LAUNCH", "用户点击在用户协议界面的遮罩上");
            }
        });
        userProtectionView.findViewById(R.id.protocol_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor  = getSharedPreferences("share",MODE_PRIVATE).edit();
                editor.putBoolean("UserAgree",false);
                editor.apply();
                // Hidden rather than removed; the exit follows 1.5 seconds later and finishes the
                // activity anyway.
                userProtectionView.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(() -> exitPage(),1500);
            }
        });
        userProtectionView.findViewById(R.id.protocol_user_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a notice with a dismiss button; the agreement overlay stays, and the
                // user cannot continue without agreeing.
                new AlertDialog.Builder(ViooLaunchLacdscape.this).setTitle("温馨提示：").setMessage("应国家游戏管理要求,用户需同意《用户协议》《隐私政策》才能正常使用游戏!").setPositiveButton("知道了", null).show();
            }
        });

        final SpannableString s = new SpannableString("阅读并同意《用户协议》和《隐私政策》");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                openWebWithUrl("http://oss.game-studio.example/HTML/agreement.html" );
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                openWebWithUrl("http://oss.game-studio.example/HTML/privacy.html" );
            }
        };
        // Indices into the 18-character string: 5 to 11 covers 《用户协议》 (chars 5 through 10) and 12
        // to 18 covers 《隐私政策》 (12 through 17); 和 at index 11 stays plain.
        s.setSpan(agreementSpan, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(privacySpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView protoTv = userProtectionView.findViewById(R.id.protocol_context);
        protoTv.setText(s);
        // LinkMovementMethod routes taps on the text to the ClickableSpans.
        protoTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * 退出展示界面
     */
    private void exitPage(){
        SharedPreferences sp = getSharedPreferences("local_data",MODE_PRIVATE);
        String data = sp.getString("PT1NFUlZFUkRBVEE", "");
        boolean isAudit = true,switchOn=true;
        // Strings of five characters or fewer are not parsed and both flags stay true; e.g. "{}"
        // yields isAudit=true, switchOn=true.
        if (null!=data && data.length()>5){
            try {
                JSONObject json = new JSONObject(data);
                // If authSwitch is missing, getBoolean throws after isAudit has been read, so
                // isAudit keeps the stored value and switchOn stays true.
                isAudit = json.getBoolean("isAudit");
                switchOn = json.getBoolean("authSwitch");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ViooLaunchScreen.mLaunchCallback != null){
            ViooLaunchScreen.mLaunchCallback.launchOver(isAudit, switchOn);
        }
        finish();
    }

    private void openWebWithUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");    //action:android.intent.action.VIEW
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // Throws ActivityNotFoundException if no installed app can view the URI; nothing here
        // catches it.
        startActivity(intent);
    }

    /**
     * The app's label, a resource or a literal string; null when the package lookup fails.
     */
    public String getAppName() {
        String appName = null;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }



}
