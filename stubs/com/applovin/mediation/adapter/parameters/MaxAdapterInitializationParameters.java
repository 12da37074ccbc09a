// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
