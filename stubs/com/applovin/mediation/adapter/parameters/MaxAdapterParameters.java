// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation.adapter.parameters;

import java.util.Map;

public interface MaxAdapterParameters {
    /** What the app set on the ad locally, handed to the adapter. */
    Map<String, Object> getLocalExtraParameters();
}
