/*
 * Sets up a toolbar and a floating action button that shows a snackbar. It creates an IabHelper
 * with the key string and starts its asynchronous setup, which reports the setup result in a
 * toast. It then launches a subscription purchase flow for a fixed SKU. The purchase outcome is
 * also shown in toasts. onActivityResult gives the helper first claim on returned results so the
 * purchase flow can complete.
 */
package com.obroria.jelly.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.obroria.jelly.R;

import java.util.Random;

public class PurchaseFirst extends AppCompatActivity {

    final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Created in onCreate and used again in onActivityResult.
     */
    IabHelper iabHelper;

    /**
     * The anonymous listeners below use this reference as the Context for toasts and the purchase
     * flow.
     */
    AppCompatActivity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_purchase_first);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // startSetup returns at once; the listener reports the result later on its own.
        iabHelper = new IabHelper(activity, base64PublicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Toast.makeText(activity, "Problem setting up In-app Billing: " + result, Toast.LENGTH_LONG).show();
                }

                Toast.makeText(activity, "Setting up In-app Billing: " + result, Toast.LENGTH_LONG).show();
            }
        });

        // Exceptions thrown while launching the flow are shown as a toast instead of ending the
        // activity.
        try {
            String PURCHASE_SKU = "com.obroria.jelly.unlock";

            String isProfile = "purchase";

            if (isProfile.equals("profile")) {
                PURCHASE_SKU = "com.obroria.jelly.profile.unlock";
            }
            // PURCHASE_SKU may be reassigned, so an anonymous class cannot capture it; this final
            // copy is captured instead.
            final String purchaseSku = PURCHASE_SKU;
            // The request code is a random value from 0 to 999; the same code returns through
            // onActivityResult to the helper.
            iabHelper.launchSubscriptionPurchaseFlow(activity, PURCHASE_SKU, new Random().nextInt(1000), new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        Toast.makeText(activity, "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The thank-you toast appears only when the completed purchase is for the
                    // requested SKU.
                    if (purchase.getSku().equals(purchaseSku)) {
                        Toast.makeText(activity, "Thank you for upgrading to premium!", Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to the helper's flow; other
        // results go to the superclass.
        if (iabHelper.handleActivityResult(requestCode, resultCode, data) ){
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
