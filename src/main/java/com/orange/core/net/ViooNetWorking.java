/*
 * Fetches a per-game, per-platform ad configuration JSON from a remote server and passes it to a
 * listener. It also caches the result in SharedPreferences so that later failures can fall back to
 * it. requestSeverParams builds the URL from ViooParams (platform, game id) and the app's version
 * code, then does the HTTP GET on a new thread. On success the body is stored and passed on, and a
 * failed body read passes on the cached copy. On any error it uses the cache, or a bundled asset
 * read by getLocalAdConfig when the cache is too short; the listener is called from that
 * background thread, not the UI thread.
 */
package com.orange.core.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.orange.core.params.ViooParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ViooNetWorking {
    /**
     * 接口
     */
    public interface ViooSeverListener {
        void latestData(String data);
    }

    /**
     * Variant with no listener: the result is still cached, but the no-op listener discards it.
     */
    public static void requestSeverParams(final Activity activity) {
        requestSeverParams(activity, new ViooSeverListener() {
            @Override
            public void latestData(String data) {
            }
        });
    }

    public static void requestSeverParams(final Activity activity, final ViooSeverListener listener) {
        // Must come before gameId is read, because getPlatform reloads ViooParams from assets, and
        // that is what fills gameId.
        ViooParams.ViooPlatform platform = ViooParams.getPlatform(activity);
        String gameId = ViooParams.gameId;
        // The version code becomes a path segment; if the package lookup fails it is "0".
        String version = "" + getVersionCode(activity);
        // Example: gameId "g1", a xiaomi build and version code 5 give configBaseUrl +
        // "g1/xiaomi/5/adConfig.json".
        String url = ViooParams.configBaseUrl + gameId + "/";
        switch (platform) {
            case Vioo_233_platform:
                url += "233/" + version + "/adConfig.json";
                break;
            case Vioo_4399_platform:
                url += "4399/" + version + "/adConfig.json";
                break;
            case Vioo_vivo_platform:
                url += "vivo/" + version + "/adConfig.json";
                break;
            case Vioo_meizu_platform:
                url += "meizu/" + version + "/adConfig.json";
                break;
            case Vioo_xiaomi_platform:
                url += "xiaomi/" + version + "/adConfig.json";
                break;
            case Vioo_huawei_platform:
                url += "huawei/" + version + "/adConfig.json";
                break;
            case Vioo_mumuyu_platform:
                url += "mmy/" + version + "/adConfig.json";
                break;
            case Vioo_oppo_platform:
                url += "oppo/" + version + "/adConfig.json";
                break;
        }
        Log.d(ViooParams.TAG, "request url = " + url);
        final String requestUrl = url;
        // Network I/O runs off the caller's thread; the Activity and listener are captured and
        // used from this thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    URL url = new URL(requestUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // A timeout throws and is handled by the cache fallback in the catch block.
                    urlConnection.setConnectTimeout(3 * 1000);  //连接超时 3 秒
                    urlConnection.setReadTimeout(3 * 1000);    //读取超时 3 秒
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();

                    int code = urlConnection.getResponseCode();

                    // Only 200 counts as success; any other code becomes an IOException, so it
                    // takes the same fallback path as network errors.
                    if (code == 200) {
                        InputStream is = urlConnection.getInputStream();
                        // null here means reading the body failed, not that the body was empty; an
                        // empty body is stored as "".
                        String result = getStringByStream(is);
                        urlConnection.disconnect();
                        Log.d(ViooParams.TAG, "服务器数据 = " + result);
                        if (result != null) {
                            // The body is cached under this fixed key in the "local_data" file.
                            // Both fallback paths read the same key, so these must change
                            // together.
                            SharedPreferences preferences = activity.getSharedPreferences("local_data", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("PT1NFUlZFUkRBVEE", result);
                            // apply() writes asynchronously, so the listener is called without
                            // waiting for the disk write.
                            editor.apply();
                            if (listener != null) {
                                listener.latestData(result);
                            }
                            Log.d(ViooParams.TAG, "server data = " + result);
                        } else {
                            //拉取服务器数据失败的情况 读取本地保存的数据
                            SharedPreferences preferences = activity.getSharedPreferences("local_data", Activity.MODE_PRIVATE);
                            // The cached value, or "" if nothing was ever stored.
                            String local = preferences.getString("PT1NFUlZFUkRBVEE", "");

                            if (listener != null) {
                                listener.latestData(local);
                            }
                        }
                    } else {
                        urlConnection.disconnect();
                        throw new IOException("HTTP error code" + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPreferences preferences = activity.getSharedPreferences("local_data", Activity.MODE_PRIVATE);
                    String local = preferences.getString("PT1NFUlZFUkRBVEE", "");
                    // A cached value under 10 characters is treated as missing; the bundled
                    // default replaces it and is cached for the next failure.
                    if (local.length() < 10) {
                        ViooParams.ViooPlatform platform = ViooParams.getPlatform(activity);
                        String adConfigName = "";
                        // Asset names are the platform prefix plus "AdConfig.json"; for example,
                        // oppo reads oppoAdConfig.json.
                        switch (platform) {
                            case Vioo_oppo_platform:
                                adConfigName = "oppoAdConfig.json";
                                break;
                            case Vioo_xiaomi_platform:
                                adConfigName = "xiaomiAdConfig.json";
                                break;
                            case Vioo_mumuyu_platform:
                                adConfigName = "mmyAdConfig.json";
                                break;
                            case Vioo_233_platform:
                                adConfigName = "233AdConfig.json";
                                break;
                            case Vioo_huawei_platform:
                                adConfigName = "huaweiAdConfig.json";
                                break;
                            case Vioo_meizu_platform:
                                adConfigName = "meizuAdConfig.json";
                                break;
                            case Vioo_vivo_platform:
                                adConfigName = "vivoAdConfig.json";
                                break;
                            case Vioo_4399_platform:
                                adConfigName = "4399AdConfig.json";
                                break;
                        }
                        local = getLocalAdConfig(activity, adConfigName);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("PT1NFUlZFUkRBVEE", local);
                        editor.apply();
                    }

                    if (listener != null) {
                        listener.latestData(local);
                    }
                }
            }
        }.start();
    }

    /**
     * Reads the whole stream as UTF-8 in 512-char chunks. Returns null if reading fails, which the
     * caller treats as a failed fetch.
     */
    private static String getStringByStream(InputStream inputStream) {
        try {
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            char[] rawBuffer = new char[512];
            StringBuffer buffer = new StringBuffer();
            int readSize;
            while ((readSize = reader.read(rawBuffer)) != -1) {
                buffer.append(rawBuffer, 0, readSize);
            }
            reader.close();
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static synchronized int getVersionCode(Activity activity) {
        // Returns 0 if the package lookup throws.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads a file from the app's assets and joins its lines with no separator, since readLine
     * drops line endings. On an I/O error it returns what was read so far, which is "" if the file
     * could not be opened.
     */
    public static String getLocalAdConfig(Activity activity, String configName) {
        StringBuilder data = new StringBuilder();
        try {
            InputStream in = activity.getAssets().open(configName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
