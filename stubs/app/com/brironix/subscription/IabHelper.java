// Stand-in for the Google Play in-app billing helper (the "TrivialDrive" IabHelper) - NOT the real thing.
// It talks to no billing service: setup succeeds, the inventory holds no purchase, every purchase flow
// ends in a failure result and handleActivityResult returns false. The app is never told it was paid.
package com.brironix.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private static final String TAG = "IabHelper";

    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Both arguments are ignored here; the real helper keeps the context and uses the public key
     * to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Setup (stand-in, no billing service).");
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed && listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                            new Inventory());
                }
            }
        });
    }

    /**
     * No setup or dispose check and a synchronous callback, whereas the real helper throws
     * IllegalStateException before setup or after dispose.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Purchase of " + sku + " refused (stand-in, no billing service).");
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "No billing service in this build"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
