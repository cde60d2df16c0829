// Stand-in for SkuDetails of the in-app billing helpers (com.android.vending.billing.util), which no
// registry serves: one product the store lists, with its price.
package com.android.vending.billing.util;

public class SkuDetails {
    String sku;
    String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String toString() {
        return "SkuDetails:" + sku + " " + price;
    }
}
