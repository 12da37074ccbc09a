// Stand-in for the Mintegral SDK (com.mbridge.msdk): a native advanced ad is a view of one colour with the
// network's name that loads on the main looper (MBNativeAdvancedHandler.failNextLoad makes the next load fail).
package com.mbridge.msdk.out;

public enum MBMultiStateEnum { positive, negative }
