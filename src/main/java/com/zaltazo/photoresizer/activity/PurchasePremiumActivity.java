/*
 * Presents premium benefits and a purchase button that starts the in-app purchase flow. An
 * optional string extra becomes a warning text, which is hidden when the extra is absent. Purchase
 * completion arrives two ways: a local broadcast while the receiver is registered, and the
 * Globals.showPurchaseNotification flag checked in onCreate and onResume. Both paths end in
 * onAppPurchased, which shows a thank-you dialog and clears the flag.
 */
package com.zaltazo.photoresizer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.PremiumBenefitsAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.iap.InAppPurchase;

public class PurchasePremiumActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    PremiumBenefitsAdapter mAdapter;
    BroadcastReceiver mBroadcastReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_premium);
        // A missing intent or extra passes null, which hides the warning text view.
        setupViews(getIntent()!=null?getIntent().getStringExtra("firstTimePurchase"):null);
        registerBroadcastReceivers();

        // Handles a purchase flagged before this screen existed. If the flag is set and
        // isFirstTimePurchase is true, the dialog shows here and the flag is cleared, so the
        // following onResume does not show it again. If isFirstTimePurchase is false, nothing
        // shows and the flag stays set.
        if (Globals.showPurchaseNotification)
            onAppPurchased(Globals.isFirstTimePurchase);

    }
    @Override
    public void onResume() {
        super.onResume();

        if (Globals.showPurchaseNotification)
            onAppPurchased(Globals.isFirstTimePurchase);

    }

    //called from view
    public void startIAP()
    {
        InAppPurchase inAppPurchase=new InAppPurchase(this);
        // Each tap creates a fresh InAppPurchase bound to this activity and starts the flow for
        // the product id photoresizer_premium.
        inAppPurchase.performPurchaseFlow("photoresizer_premium");
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setupViews(String extraFirstTimePurchase)
    {

         mRecyclerView=findViewById(R.id.mainRecyclerView);
         mAdapter=new PremiumBenefitsAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        Button button=findViewById(R.id.purchaseButton);
        button.setOnClickListener(view -> startIAP());

        TextView textView=findViewById(R.id.premiumWarningTextView);

        if (extraFirstTimePurchase==null)
            textView.setVisibility(View.GONE);
        else
            textView.setText(extraFirstTimePurchase);

    }



    private void registerBroadcastReceivers() {
        IntentFilter intentFilter=new IntentFilter("com.jag.appPurchased");


        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent!=null && intent.getAction()!=null) {
                    switch (intent.getAction()) {
                        case "com.jag.appPurchased": {
                            // A broadcast without the extra counts as a first-time purchase, since
                            // the default is true.
                            boolean isFirstTime=intent.getBooleanExtra("firstTimePurchase",true);
                            onAppPurchased(isFirstTime);
                            break;
                        }

                    }
                }
            }
        };

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mBroadcastReceiver, intentFilter);

    }

    public void onAppPurchased(boolean isNewPartialPurchase)
    {
        // Only a true argument shows the dialog and clears the flag; false leaves
        // Globals.showPurchaseNotification untouched.
        if (isNewPartialPurchase)
        {
            CommonFunctions.showThankYouDialog(this);
            Globals.showPurchaseNotification=false;
        }
    }
}
