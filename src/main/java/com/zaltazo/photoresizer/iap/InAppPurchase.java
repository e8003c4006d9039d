package com.zaltazo.photoresizer.iap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.zaltazo.photoresizer.classes.Globals;

/**
 * Buys the premium version and restores it, through the billing service. An owned premium
 * product marks the app as purchased in Globals and in the "preferences" shared preferences that
 * CommonFunctions.loadPreferences reads.
 */
public class InAppPurchase {
    /**
     * Only this product marks the app as purchased; any other owned product is ignored by
     * onProductOwned.
     */
    public static final String PREMIUM_PRODUCT_ID = "photoresizer_premium";

    private AppCompatActivity mActivity;

    public InAppPurchase(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Runs the purchase flow for the product. A paid purchase is announced with the
     * "com.jag.appPurchased" broadcast; an unpaid one changes nothing.
     */
    public void performPurchaseFlow(String productId)
    {
        int response = PlayStoreBillingStandIn.launchPurchaseFlow(productId);
        // An already-owned result still records ownership, but not as a new purchase, so no thanks
        // broadcast is sent. Any other response changes nothing.
        if (response == PlayStoreBillingStandIn.RESULT_OK)
            onProductOwned(productId, true);
        else if (response == PlayStoreBillingStandIn.RESULT_ITEM_ALREADY_OWNED)
            onProductOwned(productId, false);
    }

    /**
     * Restores the purchase state from the products the billing service says are owned.
     */
    public void queryPurchases()
    {
        for (String productId : PlayStoreBillingStandIn.queryOwnedProducts())
            onProductOwned(productId, false);
    }

    private void onProductOwned(String productId, boolean isNewPurchase)
    {
        if (!PREMIUM_PRODUCT_ID.equals(productId))
            return;

        // Globals is set first so isPurchased sees the change at once; apply() writes the
        // preference in the background.
        Globals.isPurchased = true;
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isPurchased", true).apply();

        // Restores and already-owned results pass false, so only a paid purchase sets these flags
        // and broadcasts.
        if (isNewPurchase) {
            // Kept in Globals too, so a screen that misses the broadcast still thanks the user on
            // resume.
            Globals.showPurchaseNotification = true;
            Globals.isFirstTimePurchase = true;

            // Receivers match on this action. The extra is always true when sent from here.
            Intent intent = new Intent("com.jag.appPurchased");
            intent.putExtra("firstTimePurchase", true);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }
}
