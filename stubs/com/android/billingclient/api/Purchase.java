// Stand-in for Google Play Billing (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    private final String obfuscatedAccountId;

    /**
     * Takes its fields directly and is package-private, where the real Purchase is built from
     * purchase JSON and a signature.
     */
    Purchase(String orderId, String productId, String purchaseToken, int purchaseState, String obfuscatedAccountId) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getOrderId() { return orderId; }

    public String getPurchaseToken() { return purchaseToken; }

    public List<String> getProducts() { return Collections.singletonList(productId); }

    public ArrayList<String> getSkus() { return new ArrayList<>(getProducts()); }

    public int getPurchaseState() { return purchaseState; }

    /** Null when the flow carried no obfuscated account id, as in the real library. */
    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    @Override
    public String toString() { return "Purchase{" + orderId + ", " + productId + ", " + purchaseToken + "}"; }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
