// Stand-in for the Tapjoy SDK (com.tapjoy): a limited connect that succeeds on the main looper, placements
// whose content loads there (failNextLoad makes the next request fail) and shows a full-screen placeholder.
package com.tapjoy;

/** A purchase or reward the content asks for. */
public class TJActionRequest {
}
