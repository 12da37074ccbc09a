// Stand-in for the AppLovin MAX SDK (com.applovin): the types a mediation adapter is built on, nothing more.
package com.applovin.sdk;

/** The host SDK an adapter is made for. */
public class AppLovinSdk {
}
