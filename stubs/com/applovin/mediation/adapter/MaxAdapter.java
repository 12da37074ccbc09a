// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {
    enum InitializationStatus { INITIALIZED_SUCCESS }

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String message);
    }

    String getAdapterVersion();

    String getSdkVersion();

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener);

    void onDestroy();
}
