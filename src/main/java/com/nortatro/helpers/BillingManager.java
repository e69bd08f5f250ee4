package com.nortatro.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Inventory;

/**
 * Holds an IabHelper keyed by the given public key. Most lifecycle hooks are empty, and the
 * listener parameters are not stored.
 */
public class BillingManager {
    Activity activity;
    public Inventory inventory;
    IabHelper billingHelper;

    public BillingManager(Activity activity, BillingListener listener, IabHelper.OnIabSetupFinishedListener onSetupListener, IabHelper.QueryInventoryFinishedListener onQueryListener, String base64EncodedPublicKey) {
        this.activity = activity;
        billingHelper = new IabHelper(activity, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);
        initialize();
    }

    /**
     * The result is inverted: true means the activity should handle the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the billing helper did not handle the result
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        } else {

            return false;
        }
    }

    public void dispose() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }

        // After dispose, handleActivityResult would throw because billingHelper is null.
        billingHelper = null;
    }

    public void initialize() {

    }

    public void onResume() {
        onPause();
    }

    public void onStart() {

    }

    public void onPause() {

    }

    public interface BillingListener {


    }

    /**
     * Always reports billing as unsupported, whatever the context.
     */
    public static boolean isSupported(Context context) {
        return false;
    }
}
