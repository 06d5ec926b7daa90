/*
 * Bridges billing answers to an Activity. ResponseHandler wraps each answer in a Runnable and
 * hands it to post, which queues it on the Handler, and startBuyPageActivity launches the market's
 * buy page from the Activity.
 */
package com.WelroVo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the market's answers through ResponseHandler; every callback runs on the given
 * handler's thread.
 */
public abstract class PurchaseObserver {

    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    /**
     * quantity is the number of PURCHASED orders the item has in PurchaseDatabase right after this
     * order was written.
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /** Runs a callback on the handler's thread. */
    void post(Runnable callback) {
        mHandler.post(callback);
    }

    /** Starts the market's buy page from the activity. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // Zero masks and flags change none of the pending intent's flags. A failed start is
            // only logged, and the request still waits for its RESPONSE_CODE broadcast.
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e("PurchaseObserver", "error starting the buy page", e);
        }
    }
}
