/*
 * Reads the ad configuration, turns each enabled ad source into an ad object and starts the vivo
 * ad SDK with a media id. init resets mAdList, lets setAdInfos fill appId, mediaId and mAdList,
 * and stops with a false result when mediaId is shorter than five characters. Otherwise it builds
 * a VAdConfig with the privacy controller and the debug flag, and the SDK callback reports the
 * outcome to the listener. On success it calls loadAd on every collected ad.
 */
package com.orange.vivo;

import android.app.Activity;
import android.util.Log;

import com.orange.core.ViooInitListener;
import com.orange.core.base.ViooBaseAd;
import com.orange.core.base.ViooBaseAdManager;
import com.orange.core.params.ViooParams;
import com.orange.core.tool.ViooTool;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrangeAdManager extends ViooBaseAdManager {

    /**
     * Privacy controller handed to the SDK config. Every override returns the VCustomController
     * default, so location, phone state, IMEI, storage, personal recommendation, IMSI, app list,
     * Android id, MAC and IP use all follow the SDK's own defaults.
     */
    VCustomController mCustomController = new VCustomController() {
        @Override
        public boolean isCanUseLocation() {
            return super.isCanUseLocation();
        }

        @Override
        public VLocation getLocation() {
            return super.getLocation();
        }

        @Override
        public boolean isCanUsePhoneState() {
            return super.isCanUsePhoneState();
        }

        @Override
        public String getImei() {
            return super.getImei();
        }

        @Override
        public boolean isCanUseWriteExternal() {
            return super.isCanUseWriteExternal();
        }

        @Override
        public boolean isCanPersonalRecommend() {
            return super.isCanPersonalRecommend();
        }

        @Override
        public boolean isCanUseImsi() {
            return super.isCanUseImsi();
        }

        @Override
        public boolean isCanUseApplist() {
            return super.isCanUseApplist();
        }

        @Override
        public boolean isCanUseAndroidId() {
            return super.isCanUseAndroidId();
        }

        @Override
        public boolean isCanUseMac() {
            return super.isCanUseMac();
        }

        @Override
        public boolean isCanUseIp() {
            return super.isCanUseIp();
        }
    };

    @Override
    public void init(final Activity activity, String adInfo, final ViooInitListener listener) {
        this.mActivity = activity;
        // mAdList is recreated before setAdInfos because setAdInfos appends to it, so a second
        // init starts from an empty list instead of doubling the ads.
        mAdList = new ArrayList<>();
        setAdInfos(activity, adInfo);
        // When the config comes from the asset file, mediaId is set to an empty string (length 0),
        // so this check fails and the listener gets false without any SDK call.
        if (mediaId.length() < 5) {
            listener.initResult(false);
            return;
        }
        // The SDK's debug mode follows whether the APK is a debug build.
        boolean isDebug = ViooTool.isApkInDebug();
        VAdConfig vAdConfig = new VAdConfig.Builder().
                setMediaId(mediaId).
                setDebug(isDebug).
                setCustomController(mCustomController).
                build();
        VInitCallback callback = new VInitCallback() {
            @Override
            public void suceess() {
                Log.d(ViooParams.TAG, "**************** 广告初始化成功 ****************");
                // The listener hears of success before the ads start loading, and then each ad in
                // mAdList gets loadAd.
                listener.initResult(true);
                for (ViooBaseAd ad : mAdList) {
                    ad.loadAd();
                }
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                listener.initResult(false);
                Log.d(ViooParams.TAG, "**************** 广告初始化失败 ****************");
            }
        };
        // The application, not the activity, is passed to the SDK init.
        VivoAdManager.getInstance().init(activity.getApplication(), vAdConfig, callback);
    }

    private void setAdInfos(Activity activity, String adInfo) {
        // Null or a string shorter than five characters selects the bundled asset config, and
        // anything else is parsed as adInfo JSON.
        if (adInfo == null || adInfo.length() < 5) {
            //读取配置文件
            StringBuilder json = new StringBuilder();
            try {
                InputStream inputStream = activity.getAssets().open("supplierconfig.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String str;
                // readLine drops line breaks, so the lines are joined into one JSON string. If
                // opening or reading throws, the text read so far is still handed to the parser
                // below.
                while ((str = reader.readLine()) != null) {
                    json.append(str);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String jsonStr = json.toString();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The asset JSON nests supplier, then vivo, then appid. Each level is read as a
                // string and parsed again as its own object, as in
                // {"supplier":{"vivo":{"appid":"..."}}}.
                String suppliers = jsonObject.getString("supplier");
                String vivo = new JSONObject(suppliers).getString("vivo");
                appId = new JSONObject(vivo).getString("appid");
                mediaId = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // adInfo must hold appId, mediaId, isAudit and an adSource array. A missing key
                // throws, the exception is caught, and any ads added before the throw stay in
                // mAdList.
                JSONObject jsonObject = new JSONObject(adInfo);
                appId = jsonObject.getString("appId");
                mediaId = jsonObject.getString("mediaId");
                boolean isAudit = jsonObject.getBoolean("isAudit");
                JSONArray adsource = jsonObject.getJSONArray("adSource");
                for (int i = 0; i < adsource.length(); i++) {
                    JSONObject ad = (JSONObject) adsource.get(i);
                    String adType = ad.getString("adType");
                    boolean isUsed = ad.getBoolean("isUsed");
                    // Each adSource entry needs adType, isUsed and value, and value is the
                    // position id passed with mediaId to the ad's constructor.
                    String posId = ad.getString("value");
                    // When isAudit is true, the three interstitial kinds are skipped, so only
                    // BANNER and REWARD entries can be added. Entries with isUsed false are never
                    // added. For example, isAudit true with INTERS_NATIVE and BANNER both used
                    // yields only an OrangeBanner.
                    if (!isAudit) {
                        if (adType.equals("INTERS_NATIVE") && isUsed) {
                            mAdList.add(new OrangeNativeAd(mediaId, posId));
                        }
                        if (adType.equals("INTERS_IMAGE") && isUsed) {
                            mAdList.add(new OrangeImageIntersAd(mediaId, posId));
                        }
                        if (adType.equals("INTERS_VIDEO") && isUsed) {
                            mAdList.add(new OrangeVideoIntersAd(mediaId, posId));
                        }
                    }
                    if (adType.equals("BANNER") && isUsed) {
                        mAdList.add(new OrangeBanner(mediaId, posId));
                    }
                    if (adType.equals("REWARD") && isUsed) {
                        mAdList.add(new OrangeRewardAd(mediaId, posId));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
