/*
 * Checks PurchasePremiumActivity. It lists five benefits and shows the text passed in the
 * "firstTimePurchase" extra as a warning. Premium is bought only once
 * PlayStoreBillingStandIn.letPurchasesThrough(true) has been called; FullVersionManager then
 * reports it purchased and a thank-you dialog tagged "customizable_dialog" shows. Without the
 * extra the warning is gone.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.zaltazo.photoresizer.activity.PurchasePremiumActivity;
import com.zaltazo.photoresizer.iap.FullVersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Test
    public void listsTheBenefitsAndBuysPremiumOnlyWhenTheStoreLetsThePurchaseThrough() {
        // A fresh start, so no purchase is stored before the first click.
        TestHost.start("premium");
        Intent intent = new Intent().putExtra("firstTimePurchase", "Rename is premium");
        PurchasePremiumActivity activity = Robolectric.buildActivity(PurchasePremiumActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.mainRecyclerView);
        list.measure(0, 0);
        // Laid out so each benefit row is a child whose description can be read.
        list.layout(0, 0, 1080, 5000);
        List<String> benefits = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            benefits.add(((TextView) list.getChildAt(i).findViewById(R.id.descriptionTextView)).getText().toString());
        assertEquals(List.of("No ads", "Preserve metadata", "Batch renaming", "Select output folder", "You support development of the app"), benefits);
        TextView warning = activity.findViewById(R.id.premiumWarningTextView);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals("Rename is premium", warning.getText().toString());

        // The store does not let this first purchase through: nothing is marked purchased and no
        // dialog appears.
        activity.findViewById(R.id.purchaseButton).performClick();
        TestHost.idle();
        assertFalse(FullVersionManager.isPurchased());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("customizable_dialog"));

        PlayStoreBillingStandIn.letPurchasesThrough(true);
        activity.findViewById(R.id.purchaseButton).performClick();
        TestHost.idle();
        // After a purchase is let through, FullVersionManager reports premium as bought.
        assertTrue(FullVersionManager.isPurchased());
        DialogFragment thanks = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("customizable_dialog");
        // The dialog's "title" argument is the thank-you string, and the dialog is on screen.
        assertEquals(activity.getString(R.string.general_thankYou), thanks.getArguments().getString("title"));
        assertTrue(thanks.getDialog().isShowing());

        // Started without the extra, the warning view is hidden.
        PurchasePremiumActivity plain = Robolectric.setupActivity(PurchasePremiumActivity.class);
        assertEquals(View.GONE, plain.findViewById(R.id.premiumWarningTextView).getVisibility());
    }
}
