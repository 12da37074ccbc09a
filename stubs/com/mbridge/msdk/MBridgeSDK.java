// Stand-in for the Mintegral SDK (com.mbridge.msdk): its init; init succeeds on the main looper.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

import standin.StandInAds;

public class MBridgeSDK {
    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void setConsentStatus(Context context, int status) {
    }

    /**
     * Always reports success; the SDK's init can also call onInitFail.
     */
    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        StandInAds.post(listener::onInitSuccess);
    }
}
