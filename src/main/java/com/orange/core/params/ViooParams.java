/*
 * Holds app-wide configuration as mutable static fields and works out which distribution platform
 * the build targets. getPlatform maps the package-name suffix to a platform and sets the
 * per-platform class names and channel label. Before that, it calls setLocalParams, which reloads
 * the defaults from the bundled supplierconfig.json. updateParams applies server JSON on top of
 * those fields. Other classes read the fields directly, so the most recent writer wins.
 */
package com.orange.core.params;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化的一些参数
 */

public class ViooParams {
    /**
     * Distribution platform detected from the package name; Vioo_Base_platform is the fallback
     * when no known suffix matches.
     */
    public enum ViooPlatform {
        Vioo_Base_platform,
        Vioo_vivo_platform,
        Vioo_oppo_platform,
        Vioo_xiaomi_platform,
        Vioo_mumuyu_platform,
        Vioo_233_platform,
        Vioo_huawei_platform,
        Vioo_meizu_platform,
        Vioo_honor_platform,
        Vioo_4399_platform
    }

    /**
     * Log tag shared by the networking and tool classes.
     */
    public static String TAG = "***VIOOGAMES***";

    /**
     * Compared against the seconds since the last recorded interstitial in
     * ViooTool.interstitialCanOpen.
     */
    public static int interstitial_play_interval = 30; //两次插屏广告的播放间隔
    /**
     * Replaced from the asset file, and again by updateParams, which keeps it at 60 or more.
     */
    public static int auto_open_interstitial_interval = 300;
    public static int over_background_time_interstitial = 10;
    public static boolean show_back_home = true;

    /**
     * Empty until setLocalParams parses the asset; ViooNetWorking reads it after calling
     * getPlatform to build the config URL.
     */
    public static String gameId = "";
    public static String umengId = "";
    public static String vivoAppId = "";
    public static String age_reminder = "12";
    public static String copyrights_id = "";
    public static String company_name = "";
    /**
     * Fully qualified class names chosen in getPlatform; they are set to empty strings for the
     * meizu, 4399 and huawei platforms.
     */
    public static String mChannelPath;
    public static String mAdPath;
    /**
     * Channel label set together with the two class names in getPlatform.
     */
    public static String mTJChannelName;
    public static boolean open_launch_interstitial = true;
    public static boolean isAutoInters = true;
    /** Base URL of the ad config server (per game and platform below it). */
    public static String configBaseUrl = "https://adconfig.example/AndroidCH/gameList/";


    /**
     * Each branch sets mChannelPath, mAdPath and mTJChannelName before returning. Examples:
     * "com.a.b.nearme.gamecenter" gives oppo, "com.a.b.mi" gives xiaomi, and an unmatched name
     * gives the base platform with local classes.
     */
    public static ViooPlatform getPlatform(Activity activity) {

        // Also reloads asset params every call, overwriting values set earlier by updateParams.
        setLocalParams(activity);
        String packageName = activity.getPackageName();
        if (packageName.endsWith("omg")) {
            mChannelPath = "com.orange.csj.OrangeChannel";
            mAdPath = "com.orange.csj.OrangeAdManager";
            mTJChannelName = "MoMoYu";
            return ViooPlatform.Vioo_mumuyu_platform;
        } else if (packageName.endsWith("honor")) {
            mChannelPath = "com.orange.honor.OrangeChannel";
            mAdPath = "com.orange.honor.OrangeAdManager";
            mTJChannelName = "Honor";
            return ViooPlatform.Vioo_honor_platform;
        } else if (packageName.endsWith("meta")) {
            mChannelPath = "com.orange.game233.OrangeChannel";
            mAdPath = "com.orange.game233.OrangeAdManager";
            mTJChannelName = "233";
            return ViooPlatform.Vioo_233_platform;
        } else if (packageName.endsWith("nearme.gamecenter")) {
            mChannelPath = "com.orange.oppo.OrangeChannel";
            mAdPath = "com.orange.oppo.OrangeAdManager";
            mTJChannelName = "OPPO";
            return ViooPlatform.Vioo_oppo_platform;
        } else if (packageName.endsWith("vivo")) {
            mChannelPath = "com.orange.vivo.OrangeChannel";
            mAdPath = "com.orange.vivo.OrangeAdManager";
            mTJChannelName = "VIVO";
            return ViooPlatform.Vioo_vivo_platform;
        } else if (packageName.endsWith("mi")) {
            mChannelPath = "com.orange.xiaomi.OrangeChannel";
            mAdPath = "com.orange.xiaomi.OrangeAdManager";
            mTJChannelName = "XiaoMi";
            return ViooPlatform.Vioo_xiaomi_platform;
        } else if (packageName.endsWith("mz")) {
            mChannelPath = "";
            mAdPath = "";
            mTJChannelName = "MeiZu";
            return ViooPlatform.Vioo_meizu_platform;
        } else if (packageName.endsWith("m4399")) {
            mChannelPath = "";
            mAdPath = "";
            mTJChannelName = "4399";
            return ViooPlatform.Vioo_4399_platform;
        } else if (packageName.endsWith("huawei")) {
            mChannelPath = "";
            mAdPath = "";
            mTJChannelName = "HuaWei";
            return ViooPlatform.Vioo_huawei_platform;
        } else {
            mChannelPath = "com.orange.core.ad.ViooLocalChannal";
            mAdPath = "com.orange.core.ad.ViooLocalAdManager";
            mTJChannelName = "Test";
            return ViooPlatform.Vioo_Base_platform;
        }
    }

    /**
     * Reads supplierconfig.json from assets and copies its values into the static fields in order.
     * A missing or mistyped key throws at that point, so fields before it are updated and later
     * ones keep their earlier values. A missing file leaves an empty string, which fails to parse
     * and leaves every field unchanged.
     */
    public static void setLocalParams(Activity activity) {
        StringBuilder data = new StringBuilder();
        try {
            InputStream in = activity.getAssets().open("supplierconfig.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String str = data.toString();
        try {
            JSONObject jsonObject = new JSONObject(str);
            ViooParams.gameId = jsonObject.getString("gameId");
            ViooParams.age_reminder = jsonObject.getString("age_reminder");
            ViooParams.copyrights_id = jsonObject.getString("copyrights_id");
            ViooParams.company_name = jsonObject.getString("company_name");
            ViooParams.umengId = jsonObject.getString("umengId");
            ViooParams.interstitial_play_interval = jsonObject.getInt("interstitial_play_interval");
            // The key must match the asset file exactly as written here.
            ViooParams.auto_open_interstitial_interval = jsonObject.getInt("auto_open_intertitial_tnterval");
            ViooParams.over_background_time_interstitial = jsonObject.getInt("over_background_time_interstitial");
            ViooParams.show_back_home = jsonObject.getBoolean("show_back_home");
            //获取到供应商的配置
            String supplier = jsonObject.getString("supplier");
            JSONObject jsonObject1 = new JSONObject(supplier);
            String vivoString = jsonObject1.getString("vivo");
            JSONObject vivoObject = new JSONObject(vivoString);
            vivoAppId = vivoObject.getString("appid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies server JSON, whose keys differ from the asset's. As in setLocalParams, a missing key
     * stops the remaining assignments and keeps the fields already set.
     */
    public static void updateParams(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);

            ViooParams.interstitial_play_interval = jsonObject.getInt("intersInterval");
            ViooParams.auto_open_interstitial_interval = jsonObject.getInt("autoInterstitial");
            // Floors the auto interval at 60: a server value of 30 becomes 60, while 120 stays
            // 120.
            ViooParams.auto_open_interstitial_interval = Math.max(ViooParams.auto_open_interstitial_interval, 60);
            ViooParams.over_background_time_interstitial = jsonObject.getInt("awakeInterval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
