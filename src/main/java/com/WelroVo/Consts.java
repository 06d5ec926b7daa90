/*
 * Names the keys, actions and methods of the billing protocol and maps its numeric response codes
 * and purchase states to enums, with an out-of-range number falling back to a chosen constant.
 */
package com.WelroVo;

/**
 * Names and numbers of the market's billing protocol, version 1.
 */
public class Consts {

    /**
     * Constants are numbered by declaration order. valueOf(int) and every ordinal() sent or stored
     * rely on it, so reordering or inserting one changes what each protocol number means.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /** An unknown number is RESULT_ERROR. */
        public static ResponseCode valueOf(int index) {
            // For example, 1 gives RESULT_USER_CANCELED, while -1, the default for a missing
            // extra, and 7 both give RESULT_ERROR.
            return byNumber(values(), index, RESULT_ERROR);
        }
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /** An unknown number is CANCELED. */
        public static PurchaseState valueOf(int index) {
            // For example, 2 gives REFUNDED and 3 gives CANCELED; PurchaseDatabase stores these
            // same ordinals in its state column.
            return byNumber(values(), index, CANCELED);
        }
    }

    private static <T> T byNumber(T[] values, int index, T unknown) {
        // Both bounds are checked, so a negative number never indexes the array.
        return index < 0 || index >= values.length ? unknown : values[index];
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";

    // Broadcasts from the market
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

    // Request keys and methods
    public static final String BILLING_REQUEST = "BILLING_REQUEST";
    public static final String API_VERSION = "API_VERSION";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    // Reply keys
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String PURCHASE_INTENT = "PURCHASE_INTENT";
}
