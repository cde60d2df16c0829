/*
 * Billing purchase callback with an empty body; a finished purchase changes no state here.
 */
package com.drasalin.tcmaid;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    final MainFragment2 fragment;

    PurchaseFinishedListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    }
}
