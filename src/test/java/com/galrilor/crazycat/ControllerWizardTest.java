/*
 * Drives the intro's remote controller wizard through the Phone test host. setUp marks the
 * controller item paid and gives the Bluetooth adapter a fixed address, and openControllerDialog
 * launches the app, waits for the intro, then taps the remote sprite to open its dialog. With
 * Bluetooth enabled, the wizard shows a QR code, and the server service starts after a delay and
 * later stops from the remote's dialog. With Bluetooth off, the wizard reports it, and once an
 * enable activity can be resolved it sends the enable request instead.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrilor.crazycat.host.Phone;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.encode.EncodeActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.anddev.andengine.entity.shape.Shape;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerWizardTest {
    /**
     * A fresh folder for each test is handed to Phone, so what it stores does not carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder status = new TemporaryFolder();
    private Phone phone;
    private IntroGameActivity intro;

    @Before
    public void setUp() throws Exception {
        this.phone = new Phone(this.status.getRoot());
        this.phone.market.markPaid("crazycat_controller");
        // The QR text ends with this address with colons turned to underscores:
        // "00:11:22:AA:BB:CC" becomes "00_11_22_AA_BB_CC".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
    }

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void wizardShowsTheQrCodeStartsTheServerAndTheRemoteFollowsIt() throws Exception {
        // Only this test enables the adapter; the other relies on it staying off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openControllerDialog();
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(this.phone.current() instanceof EncodeActivity);
        // Expected text is the configured download URL plus the underscored address, decoded from
        // the first ImageView in the encode activity's view tree.
        assertEquals(ConfigurationFactory.getConfigurationProvider().getString(
                ConfigurationProvider.ConfigOptions.CONTROLLER_DOWNLOAD_URL) + "00_11_22_AA_BB_CC",
                decode(((BitmapDrawable) findImage(this.phone.current().getWindow().getDecorView())
                        .getDrawable()).getBitmap()));

        // The server starts 3 s after the wizard opens.
        this.phone.advance(2.5f);
        // At 2.5 s the 3 s mark has not passed; one more second puts it at 3.5 s.
        assertFalse(this.phone.isServiceRunning(BluetoothServerService.class));
        this.phone.advance(1);
        assertTrue(this.phone.isServiceRunning(BluetoothServerService.class));

        // Back on the intro the remote shows tile 1 while the server runs, tile 0 once toggled off.
        this.phone.back();
        assertTrue(this.phone.until(() -> this.intro.remoteSprite.getCurrentTileIndex() == 1, 60));
        tapRemote();
        // With the server running, the remote's dialog negative button turns it off; half a second
        // later the service is gone.
        this.phone.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        this.phone.advance(0.5f);
        assertFalse(this.phone.isServiceRunning(BluetoothServerService.class));
        assertTrue(this.phone.until(() -> this.intro.remoteSprite.getCurrentTileIndex() == 0, 60));
    }

    @Test
    public void wizardWithBluetoothOffAsksToEnableItOrSaysItIsOff() throws Exception {
        openControllerDialog();
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The positive button with Bluetooth off gives only this message dialog, not the encode
        // screen.
        assertTrue(this.phone.screen().contains(": Bluetooth is not available or not turned on. [OK]"));

        // Registers an activity that resolves ACTION_REQUEST_ENABLE, so the second tap has a
        // target to start.
        final ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.RequestEnable";
        shadowOf(this.phone.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), settings);
        // Closes the message dialog before tapping the remote again.
        this.phone.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        tapRemote();
        this.phone.clickDialog(AlertDialog.BUTTON_POSITIVE);
        final String screen = this.phone.screen();
        assertTrue(screen, screen.contains("> started activity " + BluetoothAdapter.ACTION_REQUEST_ENABLE));
        // The request only shows as a started intent, so the intro stays the current activity.
        assertSame(this.intro, this.phone.current());
    }

    private void openControllerDialog() {
        this.phone.launch();
        // Ten seconds lets the intro replace the splash and place its sprites before the remote is
        // tapped.
        this.phone.advance(10);
        this.intro = (IntroGameActivity) this.phone.current();
        tapRemote();
        assertTrue(this.phone.screen().contains("dialog \"Remote controller\""));
    }

    private void tapRemote() {
        final Shape remote = this.intro.remoteSprite;
        // Taps the sprite's horizontal centre near its bottom edge, then waits half a second for
        // the dialog.
        this.phone.tap(remote.getX() + remote.getWidth() / 2, remote.getY() + remote.getHeight() * 0.9f);
        this.phone.advance(0.5f);
    }

    /**
     * Depth first: returns the first ImageView found in child order, or null if the tree has none.
     */
    private static ImageView findImage(final View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ImageView image = findImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Copies the ARGB pixels into a luminance source and binarizes them; QRCodeReader.decode
     * throws if no code is found, which fails the test.
     */
    private static String decode(final Bitmap bitmap) throws Exception {
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
