// Stand-in for the Mintegral SDK (com.mbridge.msdk): the init result.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String message);
}
