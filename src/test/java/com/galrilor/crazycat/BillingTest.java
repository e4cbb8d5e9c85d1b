/*
 * Robolectric tests of the billing flows as seen from the intro screen, run on a simulated Phone
 * whose market can mark items as paid. Each test builds its own Phone, launches the intro and
 * advances its clock. It then taps critter tiles, answers dialogs, and checks the lock sprites,
 * the intro's shared preferences and the PurchaseDatabase contents; tearDown shuts the phone down.
 * The tests cover having no market, the one-time restore on the first start, the rate-to-unlock
 * path with its one-hour limit, and buying only what the market reports as paid.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galrilor.crazycat.billing.Consts.PurchaseState;
import com.galrilor.crazycat.billing.PurchaseDatabase;
import com.galrilor.crazycat.host.Phone;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The product ids that the market and the database use for these two critters.
     */
    private static final String BUTTERFLY = "crazycat_critter_butterfly";
    private static final String LIZARD = "crazycat_critter_lizard";
    /**
     * The preference key the rate unlock sets to the current time; moving it back by more than an
     * hour ends the unlock.
     */
    private static final String WATCH_TIME = "com.galrilor.crazycat.lastCommercialWatchTime";
    // The critters' tiles are 100x100 at (320, 330) and (420, 330) on the 800x480 camera.
    private static final float BUTTERFLY_X = 370, LIZARD_X = 470, CRITTER_Y = 410;

    private Phone phone;

    @After
    public void tearDown() {
        // The field is null when a test failed before creating its Phone.
        if (this.phone != null) {
            this.phone.shutdown();
        }
    }

    /** Launches and waits until the critters have faded in and the locks were set (5 s of music). */
    private IntroGameActivity startIntro() {
        this.phone.launch();
        // Twelve simulated seconds cover the five-second wait with margin, after which the intro
        // is the current activity.
        this.phone.advance(12);
        return (IntroGameActivity) this.phone.current();
    }

    private SharedPreferences introPrefs() {
        // Reads the preferences file named after the activity, where the intro keeps
        // db_initialized and its unlock flags.
        return this.phone.app.getSharedPreferences("IntroGameActivity", Context.MODE_PRIVATE);
    }

    private Set<String> purchasedItems() {
        // Opens a separate handle on the file the app writes, collects every product id, then
        // closes both the cursor and the database.
        final PurchaseDatabase db = new PurchaseDatabase(this.phone.app);
        final Set<String> items = new HashSet<String>();
        final Cursor cursor = db.queryAllPurchasedItems();
        while (cursor.moveToNext()) {
            items.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        }
        cursor.close();
        db.close();
        return items;
    }

    private String tap(final float x) {
        this.phone.screen();
        this.phone.tap(x, CRITTER_Y);
        // Half a second lets a dialog or the next activity appear before the screen is read.
        this.phone.advance(0.5f);
        return this.phone.screen();
    }

    @Test
    public void withoutMarketTheCannotConnectDialogShows() throws Exception {
        this.phone = new Phone(null, false);
        // With no market to bind to, startup shows the Cannot connect dialog.
        startIntro();
        assertTrue(this.phone.screen(), this.phone.screen().contains("dialog \"Cannot connect\""));
    }

    @Test
    public void startRestoresOnceLoadsOwnedItemsAndShowsLocks() throws Exception {
        this.phone = new Phone(null);
        final PurchaseDatabase db = new PurchaseDatabase(this.phone.app);
        // A PURCHASED order (id local-1, time 1) written straight into the database before launch
        // stands for an item already owned on the device.
        db.updatePurchase("local-1", BUTTERFLY, PurchaseState.PURCHASED, 1, null);
        db.close();
        // The lizard is paid only on the market side, so it can reach the database only through
        // the restore at startup.
        this.phone.market.markPaid(LIZARD);

        IntroGameActivity intro = startIntro();
        // The restore brought the lizard; the butterfly came from the database.
        assertTrue(introPrefs().getBoolean("db_initialized", false));
        assertTrue(purchasedItems().contains(LIZARD));
        assertFalse(intro.lockSpriteButterfly.isVisible());
        assertFalse(intro.lockSpriteLizard.isVisible());
        // The controller was never bought, so its lock stays.
        assertTrue(intro.lockSpriteController.isVisible());

        // Second start: no restore, so an item paid since then is not listed.
        this.phone.market.markPaid("crazycat_controller");
        // Going back and launching again starts a fresh intro with the same preferences and
        // database.
        this.phone.back();
        intro = startIntro();
        assertFalse(purchasedItems().contains("crazycat_controller"));
        assertFalse(intro.lockSpriteButterfly.isVisible());
        assertTrue(intro.lockSpriteController.isVisible());
    }

    @Test
    public void rateUnlocksForAnHourThenTheCommercialIsOffered() throws Exception {
        this.phone = new Phone(null);
        final IntroGameActivity intro = startIntro();
        assertTrue(intro.lockSpriteButterfly.isVisible());

        assertTrue(tap(BUTTERFLY_X).contains("dialog \"Unlock\": Rate the game"));
        this.phone.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(introPrefs().getBoolean("com.galrilor.crazycat.hasRatedApp", false));
        // The watch time was set within the last second.
        assertTrue(introPrefs().getLong(WATCH_TIME, 0) > System.currentTimeMillis() - 1000);
        assertFalse(intro.lockSpriteButterfly.isVisible());
        assertFalse(intro.lockSpriteLizard.isVisible());
        String screen = this.phone.screen();
        // Rating also opens the market's details page for the game.
        assertTrue(screen, screen.contains("started activity android.intent.action.VIEW "
                + "https://market.android.com/details?id=com.galrilor.crazycat.androidmarket"));

        screen = tap(BUTTERFLY_X);
        // The unlocked butterfly now starts the mouse game with that critter.
        assertTrue(screen, screen.contains("critterType=BUTTERFLY"));
        assertTrue(this.phone.current() instanceof MouseGameActivity);

        this.phone.back();
        // The positive button of the dialog that back brings up returns to the same intro
        // instance.
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(intro, this.phone.current());
        // Moving the watch time back 3,600,001 ms, one millisecond past an hour, ends the unlock,
        // so the lizard tap offers a commercial instead.
        introPrefs().edit().putLong(WATCH_TIME, System.currentTimeMillis() - 3600001).commit();
        screen = tap(LIZARD_X);
        assertTrue(screen, screen.contains("dialog \"Unlock\": Watch a commercial"));
    }

    @Test
    public void buyUnlocksOnlyWhatTheMarketReportsPurchased() throws Exception {
        this.phone = new Phone(null);
        final IntroGameActivity intro = startIntro();
        // The dialog was first built for the butterfly; buying from it for the lizard buys the lizard.
        tap(BUTTERFLY_X);
        // Dismissing without a choice leaves behind the dialog built for the butterfly.
        ShadowDialog.getLatestDialog().dismiss();

        tap(LIZARD_X);
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        this.phone.advance(0.5f);
        // Nothing is marked paid yet, so the market reports no purchase: the database stays empty
        // and the lizard keeps its lock.
        assertTrue(purchasedItems().isEmpty());
        assertTrue(intro.lockSpriteLizard.isVisible());

        // Once the lizard is paid, the same buy path records it; the butterfly was never bought
        // and keeps its lock.
        this.phone.market.markPaid(LIZARD);
        tap(LIZARD_X);
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        this.phone.advance(0.5f);
        assertTrue(purchasedItems().contains(LIZARD));
        assertFalse(intro.lockSpriteLizard.isVisible());
        assertTrue(intro.lockSpriteButterfly.isVisible());
    }
}
