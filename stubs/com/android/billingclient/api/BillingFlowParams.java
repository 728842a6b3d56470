// Stand-in for Google Play Billing (not served by Maven Central): only the members this app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final String obfuscatedAccountId;
    /** The product the flow buys: the first ProductDetailsParams entry, or the SkuDetails. */
    final String productId;

    private BillingFlowParams(String obfuscatedAccountId, String productId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.productId = productId;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String obfuscatedAccountId;
        private List<ProductDetailsParams> productDetailsParamsList;
        private SkuDetails skuDetails;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) { this.obfuscatedAccountId = obfuscatedAccountId; return this; }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { productDetailsParamsList = new ArrayList<>(list); return this; }

        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }

        public BillingFlowParams build() {
            boolean hasProducts = productDetailsParamsList != null && !productDetailsParamsList.isEmpty();
            if (hasProducts == (skuDetails != null)) throw new IllegalArgumentException("Details of the products must be provided.");
            String id = hasProducts ? productDetailsParamsList.get(0).productDetails.getProductId() : skuDetails.getSku();
            return new BillingFlowParams(obfuscatedAccountId, id);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) { this.productDetails = productDetails; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }

            public ProductDetailsParams build() {
                if (productDetails == null) throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
