// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation.adapters;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

/** What every adapter builds on: the host SDK and the reward the host configured. */
public abstract class MediationAdapterBase implements MaxAdapter {
    protected final AppLovinSdk sdk;
    private final MaxReward reward = new MaxReward();

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public MaxReward getReward() {
        return reward;
    }
}
