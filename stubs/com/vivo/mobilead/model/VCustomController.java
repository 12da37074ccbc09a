// Stand-in for the vivo ad SDK (com.vivo.mobilead): what the app lets the SDK use; by default all of
// it, with no location or IMEI handed over.
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    public VLocation getLocation() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getImei() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanPersonalRecommend() {
        return true;
    }

    public boolean isCanUseImsi() {
        return true;
    }

    public boolean isCanUseApplist() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseMac() {
        return true;
    }

    public boolean isCanUseIp() {
        return true;
    }
}
