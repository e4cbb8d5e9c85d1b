/*
 * Runs the app on a Phone whose status server serves the JSON files that serveSponsor and
 * serveNotification write into a temporary folder. The tests check what IntroGameActivity keeps in
 * its "IntroGameActivity" preferences and what it shows. Each test launches with start() and waits
 * through phone.until for a preference or dialog that marks a finished fetch. It then reloads with
 * restart() to see effects that only apply from the next load.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import com.galrilor.crazycat.host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sponsor and the notification fetched by StatusService for IntroGameActivity. */
@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {
    /**
     * One day in milliseconds (86,400,000). checkedNow treats a notification check younger than
     * this as current, and checkedTwoDaysAgo moves the stored time back past it so the next load
     * fetches again.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Its root is both the folder the status server serves and the place where write() puts
     * sponsor.json and notification.json.
     */
    @Rule
    public final TemporaryFolder status = new TemporaryFolder();

    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        this.phone = new Phone(this.status.getRoot());
        this.prefs = this.phone.app.getSharedPreferences("IntroGameActivity", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void sponsorIsStoredAndShownOnTheTvFromTheNextLoad() throws Exception {
        // The first load stores the sponsor but still draws the default TV; the stored image is
        // used only from the next load, which is checked after restart.
        serveSponsor("Pet Shop", png(160, 128));
        start();
        assertTrue(this.phone.until(() -> this.prefs.contains("sponsor.name"), 5));
        assertEquals("http://pets.example/tv", this.prefs.getString("sponsor.cctvurl", null));
        assertEquals(png(160, 128), this.prefs.getString("sponsor.cctvimage", null));
        assertTrue(this.prefs.contains("sponsor.image"));
        assertTrue(this.phone.screen().contains("gfx/tv_default.png"));

        restart();
        final String screen = this.phone.screen();
        assertTrue(screen, screen.contains("Base64TextureSource"));
        assertFalse(screen, screen.contains("gfx/tv_default.png"));
        final IntroGameActivity intro = (IntroGameActivity) this.phone.current();
        // Taps the middle of the TV sprite: a 160x128 sprite at (100, 50) is tapped at (180, 114).
        this.phone.tap(intro.tvBgSprite.getX() + intro.tvBgSprite.getWidth() / 2,
                intro.tvBgSprite.getY() + intro.tvBgSprite.getHeight() / 2);
        // Half a second lets Phone follow the VIEW intent the tap starts, which the next screen()
        // then lists.
        this.phone.advance(0.5f);
        assertTrue(this.phone.screen().contains("> started activity android.intent.action.VIEW http://pets.example/tv"));
    }

    @Test
    public void emptySponsorNameStoresNothingAndAnImageThatIsNotBase64KeepsTheDefaultTv() throws Exception {
        serveNotification("5");
        serveSponsor("", png(160, 128));
        start();
        // The stored notification id is the sign that the status fetch has run; the 3 extra
        // seconds give the sponsor fetch time to finish before the test checks that it stored
        // nothing.
        assertTrue(this.phone.until(() -> this.prefs.contains("notification.id"), 5));
        this.phone.advance(3);
        assertFalse(this.prefs.contains("sponsor.name"));
        assertFalse(this.prefs.contains("sponsor.lastCheckTime"));

        // Never stored a check time, so the next load checks again.
        serveSponsor("Pet Shop", "not base64!");
        // The sponsor name is stored even though its TV image is not Base64; the load after that
        // falls back to the default TV picture.
        restart();
        assertTrue(this.phone.until(() -> this.prefs.contains("sponsor.name"), 5));

        restart();
        final String screen = this.phone.screen();
        assertTrue(screen, screen.contains("gfx/tv_default.png"));
        assertFalse(screen, screen.contains("Base64TextureSource"));
    }

    @Test
    public void notificationIsShownOncePerIdAndNeverForZero() throws Exception {
        serveNotification("7");
        start();
        assertTrue(this.phone.until(StatusServiceTest::dialogShowing, 5));
        assertEquals("7", this.prefs.getString("notification.id", null));
        // Phone.screen prints an AlertDialog as its title, its message and its visible positive
        // and negative buttons.
        assertTrue(this.phone.screen().contains("dialog \"News 7\": Message 7 [Show] [Later]"));
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(this.phone.screen().contains("> started activity android.intent.action.VIEW http://www.game.example/news/7"));

        // A day later the same id is fetched again but not shown again.
        checkedTwoDaysAgo();
        restart();
        // Waiting for a fresh check time confirms that the notification was fetched again before
        // the test asserts that no dialog shows.
        assertTrue(this.phone.until(this::checkedNow, 5));
        assertFalse(dialogShowing());

        // Id 0 is stored like any other id but never shown.
        serveNotification("0");
        checkedTwoDaysAgo();
        restart();
        assertTrue(this.phone.until(this::checkedNow, 5));
        assertEquals("0", this.prefs.getString("notification.id", null));
        assertFalse(dialogShowing());
    }

    private void start() {
        this.phone.launch();
        // The launcher activity need not be the intro, so this waits up to 6 s for
        // IntroGameActivity to reach the top.
        assertTrue(this.phone.until(() -> this.phone.current() instanceof IntroGameActivity, 6));
    }

    /** Leaves the intro and starts the app again. */
    private void restart() {
        this.phone.back();
        // Back must finish the intro and leave no activity, so the launch that follows is a fresh
        // start; the extra second lets the new load run.
        assertNull(this.phone.current());
        start();
        this.phone.advance(1);
    }

    private void checkedTwoDaysAgo() {
        this.prefs.edit().putLong("notification.lastCheckTime", System.currentTimeMillis() - 2 * DAY_MILLIS).commit();
    }

    private boolean checkedNow() {
        // A missing check time reads as 0, so an app that never checked counts as not checked now.
        return System.currentTimeMillis() - this.prefs.getLong("notification.lastCheckTime", 0) < DAY_MILLIS;
    }

    private static boolean dialogShowing() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private void serveSponsor(final String name, final String cctvImage) throws Exception {
        write("sponsor.json", new JSONObject().put("name", name).put("url", "http://pets.example/")
                .put("cctvurl", "http://pets.example/tv").put("cctvimage", cctvImage).put("image", png(64, 64)));
    }

    private void serveNotification(final String id) throws Exception {
        write("notification.json", new JSONObject().put("id", id).put("title", "News " + id)
                .put("message", "Message " + id).put("image", "").put("ok", "Show").put("cancel", "Later")
                .put("url", "http://www.game.example/news/" + id));
    }

    private void write(final String name, final JSONObject json) throws Exception {
        Files.write(new File(this.status.getRoot(), name).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A blank ARGB bitmap of the given size, compressed to PNG and Base64-encoded without line
     * breaks. The sponsor test compares two such strings, so it relies on equal sizes giving equal
     * output.
     */
    private static String png(final int width, final int height) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
