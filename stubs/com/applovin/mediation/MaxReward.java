// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.mediation;

/** The reward a rewarded ad grants, as the host configured it. */
public class MaxReward {
}
