/*
 * Starts in-app billing setup as soon as it is constructed and offers thin calls for buying,
 * querying and handling the purchase result. Every constructor ends in the third one, which
 * creates the helper, turns on its debug logging and calls initialize, so setup starts before the
 * constructor returns. Listeners must be passed in up front, because the later calls read them
 * from fields. A purchase started by onStart comes back through the activity's onActivityResult,
 * which has to forward it to handleActivityResult.
 */
package com.nortatro.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.IabBroadcastReceiver;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Inventory;

/**
 * Holds an IabHelper keyed by the given public key. Most lifecycle hooks are empty, and the
 * listeners are stored and handed to the helper where each is used.
 */
public class BillingManager {
    Activity activity;
    public Inventory inventory;
    IabHelper billingHelper;
    public IabBroadcastReceiver broadcastReceiver;
    IabHelper.OnIabSetupFinishedListener onSetupListener;
    IabHelper.QueryInventoryFinishedListener onQueryListener;
    IabHelper.OnIabPurchaseFinishedListener onPurchaseListener;

    /**
     * Delegates with a null query listener, so queryInventory on an instance built this way hands
     * null to the helper. The purchase listener is stored only after setup has already started.
     */
    public BillingManager(Activity activity, BillingListener listener, IabHelper.OnIabPurchaseFinishedListener onPurchaseListener, IabHelper.OnIabSetupFinishedListener onSetupListener, String base64EncodedPublicKey) {
        this(activity, listener, onSetupListener, null, base64EncodedPublicKey);
        this.onPurchaseListener = onPurchaseListener;
    }

    /**
     * Differs from the first overload only in the type of its third argument, which selects this
     * one; no purchase listener is stored.
     */
    public BillingManager(Activity activity, BillingListener listener, IabHelper.QueryInventoryFinishedListener onQueryListener, IabHelper.OnIabSetupFinishedListener onSetupListener, String base64EncodedPublicKey) {
        this(activity, listener, onSetupListener, onQueryListener, base64EncodedPublicKey);
    }

    public BillingManager(Activity activity, BillingListener listener, IabHelper.OnIabSetupFinishedListener onSetupListener, IabHelper.QueryInventoryFinishedListener onQueryListener, String base64EncodedPublicKey) {
        this.activity = activity;
        this.onSetupListener = onSetupListener;
        this.onQueryListener = onQueryListener;
        billingHelper = new IabHelper(activity, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);
        initialize();
    }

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

        billingHelper = null;
    }

    public void initialize() {
        billingHelper.startSetup(onSetupListener);

    }

    public void onResume() {
        onPause();
    }

    public void onStart() {
        // Starts the purchase of the "premium" item with request code 10001; that code comes back
        // in handleActivityResult.
        billingHelper.launchPurchaseFlow(activity, "premium", 10001, onPurchaseListener);
    }

    public void queryInventory() {
        billingHelper.queryInventoryAsync(onQueryListener);
    }

    public void onPause() {

    }

    public interface BillingListener {


    }

    public static boolean isSupported(Context context) {
        // Reports false for every context.
        return false;
    }
}
