// Stand-in for Google Play Billing (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The Play Store behind the BillingClient stand-in: the catalog (class path billing/catalog.properties,
 * product id = formatted price), the owned (bought, not yet consumed) purchases and the "next flow pays"
 * switch. Tests reset it by setting {@code instance} to null.
 */
public final class PlayStoreStandIn {
    private static PlayStoreStandIn instance;

    private final Properties catalog = new Properties();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean payNext;

    private PlayStoreStandIn() {
        try (InputStream in = PlayStoreStandIn.class.getResourceAsStream("/billing/catalog.properties")) {
            if (in == null) throw new IllegalStateException("billing/catalog.properties is not on the class path");
            catalog.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static synchronized PlayStoreStandIn get() {
        if (instance == null) instance = new PlayStoreStandIn();
        return instance;
    }

    /** The next billing flow (only that one) ends paid; otherwise the user cancels. */
    public static void payNextFlow() {
        PlayStoreStandIn store = get();
        synchronized (store) {
            store.payNext = true;
        }
    }

    /** A copy of the purchases bought and not yet consumed. */
    public static List<Purchase> ownedPurchases() {
        return get().owned();
    }

    synchronized String price(String productId) {
        return productId == null ? null : catalog.getProperty(productId);
    }

    synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    synchronized boolean consume(String purchaseToken) {
        return owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
    }

    /** One purchase screen: its response code; a paid flow adds its new purchase to {@code bought}. */
    synchronized BillingResult flow(String productId, String obfuscatedAccountId, List<Purchase> bought) {
        if (price(productId) == null) {
            return new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: " + productId);
        }
        for (Purchase p : owned) {
            if (p.getProducts().contains(productId)) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + productId);
            }
        }
        // Without a prior payNextFlow call every flow ends USER_CANCELED at once, where the real
        // Play Store waits for the user's choice on its purchase screen; clearing payNext
        // afterwards makes only one flow pay.
        if (!payNext) {
            return new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled the purchase");
        }
        payNext = false;
        ThreadLocalRandom r = ThreadLocalRandom.current();
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", r.nextInt(10000), r.nextInt(10000), r.nextInt(10000), r.nextInt(100000));
        String token = UUID.randomUUID().toString().replace("-", "") + "." + UUID.randomUUID().toString().replace("-", "");
        // The purchase is always PURCHASED here and never PENDING, which the real Play Store can
        // return for some payment methods.
        Purchase purchase = new Purchase(orderId, productId, token, Purchase.PurchaseState.PURCHASED, obfuscatedAccountId);
        owned.add(purchase);
        bought.add(purchase);
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
