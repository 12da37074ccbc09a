// Stand-in for the Tapjoy SDK (com.tapjoy): a limited connect that succeeds on the main looper, placements
// whose content loads there (failNextLoad makes the next request fail) and shows a full-screen placeholder.
package com.tapjoy;

public interface TJPlacementListener {
    void onContentDismiss(TJPlacement placement);

    void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId);

    void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity);

    void onClick(TJPlacement placement);

    void onRequestSuccess(TJPlacement placement);

    void onRequestFailure(TJPlacement placement, TJError error);

    void onContentShow(TJPlacement placement);

    void onContentReady(TJPlacement placement);
}
