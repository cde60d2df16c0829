// Stand-in for Purchase of the in-app billing helpers (com.android.vending.billing.util), which no
// registry serves: one product the store reports as owned.
package com.android.vending.billing.util;

public class Purchase {
    String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String toString() {
        return "PurchaseInfo:" + sku;
    }
}
