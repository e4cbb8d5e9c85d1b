/*
 * Plays the mouse game through Phone. openGame launches the app and taps the intro's mouse; the
 * critter is then found as the first child of the scene's second child and moves on its own. A tap
 * while it moves adds a speed bonus in whole thousands, a tap elsewhere makes it rest, a tap at
 * rest adds 500, and Back with "yes" returns to the intro. A second test checks that the game
 * still runs and shows the wifi-off icon when Bluetooth is unsupported.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.galrilor.crazycat.host.Phone;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class MouseGameActivityTest {
    /**
     * A fresh folder per test is handed to Phone as its storage root.
     */
    @Rule
    public TemporaryFolder status = new TemporaryFolder();
    private Phone phone;

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void critterRunsScoresRestsOnAMissAndBackExits() throws Exception {
        openGame();
        this.phone.advance(0.5f);
        final MouseGameActivity game = (MouseGameActivity) this.phone.current();
        // Relies on the scene layering: child 1 of the scene holds the critter as its first child.
        final Shape critter = (Shape) game.getEngine().getScene().getChild(1).getChild(0);

        // It moves on its own. (Its actions last by System.currentTimeMillis, wall time for app code, while
        // it moves by the engine's clock: a rest may span many seconds of the phone's clock.)
        final float startX = critter.getX();
        final float startY = critter.getY();
        assertTrue(this.phone.until(() -> critter.getX() != startX || critter.getY() != startY, 60));

        // Touched while running: a "+N" toast (N by speed, whole thousands) and the score.
        assertTrue(this.phone.until(() -> speed(critter) > 0 && onScreen(critter), 60));
        tapCenter(critter);
        final String screen = this.phone.screen();
        final Matcher bonus = Pattern.compile("text \"\\+(\\d+)\"").matcher(screen);
        assertTrue(screen, bonus.find());
        final int score = Integer.parseInt(bonus.group(1));
        assertTrue(score >= 1000 && score % 1000 == 0);
        // The score uses the default locale's grouping, e.g. 3000 shows as "3,000" in an English
        // locale.
        assertTrue(screen, screen.contains("text \"Score: " + NumberFormat.getIntegerInstance().format(score) + "\""));

        // Touched elsewhere: it rests; touched at rest it scores 500.
        final float[] center = critter.convertLocalToSceneCoordinates(critter.getWidth() / 2, critter.getHeight() / 2);
        // Taps the far corner from the critter: a centre at (120, 300) gives a tap at (790, 10).
        this.phone.tap(center[0] < 400 ? 790 : 10, center[1] < 240 ? 470 : 10);
        this.phone.advance(0.05f);
        // Reads the position 0.05 s after the miss; the same position another 0.1 s later shows it
        // is at rest.
        final float restX = critter.getX();
        final float restY = critter.getY();
        this.phone.advance(0.1f);
        assertEquals(restX, critter.getX(), 0);
        assertEquals(restY, critter.getY(), 0);
        tapCenter(critter);
        // The rest bonus is added to the running score: 3000 becomes "3,500".
        assertTrue(this.phone.screen().contains(
                "text \"Score: " + NumberFormat.getIntegerInstance().format(score + 500) + "\""));

        // Back asks; "yes" finishes the game.
        this.phone.back();
        assertTrue(this.phone.screen().contains("dialog \"Quit game\""));
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // "Yes" finishes the game activity, and the intro becomes current again.
        assertTrue(game.isFinishing());
        assertTrue(this.phone.current() instanceof IntroGameActivity);
    }

    @Test
    public void gameRunsOnAPhoneWithoutBluetooth() throws Exception {
        // Marks Bluetooth unsupported before the game starts, so it opens with no adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        openGame();
        // After 3.5 s the game is still up, not closed, and shows the wifi-off icon.
        this.phone.advance(3.5f);
        assertTrue(this.phone.current() instanceof MouseGameActivity);
        assertTrue(this.phone.screen().contains("gfx/wifi_off.png"));
    }

    /** Launches the app and taps the intro's mouse, which opens the game. */
    private void openGame() throws Exception {
        this.phone = new Phone(this.status.getRoot());
        this.phone.launch();
        // Seven seconds lets the intro place its mouse sprite so the tap below lands on it.
        this.phone.advance(7);
        final Shape mouse = ((IntroGameActivity) this.phone.current()).mouseSprite;
        // Taps near the sprite's bottom; callers advance the clock themselves before the game is
        // current.
        this.phone.tap(mouse.getX() + mouse.getWidth() / 2, mouse.getY() + mouse.getHeight() * 0.9f);
    }

    private void tapCenter(final Shape shape) {
        final float[] center = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
        this.phone.tap(center[0], center[1]);
    }

    private static boolean onScreen(final Shape shape) {
        final float[] center = shape.convertLocalToSceneCoordinates(shape.getWidth() / 2, shape.getHeight() / 2);
        // Bounds are strict, so a centre exactly on a scene edge counts as off screen.
        return center[0] > 0 && center[0] < 800 && center[1] > 0 && center[1] < 480;
    }

    private static float speed(final IEntity critter) {
        try {
            // getMethod finds public methods only, inherited ones included; setAccessible lets the
            // call through when the declaring class itself is not public.
            final Method physics = critter.getClass().getMethod("getPhysicsHandler");
            physics.setAccessible(true);
            final PhysicsHandler handler = (PhysicsHandler) physics.invoke(critter);
            // Speed is the length of the velocity vector: (3, 4) gives 5; zero means the critter
            // is at rest.
            return (float) Math.hypot(handler.getVelocityX(), handler.getVelocityY());
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so the polling lambda can call this; a missing method fails the
            // test.
            throw new IllegalStateException(e);
        }
    }
}
