/*
 * Keeps purchases in a SQLite database with two tables. history has one row per order id with its
 * latest state, product, time and payload. purchased has one row per product with its count of
 * PURCHASED orders. updatePurchase writes history first and then recomputes that product's
 * purchased row from it, so the purchased table is always derived from history. The constructor
 * opens a writable database at once, and callers close it when done, as BillingService does for
 * each broadcast.
 */
package com.galrilor.crazycat.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrilor.crazycat.billing.Consts.PurchaseState;

/**
 * The purchases known on this device: every order the market reported (history), and the count
 * of PURCHASED orders of each product (purchased items).
 */
public class PurchaseDatabase {
	/**
	 * SQLiteOpenHelper creates this file and runs onCreate on the first open.
	 */
	private static final String DATABASE_NAME = "purchase.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which does nothing, so the old
	 * tables would stay as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE = "history";
	/**
	 * The order id is the primary key, so a second report for the same order replaces its row.
	 */
	private static final String HISTORY_ORDER_ID = "_id";
	private static final String HISTORY_STATE = "state";
	private static final String HISTORY_PRODUCT_ID = "productId";
	private static final String HISTORY_PURCHASE_TIME = "purchaseTime";
	private static final String HISTORY_DEVELOPER_PAYLOAD = "developerPayload";

	private static final String PURCHASED_ITEMS_TABLE = "purchased";
	/**
	 * Callers of queryAllPurchasedItems read the product id from this column, as BillingTest does.
	 */
	public static final String PURCHASED_PRODUCT_ID = "_id";
	public static final String PURCHASED_QUANTITY = "quantity";

	private final DatabaseHelper mHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		this.mHelper = new DatabaseHelper(context);
		// Any constructor call can create the file and tables; mDb stays usable until close.
		this.mDb = this.mHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper closes mDb as well, and the object must not be used afterwards.
	 */
	public void close() {
		this.mHelper.close();
	}

	/**
	 * Records the order (replacing an earlier state of the same order) and sets the product's
	 * quantity to its number of PURCHASED orders; a product with none is removed.
	 *
	 * @return the product's quantity.
	 */
	public synchronized int updatePurchase(String orderId, String productId,
			PurchaseState purchaseState, long purchaseTime, String developerPayload) {
		// synchronized locks only this instance; two PurchaseDatabase objects on the same file do
		// not exclude each other.
		ContentValues order = new ContentValues();
		order.put(HISTORY_ORDER_ID, orderId);
		order.put(HISTORY_STATE, purchaseState.ordinal());
		order.put(HISTORY_PRODUCT_ID, productId);
		order.put(HISTORY_PURCHASE_TIME, purchaseTime);
		order.put(HISTORY_DEVELOPER_PAYLOAD, developerPayload);
		// replace is an insert-or-replace on the order id. For example, an order reported
		// PURCHASED and later REFUNDED keeps one row, with state 2.
		this.mDb.replace(HISTORY_TABLE, null, order);

		// Counts the product's rows whose state is PURCHASED's ordinal 0, across all orders;
		// canceled and refunded orders drop out of the count.
		Cursor cursor = this.mDb.query(HISTORY_TABLE, new String[] { HISTORY_ORDER_ID },
				HISTORY_PRODUCT_ID + "=? AND " + HISTORY_STATE + "=?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) },
				null, null, null);
		int quantity;
		try {
			quantity = cursor.getCount();
		} finally {
			cursor.close();
		}

		// When a product's count falls to 0, for example because its only order was refunded, its
		// row is deleted rather than kept at quantity 0. queryAllPurchasedItems therefore lists
		// only owned products.
		if (quantity == 0) {
			this.mDb.delete(PURCHASED_ITEMS_TABLE, PURCHASED_PRODUCT_ID + "=?", new String[] { productId });
		} else {
			ContentValues item = new ContentValues();
			item.put(PURCHASED_PRODUCT_ID, productId);
			item.put(PURCHASED_QUANTITY, quantity);
			// replace on the product key overwrites the previous quantity.
			this.mDb.replace(PURCHASED_ITEMS_TABLE, null, item);
		}
		return quantity;
	}

	/** Every purchased item: columns "_id" (product id) and "quantity". */
	public Cursor queryAllPurchasedItems() {
		// The caller owns the returned cursor and must close it; the rows come in no guaranteed
		// order.
		return this.mDb.query(PURCHASED_ITEMS_TABLE, new String[] { PURCHASED_PRODUCT_ID, PURCHASED_QUANTITY },
				null, null, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + HISTORY_TABLE + " ("
					+ HISTORY_ORDER_ID + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE + " INTEGER, "
					+ HISTORY_PRODUCT_ID + " TEXT, "
					+ HISTORY_PURCHASE_TIME + " INTEGER, "
					+ HISTORY_DEVELOPER_PAYLOAD + " TEXT)");
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE + " ("
					+ PURCHASED_PRODUCT_ID + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}
}
