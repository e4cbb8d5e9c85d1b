/*
 * Checks the intro's config bar, share bar and shop sprite by tapping sprite centres and reading
 * Phone's text dump of the screen. Each bar's icons stay hidden until its own sprite is tapped,
 * and a tap on a hidden icon does nothing. setUp waits for the intro, then gives it one more
 * second before any test taps.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrilor.crazycat.host.Phone;

import org.anddev.andengine.entity.shape.Shape;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The intro's config bar, share bar and shop sprite. */
@RunWith(RobolectricTestRunner.class)
public class IntroBarsTest {
    /**
     * Tests append the full URL and a newline to this prefix, so a URL that merely starts the same
     * way does not match.
     */
    private static final String VIEW = "> started activity android.intent.action.VIEW ";

    private Phone phone;
    private IntroGameActivity intro;

    @Before
    public void setUp() throws Exception {
        this.phone = new Phone(null);
        this.phone.launch();
        assertTrue(this.phone.until(() -> this.phone.current() instanceof IntroGameActivity, 6));
        this.intro = (IntroGameActivity) this.phone.current();
        this.phone.advance(1);
        this.phone.screen();
    }

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void configBarTogglesItsIconsWhichMuteMailAndBrowse() {
        // Closed, the hidden icons take no touches.
        String screen = tap(this.intro.emailSprite);
        assertFalse(screen, screen.contains("> toast"));
        screen = tap(this.intro.configSprite);
        assertTrue(screen, screen.contains("gfx/email.png"));
        assertTrue(screen, screen.contains("gfx/info.png"));
        // Tile 1 of the speaker sheet is shown while sound is on; the first tap below switches it
        // to tile 0.
        assertTrue(screen, screen.contains("gfx/speaker_sheet.png tile 1"));

        final SharedPreferences prefs = this.phone.app.getSharedPreferences("IntroGameActivity",
                Context.MODE_PRIVATE);
        screen = tap(this.intro.soundSprite);
        // The default passed is true, so reading false proves false was stored.
        assertFalse(prefs.getBoolean("com.galrilor.crazycat.sound", true));
        assertTrue(screen, screen.contains("gfx/speaker_sheet.png tile 0"));
        // Muting sets the music's left volume to 0; unmuting puts it back to 0.2, checked with a
        // small tolerance.
        assertEquals(0f, shadowOf(this.intro.introMusic.getMediaPlayer()).getLeftVolume(), 0);
        screen = tap(this.intro.soundSprite);
        // The default passed is false here, so true proves it was stored again.
        assertTrue(prefs.getBoolean("com.galrilor.crazycat.sound", false));
        assertTrue(screen, screen.contains("gfx/speaker_sheet.png tile 1"));
        assertEquals(0.2f, shadowOf(this.intro.introMusic.getMediaPlayer()).getLeftVolume(), 0.001f);

        screen = tap(this.intro.emailSprite);
        // The test device has no mail app, so the email icon ends in this toast instead of an
        // activity.
        assertTrue(screen, screen.contains("> toast \"No Mail Activity Available!\""));
        screen = tap(this.intro.webSprite);
        assertTrue(screen, screen.contains(VIEW + "http://www.game.example/\n"));

        // A second tap closes the bar, and its icons leave the screen dump.
        screen = tap(this.intro.configSprite);
        assertFalse(screen, screen.contains("gfx/email.png"));
        assertFalse(screen, screen.contains("gfx/speaker_sheet.png"));
    }

    @Test
    public void shareBarTogglesItsIconsWhichOpenTheirPages() {
        // Share bar closed: the hidden icon starts no VIEW intent.
        String screen = tap(this.intro.twitterSprite);
        assertFalse(screen, screen.contains(VIEW));
        screen = tap(this.intro.shareSprite);
        assertTrue(screen, screen.contains("gfx/twitter.png"));
        assertTrue(screen, screen.contains("gfx/facebook.png"));
        assertTrue(screen, screen.contains("gfx/google.png"));

        screen = tap(this.intro.twitterSprite);
        assertTrue(screen, screen.contains(VIEW + "http://www.twitter.com/examplestudio\n"));
        screen = tap(this.intro.facebookSprite);
        assertTrue(screen, screen.contains(VIEW + "http://www.facebook.com/pages/ExampleStudio/000000000000000\n"));
        screen = tap(this.intro.googleSprite);
        assertTrue(screen, screen.contains(VIEW + "https://plus.google.com/000000000000000000000\n"));

        // Closing again removes the share icons from the dump.
        screen = tap(this.intro.shareSprite);
        assertFalse(screen, screen.contains("gfx/twitter.png"));
    }

    @Test
    public void shopOpensTheAppCatalog() {
        // Nothing is under the shop's tag before the tap; exactly one entry after it shows the
        // catalog was opened once.
        assertTrue(ShadowLog.getLogsForTag("AppCircle").isEmpty());
        tap(this.intro.shirtsSprite);
        assertEquals(1, ShadowLog.getLogsForTag("AppCircle").size());
    }

    /** Taps the sprite's middle, waits for the click action and returns the screen. */
    private String tap(final Shape sprite) {
        this.phone.tap(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
        this.phone.advance(0.5f);
        return this.phone.screen();
    }
}
