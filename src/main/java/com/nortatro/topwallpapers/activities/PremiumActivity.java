/*
 * Shows the premium screen: a portrait-locked page with a back toolbar, a styled description and a
 * buy button that drives a BillingManager. The manager is built in onCreate, gets every activity
 * result forwarded from onActivityResult, is started by the buy button and is disposed in
 * onDestroy. Its lifetime is therefore tied to this activity.
 */
package com.nortatro.topwallpapers.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.nortatro.helpers.BillingManager;
import com.nortatro.topwallpapers.R;

public class PremiumActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    BillingManager purchaseManager;

    /**
     * Results of activities launched on the manager's behalf come back to the activity, so each
     * one is handed to BillingManager unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_premium);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built once per onCreate with this activity as host; the buy button and onDestroy both
        // reach it through this field.
        purchaseManager = new BillingManager(activity, new BillingManager.BillingListener() {
        }, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(Purchase purchase, IabResult result) {
                System.out.println("Purchase successful " + purchase);
            }
        }, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        }, "");

        // createFromAsset throws if Roboto-Light.ttf is missing from the assets, so the screen
        // cannot open without that file.
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        TextView descriptionTextView = (TextView) findViewById(R.id.premium_description_textview);
        descriptionTextView.setTypeface(myCustomFont);
        Button submitButton = (Button) findViewById(R.id.buy_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager's onStart runs only on a tap of the buy button, never during
                // onCreate.
                purchaseManager.onStart();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips dispose when the field was never assigned.
        if (purchaseManager != null) {
            purchaseManager.dispose();
        }
    }
}
