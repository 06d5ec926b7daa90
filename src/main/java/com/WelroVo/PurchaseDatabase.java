/*
 * Stores every order the market reports and answers how many PURCHASED orders each product has.
 * The caller opens and closes the helper. Counts come from the current row of each order, so a
 * repeated or changed report does not add up.
 */
package com.WelroVo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders that the market reported, one row an order id, in SQLite.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {

    /**
     * The state is kept as text because query arguments are bound as strings; the INTEGER affinity
     * of the state column turns the bound text back into a number for the comparison.
     */
    private static final String PURCHASED = String.valueOf(Consts.PurchaseState.PURCHASED.ordinal());

    public PurchaseDatabase(Context context) {
        super(context, "purchase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER,"
                + " purchaseTime INTEGER, developerPayload TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records an order, replacing an earlier state of the same order id; returns how many
     * PURCHASED orders the product has now.
     */
    public int updatePurchase(String orderId, String productId,
            Consts.PurchaseState state, long purchaseTime, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put("_id", orderId);
        values.put("productId", productId);
        values.put("state", state.ordinal());
        values.put("purchaseTime", purchaseTime);
        values.put("developerPayload", developerPayload);
        SQLiteDatabase db = getWritableDatabase();
        // replace overwrites the row with the same _id. An order reported PURCHASED and later
        // REFUNDED takes its product's count from 1 to 0, and a restore that repeats an order
        // leaves the count unchanged.
        db.replace("history", null, values);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM history WHERE productId = ? AND state = ?",
                new String[] {productId, PURCHASED});
        try {
            // COUNT(*) always yields one row, so moveToFirst succeeds even for a product with no
            // purchases, giving 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /** One row a product that has PURCHASED orders: _id is the product id, quantity their count. */
    public Cursor queryAllPurchasedItems() {
        // The caller closes the cursor; a product whose orders are all CANCELED or REFUNDED has no
        // row.
        return getReadableDatabase().rawQuery("SELECT productId AS _id, COUNT(*) AS quantity"
                + " FROM history WHERE state = ? GROUP BY productId", new String[] {PURCHASED});
    }
}
