/*
 * The first test unlocks the lizard by watching a commercial: it taps the locked tile, picks the
 * commercial in the dialog, checks that the watch time is stored and the ad activity shows its ad,
 * then dismisses it back to the intro. The second test starts the ad activity with no active
 * network and expects it to finish by itself.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.galrilor.crazycat.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobclixAdActivityTest {

    @Test
    public void watchingTheCommercialShowsTheAdUntilDismissed() throws Exception {
        final Phone phone = new Phone(null);
        final SharedPreferences prefs = phone.app.getSharedPreferences("IntroGameActivity", Context.MODE_PRIVATE);
        // Stored before launch, so the preference is already set when the intro starts.
        prefs.edit().putBoolean("com.galrilor.crazycat.hasRatedApp", true).commit();
        phone.launch();
        phone.advance(12);
        final Activity intro = phone.current();

        // The lizard's tile.
        phone.tap(470, 410);
        phone.advance(0.5f);
        assertTrue(phone.screen().contains("dialog \"Unlock\": Watch a commercial"));
        phone.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // The time is stored in milliseconds at the click, so it must fall within the last second.
        assertTrue(prefs.getLong("com.galrilor.crazycat.lastCommercialWatchTime", 0)
                > System.currentTimeMillis() - 1000);
        final Activity ad = phone.current();
        assertTrue(ad instanceof MobclixAdActivity);

        phone.advance(0.5f);
        // Half a second after opening, the progress view is gone and the ad view is visible.
        assertEquals(View.GONE, ad.findViewById(R.id.adProgressView).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.mobclixAdView).getVisibility());
        ad.findViewById(R.id.adDismissButton).performClick();
        phone.advance(0.5f);
        // Dismissing returns to the same intro instance seen before the ad.
        assertEquals(intro, phone.current());
        phone.shutdown();
    }

    @Test
    public void aFailedLoadFinishes() {
        final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the ad activity is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        final Activity ad = Robolectric.buildActivity(MobclixAdActivity.class).setup().get();
        // Runs posted main-looper work, which is where the failed load finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
    }
}
