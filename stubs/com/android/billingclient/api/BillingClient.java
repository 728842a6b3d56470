// Stand-in for Google Play Billing (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Concrete here; answers from {@link PlayStoreStandIn}, callbacks posted to the main looper. */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        return new Builder();
    }

    public static final class Builder {
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() { pendingPurchases = true; return this; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (state == ConnectionState.CONNECTED) {
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        } else if (state != ConnectionState.DISCONNECTED) {
            listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, state == ConnectionState.CONNECTING
                    ? "Client is already in the process of connecting to billing service."
                    : "Client was already closed and can't be reused. Please create another instance."));
        } else {
            state = ConnectionState.CONNECTING;
            // Setup always succeeds here, one main-looper turn later. The Play Billing client
            // binds to the Play Store service and can report failures such as BILLING_UNAVAILABLE.
            post(() -> {
                if (state != ConnectionState.CONNECTING) return; // ended meanwhile
                state = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) return disconnected();
        // Only PRODUCT_DETAILS is supported here. The Play Billing client can also report other
        // features, such as subscriptions, as supported.
        return FeatureType.PRODUCT_DETAILS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        PlayStoreStandIn store = PlayStoreStandIn.get();
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String price = store.price(p.productId);
            if (price != null && ProductType.INAPP.equals(p.productType)) found.add(new ProductDetails(p.productId, price));
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        PlayStoreStandIn store = PlayStoreStandIn.get();
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            String price = store.price(sku);
            if (price != null && SkuType.INAPP.equals(params.skuType)) found.add(new SkuDetails(sku, price));
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        queryPurchases(skuType, listener);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchases(params.productType, listener);
    }

    private void queryPurchases(String type, final PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        // Any type but inapp gets an empty list here, where the Play Billing client returns the
        // owned subscriptions for subs.
        final List<Purchase> owned = ProductType.INAPP.equals(type) ? PlayStoreStandIn.get().owned() : new ArrayList<>();
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onConsumeResponse(disconnected(), params.purchaseToken));
            return;
        }
        post(() -> listener.onConsumeResponse(PlayStoreStandIn.get().consume(params.purchaseToken)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken));
    }

    /** Returns at once; the purchase screen's outcome reaches the PurchasesUpdatedListener later. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!isReady()) {
            final BillingResult r = disconnected();
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(r, null));
            return r;
        }
        // The activity is never used: no purchase screen opens, and PlayStoreStandIn.flow decides
        // the result.
        post(() -> {
            List<Purchase> bought = new ArrayList<>();
            BillingResult r = PlayStoreStandIn.get().flow(params.productId, params.obfuscatedAccountId, bought);
            purchasesUpdatedListener.onPurchasesUpdated(r, bought.isEmpty() ? null : bought);
        });
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
