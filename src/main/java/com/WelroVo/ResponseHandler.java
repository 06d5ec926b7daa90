/*
 * Relays every billing answer to the PurchaseObserver registered last, as a callback posted to
 * that observer's handler; only purchase responses also touch storage, writing the order first.
 */
package com.WelroVo;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.function.Consumer;

/**
 * Hands the billing service's answers to the registered PurchaseObserver, on its handler.
 */
public class ResponseHandler {

    /**
     * Volatile because register and the billing answers can run on different threads; the tests
     * also read it to see a new observer arrive.
     */
    static volatile PurchaseObserver sPurchaseObserver;

    public static void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    private static void post(final Consumer<PurchaseObserver> callback) {
        // Read once, so a concurrent register cannot split the null check from the call. With no
        // observer, the answer is dropped, not kept.
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(() -> callback.accept(observer));
        }
    }

    static void checkBillingSupportedResponse(boolean supported) {
        post(observer -> observer.onBillingSupported(supported));
    }

    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        post(observer -> observer.startBuyPageActivity(pendingIntent, intent));
    }

    static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        post(observer -> observer.onRequestPurchaseResponse(request, responseCode));
    }

    static void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        post(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
    }

    /** Records the order in the PurchaseDatabase, then hands it on with the item's quantity. */
    static void purchaseResponse(PurchaseDatabase db, Consts.PurchaseState purchaseState, String productId,
            String orderId, long purchaseTime, String developerPayload) {
        // Written on the caller's thread before posting, while the database is still open and even
        // when no observer is registered.
        int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
        post(observer -> observer.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
                developerPayload));
    }
}
