// Stand-in for Google Play Billing (a billing service), not the real library. See README.
package com.android.billingclient.api;

/**
 * Carries only the id and type, whereas Play Billing builds SkuDetails from JSON that also has
 * price and title.
 */
public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }
}
