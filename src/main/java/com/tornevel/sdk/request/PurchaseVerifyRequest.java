/*
 * Sends the user, the game's order id, the product and the purchase token to verify. On
 * acceptance, onOk consumes the purchase through BillingManager before paySuccess reports the
 * order id.
 */
package com.tornevel.sdk.request;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.session.BillingManager;
import com.tornevel.sdk.session.UserCache;

/**
 * Has the backend verify a Play purchase; a verified purchase is consumed, then reported paid.
 */
public class PurchaseVerifyRequest extends PayRequest {

    private final Purchase purchase;
    private final String orderId;

    public PurchaseVerifyRequest(Activity activity, Purchase purchase, PPSdkListener.IPayListener payListener) {
        super(activity, payListener);
        this.purchase = purchase;
        // The game's order id travels in the purchase as its obfuscated account id.
        this.orderId = purchase.getAccountIdentifiers() == null ? ""
                : purchase.getAccountIdentifiers().getObfuscatedAccountId();
    }

    /**
     * A purchase without account identifiers sends "" as orderId, and paySuccess then reports "".
     */
    public void request(String productId) {
        send("verify",
                "userId", UserCache.getInstance().getCurrentUserId(),
                "orderId", orderId,
                "productId", productId,
                "purchaseToken", purchase.getPurchaseToken());
    }

    @Override
    void onOk(ApiResult result) {
        // Consumed only in onOk, so a refused or failed check makes no consume call.
        BillingManager.getInstance().consumePurchase(purchase);
        if (payListener != null) {
            payListener.paySuccess(orderId);
        }
    }
}
