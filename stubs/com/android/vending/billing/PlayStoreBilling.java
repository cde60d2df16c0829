// Stand-in for the Play Store's in-app billing service (IInAppBillingService) that the billing
// helpers bind to. It is not served here. It lists every product asked for, each at one price,
// and owns none.
//
// FOR TESTS ONLY: OWNED_SKUS is a plain collection that test code may fill with product ids before
// the app queries its inventory; those products then count as bought. Nothing in the app or in the
// start command writes to it, so outside tests every product stays unpaid.
package com.android.vending.billing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PlayStoreBilling {
    /** Price the store shows for every product. */
    public static final String PRICE = "$1.99";

    /** Products the store reports as owned: empty, filled only by tests (see above). */
    public static final Set<String> OWNED_SKUS = Collections.synchronizedSet(new HashSet<String>());

    private PlayStoreBilling() {
    }

    public static boolean isOwned(String sku) {
        return OWNED_SKUS.contains(sku);
    }
}
