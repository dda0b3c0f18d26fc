/*
 * Stores in SQLite each order the store reports, keyed by order id, together with a per-product
 * count of orders now in the PURCHASED state. updatePurchase writes the order with replace,
 * recounts that product's PURCHASED rows in history and stores the new count. The count is
 * therefore always rebuilt from history, never incremented. The constructor opens a writable
 * database at once, and callers release it with close.
 */
package com.dorvaro.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders the store reported (history, one row per order id) and, per product, how many of
 * them are currently purchased (purchased).
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	/**
	 * onUpgrade does nothing, so raising this number alone keeps the existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE = "history";
	private static final String HISTORY_ORDER_ID = "_id";
	private static final String HISTORY_STATE = "state";
	private static final String HISTORY_PRODUCT_ID = "productId";
	private static final String HISTORY_PURCHASE_TIME = "purchaseTime";
	private static final String HISTORY_DEVELOPER_PAYLOAD = "developerPayload";

	private static final String PURCHASED_TABLE = "purchased";
	private static final String PURCHASED_PRODUCT_ID = "_id";
	private static final String PURCHASED_QUANTITY = "quantity";

	private final DatabaseHelper helper;
	private final SQLiteDatabase db;

	public PurchaseDatabase(Context context) {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/**
	 * Stores the order (replacing an earlier report of the same order) and sets the product's
	 * quantity to the number of its orders that are PURCHASED. Returns that quantity.
	 */
	public int updatePurchase(String orderId, String productId,
			Consts.PurchaseState state, long purchaseTime, String developerPayload) {
		ContentValues order = new ContentValues();
		order.put(HISTORY_ORDER_ID, orderId);
		order.put(HISTORY_PRODUCT_ID, productId);
		// States are stored as their ordinal, so reordering PurchaseState would change the meaning
		// of rows already stored.
		order.put(HISTORY_STATE, state.ordinal());
		order.put(HISTORY_PURCHASE_TIME, purchaseTime);
		order.put(HISTORY_DEVELOPER_PAYLOAD, developerPayload);
		// replace removes any row with the same order id first, so a later report on an order
		// overwrites its state, for example from PURCHASED to REFUNDED.
		db.replace(HISTORY_TABLE, null, order);

		Cursor cursor = db.query(HISTORY_TABLE, new String[] { HISTORY_ORDER_ID },
				HISTORY_PRODUCT_ID + "=? AND " + HISTORY_STATE + "=?",
				new String[] { productId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) },
				null, null, null);
		int quantity;
		try {
			// Example: orders A and B are both PURCHASED for one product, then A is reported
			// REFUNDED; the count drops from 2 to 1.
			quantity = cursor.getCount();
		} finally {
			cursor.close();
		}

		ContentValues item = new ContentValues();
		item.put(PURCHASED_PRODUCT_ID, productId);
		item.put(PURCHASED_QUANTITY, quantity);
		// Replacing by product id keeps exactly one quantity row per product.
		db.replace(PURCHASED_TABLE, null, item);
		return quantity;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (" + HISTORY_ORDER_ID + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE + " INTEGER, " + HISTORY_PRODUCT_ID + " TEXT, "
					+ HISTORY_DEVELOPER_PAYLOAD + " TEXT, " + HISTORY_PURCHASE_TIME + " INTEGER)");
			db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (" + PURCHASED_PRODUCT_ID + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is only version 1.
		}
	}
}
