/*
 * Checks the launcher splash: a cat face with loading text that grows from 0.8 scale to nearly
 * full over about five seconds before the intro replaces it. A sponsor image stored in the intro's
 * preferences as a Base64 PNG is drawn in place of the face.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.galrilor.crazycat.host.Phone;

import java.io.ByteArrayOutputStream;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's splash. */
@RunWith(RobolectricTestRunner.class)
public class IntroGameSplashActivityTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        this.phone = new Phone(null);
    }

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void launcherShowsTheCatFaceWithLoadingThenOpensTheIntroAfterFiveSeconds() {
        this.phone.launch();
        final String screen = this.phone.screen();
        assertTrue(screen, screen.contains("== IntroGameSplashActivity"));
        assertTrue(screen, screen.contains("gfx/scareCatFace.png"));
        assertTrue(screen, screen.contains("text \"Loading\u2026\""));
        // The splash sprite is taken as the first child of the scene's last child, so a change in
        // scene layering breaks this lookup.
        final IEntity splash = ((BaseGameActivity) this.phone.current()).getEngine().getScene()
                .getLastChild().getChild(0);
        assertEquals(0.8f, splash.getScaleX(), 0.01f);

        // At 4.8 s the splash is still current with scale past 0.95; at 5.2 s the intro has
        // started and the splash is finished.
        this.phone.advance(4.8f);
        assertTrue(this.phone.current() instanceof IntroGameSplashActivity);
        assertTrue(splash.getScaleX() > 0.95f);
        this.phone.advance(0.4f);
        assertTrue(this.phone.current() instanceof IntroGameActivity);
        assertTrue(this.phone.screen().contains("finished IntroGameSplashActivity"));
    }

    @Test
    public void storedSponsorImageReplacesTheCatFace() {
        // Committed before launch, so the splash finds the image when it starts.
        this.phone.app.getSharedPreferences("IntroGameActivity", Context.MODE_PRIVATE).edit()
                .putString("sponsor.image", png(200, 100)).commit();

        this.phone.launch();
        final String screen = this.phone.screen();
        // A 200 by 100 image centred on an 800 by 480 scene sits at ((800 - 200) / 2, (480 - 100)
        // / 2) = (300, 190).
        assertTrue(screen, screen.contains("Base64TextureSource at (300, 190)"));
        assertFalse(screen, screen.contains("gfx/scareCatFace.png"));
    }

    private static String png(final int width, final int height) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed as PNG; NO_WRAP keeps the Base64 string free of line
        // breaks.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
