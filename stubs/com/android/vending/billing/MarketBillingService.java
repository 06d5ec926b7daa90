package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.WelroVo.Consts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service, which is not rebuilt: answers each request
 * from what it asks and broadcasts the later answers on the given context. The buyer does not pay,
 * so a purchase is canceled, unless a test's own call has set a purchase state to answer with.
 */
public class MarketBillingService extends IMarketBillingService.Stub {

    private final Context mContext;
    private final JSONArray mOrders = new JSONArray();
    private Consts.PurchaseState mPurchaseState;
    private long mLastRequestId;

    public MarketBillingService(Context context) {
        mContext = context;
    }

    /** For a test's own call only: later purchases are paid, with an order in this state. */
    public void setPurchaseState(Consts.PurchaseState purchaseState) {
        mPurchaseState = purchaseState;
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(Consts.BILLING_REQUEST);
        String itemId = request.getString(Consts.ITEM_ID);
        boolean check = Consts.CHECK_BILLING_SUPPORTED.equals(method);
        boolean purchase = Consts.REQUEST_PURCHASE.equals(method) && !TextUtils.isEmpty(itemId);
        boolean restore = Consts.RESTORE_TRANSACTIONS.equals(method);
        Bundle reply = new Bundle();
        reply.putInt(Consts.RESPONSE_CODE, (check || purchase || restore ? Consts.ResponseCode.RESULT_OK
                : Consts.ResponseCode.RESULT_DEVELOPER_ERROR).ordinal());
        if (!purchase && !restore) {
            return reply;
        }
        long requestId = ++mLastRequestId;
        reply.putLong(Consts.REQUEST_ID, requestId);
        Consts.ResponseCode code = Consts.ResponseCode.RESULT_OK;
        JSONArray orders = mOrders;
        if (purchase) {
            Intent buyPage = new Intent(Intent.ACTION_VIEW).setPackage(Consts.MARKET_PACKAGE)
                    .putExtra(Consts.ITEM_ID, itemId);
            reply.putParcelable(Consts.PURCHASE_INTENT, PendingIntent.getActivity(mContext,
                    (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
            orders = new JSONArray();
            if (mPurchaseState == null) {
                code = Consts.ResponseCode.RESULT_USER_CANCELED;
            } else {
                orders.put(newOrder(requestId, request));
            }
        }
        // Both broadcasts go out inside this call, before the reply returns or any buy page is
        // shown, whereas the market answers a purchase only after the buyer acts on its page.
        String packageName = request.getString(Consts.PACKAGE_NAME);
        mContext.sendBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE).setPackage(packageName)
                .putExtra(Consts.INAPP_REQUEST_ID, requestId)
                .putExtra(Consts.INAPP_RESPONSE_CODE, code.ordinal()));
        if (orders.length() > 0) {
            // The orders are broadcast without the inapp_signature extra that the market sends
            // alongside the signed data.
            mContext.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setPackage(packageName)
                    .putExtra(Consts.INAPP_SIGNED_DATA, "{\"orders\":" + orders + "}"));
        }
        return reply;
    }

    /** A new order for the requested item in the set state, which is kept for restores. */
    private JSONObject newOrder(long requestId, Bundle request) {
        try {
            JSONObject order = new JSONObject()
                    .put("orderId", "order." + requestId)
                    .put("productId", request.getString(Consts.ITEM_ID))
                    .put("purchaseState", mPurchaseState.ordinal())
                    .put("purchaseTime", System.currentTimeMillis())
                    .putOpt("developerPayload", request.getString(Consts.DEVELOPER_PAYLOAD));
            mOrders.put(order);
            return order;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
