/*
 * Follows the music-driven intro by polling the intro music's player position, because what is
 * shown is keyed to song time, and checks the screen dump at each point. line picks out a single
 * entity's line from the dump so its alpha and tile can be checked. The second test starts the
 * game from the mouse, which carries the critter and owned map as extras, and from the logo, which
 * carries none.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import com.galrilor.crazycat.host.Phone;

import java.util.Collections;

import org.anddev.andengine.entity.shape.Shape;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music-driven intro and starting the game from it. */
@RunWith(RobolectricTestRunner.class)
public class IntroGameActivityTest {
    private Phone phone;
    private IntroGameActivity intro;

    @Before
    public void setUp() throws Exception {
        this.phone = new Phone(null);
        this.phone.launch();
        assertTrue(this.phone.until(() -> this.phone.current() instanceof IntroGameActivity, 6));
        this.intro = (IntroGameActivity) this.phone.current();
    }

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void timelineFollowsTheMusicSeconds() {
        // At 2.9 s into the song the background is not yet shown; by 3.6 s it is.
        untilMusicAt(2900);
        String screen = this.phone.screen();
        assertFalse(screen, screen.contains("gfx/crazycatbg.png"));

        untilMusicAt(3600);
        screen = this.phone.screen();
        assertTrue(screen, screen.contains("gfx/crazycatbg.png"));
        // The title text is present but still at alpha 0; by 5.7 s its line no longer has an alpha
        // part.
        assertTrue(screen, line(screen, "text \"Crazy\"").endsWith("alpha 0.00"));
        assertFalse(screen, screen.contains("gfx/cat_tail_sheet.png"));

        untilMusicAt(5700);
        screen = this.phone.screen();
        assertFalse(screen, line(screen, "text \"Crazy\"").contains("alpha"));
        assertTrue(screen, screen.contains("gfx/cat_tail_sheet.png"));
        for (String critter : new String[] {"mouse", "butterfly", "lizard"}) {
            assertFalse(screen, line(screen, "gfx/" + critter + "_blinking_sheet.png").contains("alpha 0.00"));
        }
        assertFalse(screen, screen.contains("gfx/lock.png"));

        untilMusicAt(7000);
        screen = this.phone.screen();
        // Nothing is owned: butterfly, lizard and remote are locked; the mouse never is.
        for (String sheet : new String[] {"butterfly_blinking", "lizard_blinking", "remote"}) {
            // (?s) lets . cross newlines, so this needs the sheet's line to be followed straight
            // away by an indented lock line.
            assertTrue(screen, screen.matches("(?s).*gfx/" + sheet + "_sheet.png[^\n]*\n +gfx/lock.png.*"));
        }
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts every lock:
        // "a lock b lock c lock" gives 4 pieces, so 3.
        assertEquals(screen, 3, screen.split("gfx/lock.png", -1).length - 1);

        // 3 s after the song ends it plays again from its start, and the repeating gags show again.
        untilMusicAt(Phone.MUSIC_MILLIS - 500);
        final MediaPlayer player = this.intro.introMusic.getMediaPlayer();
        assertTrue(this.phone.until(() -> player.isPlaying() && player.getCurrentPosition() < 1000, 5));
        assertTrue(this.phone.until(() -> this.intro.catScratchSprite.isVisible(), 12));
        assertTrue(player.isPlaying());
    }

    @Test
    public void tappingTheMouseOrTheLogoStartsTheGame() {
        // By 6.5 s of music the mouse sprite is shown and takes taps.
        untilMusicAt(6500);
        tap(this.intro.mouseSprite);
        // The tap does not switch at once; the game is current only after half a second more.
        assertTrue(this.phone.current() instanceof IntroGameActivity);
        this.phone.advance(0.5f);
        assertTrue(this.phone.current() instanceof MouseGameActivity);
        final Intent mouse = this.phone.current().getIntent();
        assertEquals("MOUSE", mouse.getStringExtra("com.galrilor.crazycat.critterType"));
        // Only the mouse is in the owned map, matching the locks seen in the timeline test.
        assertEquals(Collections.singletonMap(CritterType.MOUSE, true),
                mouse.getSerializableExtra("com.galrilor.crazycat.ownedCritters"));

        this.phone.current().finish();
        this.phone.advance(0.5f);
        assertTrue(this.phone.current() == this.intro);
        tap(this.intro.logoBgSprite);
        assertTrue(this.phone.current() instanceof MouseGameActivity);
        // Checked straight after the tap with no advance, and the logo's intent carries no extras
        // at all.
        assertNull(this.phone.current().getIntent().getExtras());
    }

    private void tap(final Shape sprite) {
        this.phone.tap(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
    }

    private void untilMusicAt(final int millis) {
        // Polls with a bound of 60; if the player never reaches millis, the test fails here.
        assertTrue(this.phone.until(
                () -> this.intro.introMusic.getMediaPlayer().getCurrentPosition() >= millis, 60));
    }

    private static String line(final String screen, final String start) {
        // Matches on the trimmed line, so the dump's indentation does not matter; throws with the
        // whole dump if no line starts with the prefix.
        for (String line : screen.split("\n")) {
            if (line.trim().startsWith(start)) {
                return line;
            }
        }
        throw new AssertionError(start + " not on screen:\n" + screen);
    }
}
