// Stand-in for the maio SDK (under jp.obvanex.sdk.android): after init its zones fill on the main looper
// (failNextLoad leaves the next fill out); show puts up a full-screen placeholder with a Close button.
package jp.obvanex.sdk.android;

public enum FailNotificationReason { RESPONSE, NETWORK_NOT_READY, NETWORK, UNKNOWN, AD_STOCK_OUT, VIDEO }
