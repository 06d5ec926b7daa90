/*
 * Sends in-app billing requests to the market through a bound service and matches the market's
 * later broadcasts back to them. Each request builds its Bundle in its constructor. runRequest
 * then either sends it over mService or queues it and binds, and onServiceConnected sends the
 * queue in order. A reply with a REQUEST_ID parks the request in mSentRequests until onReceive
 * gets the RESPONSE_CODE broadcast carrying that id, while purchase-state broadcasts are parsed
 * into orders and recorded through ResponseHandler. setContext must come before the first request
 * and unbind after the last.
 */
package com.WelroVo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Sends billing requests to the market's billing service, binding on first use and queueing them
 * until connected, and hands the market's replies and broadcasts to ResponseHandler.
 */
public class BillingService extends BroadcastReceiver implements ServiceConnection {

    private static final String TAG = "BillingService";

    private Context mContext;
    /**
     * Null until onServiceConnected, and null again after a disconnect or a failed send. It is
     * read and written only under the BillingService lock, which is how runRequest chooses between
     * sending and queueing.
     */
    private IMarketBillingService mService;
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Keyed by the REQUEST_ID of the market's reply; an entry leaves only when onReceive gets the
     * RESPONSE_CODE broadcast with that id.
     */
    private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    abstract class BillingRequest {
        final Bundle mRequest = new Bundle();

        /**
         * mContext is read here, so building any request before setContext throws a
         * NullPointerException.
         */
        BillingRequest(String method) {
            mRequest.putString(Consts.BILLING_REQUEST, method);
            mRequest.putInt(Consts.API_VERSION, 1);
            mRequest.putString(Consts.PACKAGE_NAME, mContext.getPackageName());
        }

        /** Sends the request, or queues it and binds; false when neither worked. */
        boolean runRequest() {
            // One lock across the null check, the send and the add keeps onServiceConnected from
            // draining the queue in between and leaving this request behind.
            synchronized (BillingService.this) {
                if (mService != null) {
                    return send();
                }
                mPendingRequests.add(this);
                return bindToMarketBillingService();
            }
        }

        /**
         * A reply with a REQUEST_ID waits for the market's RESPONSE_CODE broadcast; any other reply
         * is the answer.
         */
        boolean send() {
            // Both callers hold the BillingService lock, so the put below is done before
            // onReceive, which takes the same lock, looks the id up.
            try {
                Bundle reply = mService.sendBillingRequest(mRequest);
                Consts.ResponseCode code = Consts.ResponseCode.valueOf(reply.getInt(Consts.RESPONSE_CODE));
                // For example, CHECK_BILLING_SUPPORTED answered RESULT_OK without an id is final
                // and reported at once, while an accepted purchase or restore waits here for its
                // broadcast.
                if (code == Consts.ResponseCode.RESULT_OK && reply.containsKey(Consts.REQUEST_ID)) {
                    mSentRequests.put(reply.getLong(Consts.REQUEST_ID), this);
                    PendingIntent buyPage = reply.getParcelable(Consts.PURCHASE_INTENT);
                    if (buyPage != null) {
                        ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
                    }
                } else {
                    responseCodeReceived(code);
                }
                return true;
            } catch (RemoteException e) {
                Log.e(TAG, "billing service went away", e);
                // With mService null, the next runRequest queues and binds again, and the loop in
                // onServiceConnected stops, leaving the rest of the queue in place.
                mService = null;
                return false;
            }
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(Consts.CHECK_BILLING_SUPPORTED);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;

        RequestPurchase(String productId, String developerPayload) {
            super(Consts.REQUEST_PURCHASE);
            mProductId = productId;
            mRequest.putString(Consts.ITEM_ID, productId);
            if (developerPayload != null) {
                mRequest.putString(Consts.DEVELOPER_PAYLOAD, developerPayload);
            }
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(Consts.RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /** Sets the context to bind on and listens on it for the market's broadcasts. */
    public void setContext(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
        filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    public synchronized void unbind() {
        try {
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // never bound
        }
        mService = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each setContext allows one unbind.
        mContext.unregisterReceiver(this);
    }

    private boolean bindToMarketBillingService() {
        // bindService rejects an implicit service intent, so naming the market's package makes it
        // explicit.
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
        try {
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "could not bind to the billing service", e);
            return false;
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.remove().send();
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
            BillingRequest request;
            synchronized (this) {
                // A missing id reads as -1, and a repeated broadcast finds its entry already gone;
                // either gives null and is ignored.
                request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
            }
            if (request != null) {
                // Runs outside the lock; a missing code reads as -1, which becomes RESULT_ERROR.
                request.responseCodeReceived(Consts.ResponseCode.valueOf(
                        intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
            }
        } else {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
        }
    }

    /** Hands each order of the signed data to ResponseHandler, with one database for them all. */
    private void purchaseStateChanged(String signedData) {
        // purchaseResponse writes to db before it posts anything, so closing the helper when this
        // block ends comes after every write.
        try (PurchaseDatabase db = new PurchaseDatabase(mContext)) {
            // A missing field throws JSONException and ends the loop, so of three orders with a
            // bad second one, only the first is recorded.
            JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                ResponseHandler.purchaseResponse(db,
                        Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.getString("orderId"),
                        order.getLong("purchaseTime"), order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad purchase data: " + signedData, e);
        }
    }
}
