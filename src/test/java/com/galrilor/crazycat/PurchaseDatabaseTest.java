/*
 * Checks how PurchaseDatabase keeps count of purchases, using Robolectric. Each test records
 * orders through updatePurchase, whose return value the tests read as the product's purchased
 * quantity after the update. purchasedItems then reads the product-to-quantity listing back, and
 * the test compares it with an expected map. Only PURCHASED orders count, the same order id never
 * counts twice, and a refund or cancel takes away that order's share.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.galrilor.crazycat.billing.Consts.PurchaseState;
import com.galrilor.crazycat.billing.PurchaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {
    /**
     * Built on the Robolectric application and closed by tearDown after every test; each test's
     * first count of 1 assumes it starts from an empty database.
     */
    private final PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        this.db.close();
    }

    /** Product id -> quantity, as queryAllPurchasedItems lists them. */
    private Map<String, Integer> purchasedItems() {
        final Map<String, Integer> items = new HashMap<String, Integer>();
        final Cursor cursor = this.db.queryAllPurchasedItems();
        while (cursor.moveToNext()) {
            // The listing keys each row by product id in its _id column; if a product came back in
            // two rows, the HashMap would keep only the last.
            items.put(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getInt(cursor.getColumnIndexOrThrow(PurchaseDatabase.PURCHASED_QUANTITY)));
        }
        cursor.close();
        return items;
    }

    @Test
    public void quantityCountsOnlyPurchasedOrdersOfTheProduct() {
        assertEquals(1, this.db.updatePurchase("o1", "lizard", PurchaseState.PURCHASED, 1, null));
        assertEquals(1, this.db.updatePurchase("o2", "butterfly", PurchaseState.PURCHASED, 2, "payload"));
        assertEquals(2, this.db.updatePurchase("o3", "lizard", PurchaseState.PURCHASED, 3, null));
        // A canceled order counts 0 and never reaches the listing, so "controller" is absent from
        // the expected map.
        assertEquals(0, this.db.updatePurchase("o4", "controller", PurchaseState.CANCELED, 4, null));
        // The same order reported again is still one order.
        assertEquals(2, this.db.updatePurchase("o3", "lizard", PurchaseState.PURCHASED, 3, null));

        final Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("lizard", 2);
        expected.put("butterfly", 1);
        assertEquals(expected, purchasedItems());
    }

    @Test
    public void refundedOrCanceledOrderDropsIt() {
        this.db.updatePurchase("o1", "lizard", PurchaseState.PURCHASED, 1, null);
        this.db.updatePurchase("o2", "lizard", PurchaseState.PURCHASED, 2, null);
        this.db.updatePurchase("o3", "butterfly", PurchaseState.PURCHASED, 3, null);

        // Refunding o1 leaves lizard at 1, from o2 alone; canceling o3 takes butterfly to 0, so
        // only lizard is listed.
        assertEquals(1, this.db.updatePurchase("o1", "lizard", PurchaseState.REFUNDED, 4, null));
        assertEquals(0, this.db.updatePurchase("o3", "butterfly", PurchaseState.CANCELED, 5, null));

        final Map<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("lizard", 1);
        assertEquals(expected, purchasedItems());
    }
}
