/*
 * Stand-in for the Play Store billing service, which can't be had here (no Play Store, no Google
 * Play Billing library). It owns nothing by default: queries find no purchase and every purchase
 * flow ends unpaid, as if the user cancelled it. Only a test's own call to setOwned or
 * letPurchasesThrough(true) makes it own a product or let a purchase through; reset() undoes both.
 * The state is static, like the one billing service of a device.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlayStoreBillingStandIn {
    /** The purchase went through and the product is now owned. */
    public static final int RESULT_OK = 0;
    /** The purchase flow ended unpaid. */
    public static final int RESULT_USER_CANCELED = 1;
    /** The product was already owned, so nothing was bought. */
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> sOwnedProducts = new LinkedHashSet<>();
    private static boolean sLetPurchasesThrough = false;

    private PlayStoreBillingStandIn() {
    }

    /** Makes the product owned, as if it had been bought before. For tests. */
    public static synchronized void setOwned(String productId) {
        sOwnedProducts.add(productId);
    }

    /** With true, later purchase flows are paid and make their product owned. For tests. */
    public static synchronized void letPurchasesThrough(boolean letThrough) {
        sLetPurchasesThrough = letThrough;
    }

    /** Back to the default: nothing owned, purchases end unpaid. */
    public static synchronized void reset() {
        sOwnedProducts.clear();
        sLetPurchasesThrough = false;
    }

    /** The ids of the owned products, in the order they became owned. */
    public static synchronized List<String> queryOwnedProducts() {
        return new ArrayList<>(sOwnedProducts);
    }

    /**
     * Runs the purchase flow for the product and returns RESULT_OK when it was paid (the product
     * is then owned), RESULT_ITEM_ALREADY_OWNED when it was owned already, and
     * RESULT_USER_CANCELED otherwise.
     */
    public static synchronized int launchPurchaseFlow(String productId) {
        if (sOwnedProducts.contains(productId))
            return RESULT_ITEM_ALREADY_OWNED;
        // The real service shows a purchase screen and can also report errors such as billing
        // unavailable; here the flow ends at once with only these three results.
        if (!sLetPurchasesThrough)
            return RESULT_USER_CANCELED;
        sOwnedProducts.add(productId);
        return RESULT_OK;
    }
}
