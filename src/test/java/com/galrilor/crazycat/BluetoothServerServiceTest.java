/*
 * A Robolectric test that plays a Bluetooth controller against the game. It pays for the
 * controller and the lizard on the simulated market, starts the server service from the intro's
 * remote dialog, and opens the mouse game. It then connects a fake remote device to the service's
 * listening socket and writes client messages into that socket's input. Each step is checked by
 * polling the phone with until for screen text, the critter's position or the service's connection
 * flag, so every assertion waits for the service to act on what was sent.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.galrilor.crazycat.host.Phone;
import com.galrilor.crazycat.multiplayer.ChangeCritterClientMessage;
import com.galrilor.crazycat.multiplayer.MoveCritterClientMessage;
import com.galrilor.crazycat.multiplayer.RegisterControllerClientMessage;
import com.galrilor.crazycat.multiplayer.ScareKittyClientMessage;
import com.galrilor.crazycat.multiplayer.UnRegisterControllerClientMessage;

import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServerServiceTest {
    @Rule
    public TemporaryFolder status = new TemporaryFolder();
    private Phone phone;
    /**
     * Writes into the fake socket's input side, so whatever is sent here is what the service reads
     * from the controller.
     */
    private DataOutputStream controller;

    @After
    public void tearDown() {
        this.phone.shutdown();
    }

    @Test
    public void controllerDrivesTheGameUntilItUnregisters() throws Exception {
        this.phone = new Phone(this.status.getRoot());
        this.phone.market.markPaid("crazycat_controller");
        this.phone.market.markPaid("crazycat_critter_lizard");
        // Bluetooth is switched on in the shadow adapter before launch.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        this.phone.launch();
        this.phone.advance(10);

        // Remote -> controller dialog -> "Toggle" starts the server; then the mouse game.
        final IntroGameActivity intro = (IntroGameActivity) this.phone.current();
        // The tap lands at 90% of the sprite's height from its top.
        tap(intro.remoteSprite, 0.9f);
        this.phone.advance(0.5f);
        this.phone.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        this.phone.advance(0.5f);
        assertTrue(this.phone.isServiceRunning(BluetoothServerService.class));
        tap(intro.mouseSprite, 0.9f);
        this.phone.advance(0.5f);
        final MouseGameActivity game = (MouseGameActivity) this.phone.current();
        // The scene's second child's first child is taken as the critter; both indexes depend on
        // the scene's layer order.
        final Shape critter = (Shape) game.getEngine().getScene().getChild(1).getChild(0);
        // The icon shows as off until a controller registers.
        assertTrue(this.phone.screen().contains("gfx/wifi_off.png"));

        connect();
        // Registering is what makes the service report a connection; the flag is polled for up to
        // 5 s.
        send(new RegisterControllerClientMessage(0));
        assertTrue(this.phone.until(BluetoothServerService::isBluetoothSocketConnected, 5));
        assertTrue(this.phone.until(() -> this.phone.screen().contains("gfx/wifi.png"), 3.5f));
        // The service announces the connection with a broadcast of this action.
        assertTrue(shadowOf(this.phone.app).getBroadcastIntents().stream()
                .map(Intent::getAction).anyMatch("com.galrilor.crazycat.bluetoothConnected"::equals));

        // Move: x, y are fractions of the field widened by the critter's size; it stays there.
        send(new MoveCritterClientMessage(0.25f, 0.75f));
        // The field is the 800-wide camera widened by three critter widths and shifted left by
        // two. With width 50, for example, -100 + 0.25 × 950 = 137.5.
        final float x = -2 * critter.getWidthScaled() + 0.25f * (800 + 3 * critter.getWidthScaled());
        // The same for y over 480. With height 40, for example, -80 + 0.75 × 600 = 370.
        final float y = -2 * critter.getHeightScaled() + 0.75f * (480 + 3 * critter.getHeightScaled());
        assertTrue(this.phone.until(
                () -> Math.abs(critter.getX() - x) < 0.5f && Math.abs(critter.getY() - y) < 0.5f, 5));
        // A further second with no message checks that the controlled critter does not drift on
        // its own.
        this.phone.advance(1);
        assertEquals(x, critter.getX(), 0.5f);
        assertEquals(y, critter.getY(), 0.5f);

        // Change critter: not owned -> the toast, the mouse stays; owned -> the lizard on the desert.
        send(new ChangeCritterClientMessage(CritterType.BUTTERFLY));
        // The butterfly was never bought, so the change is refused with a toast and the cheese
        // background stays.
        assertTrue(this.phone.until(() -> this.phone.screen().contains("text \"You don't own that critter!\""), 5));
        assertTrue(this.phone.screen().contains("background gfx/cheese.jpg"));
        send(new ChangeCritterClientMessage(CritterType.LIZARD));
        assertTrue(this.phone.until(() -> this.phone.screen().contains("background gfx/desert.jpg"), 5));
        assertTrue(this.phone.screen().contains("gfx/lizard_tail_sheet.png"));

        // The scare message brings up the scare face.
        send(new ScareKittyClientMessage(0));
        assertTrue(this.phone.until(() -> this.phone.screen().contains("gfx/scareCatFace.png"), 5));

        // Unregister: disconnected, the critter runs on its own again, the icon goes off. (The critter's
        // actions last by System.currentTimeMillis, which is wall time for app code: allow a long rest.)
        send(new UnRegisterControllerClientMessage(0));
        assertTrue(this.phone.until(() -> !BluetoothServerService.isBluetoothSocketConnected(), 5));
        // Fetched again because the critter change replaced the shape at that position.
        final Shape lizard = (Shape) game.getEngine().getScene().getChild(1).getChild(0);
        final float lizardX = lizard.getX();
        final float lizardY = lizard.getY();
        // Waits up to 60 s for any movement, since the freed critter moves only on its own timing.
        assertTrue(this.phone.until(() -> lizard.getX() != lizardX || lizard.getY() != lizardY, 60));
        assertTrue(this.phone.until(() -> this.phone.screen().contains("gfx/wifi_off.png"), 3.5f));
        assertFalse(this.phone.screen().contains("gfx/wifi.png"));
    }

    /** A controller device connects to the service's listening socket. */
    private void connect() throws Exception {
        // The service keeps its server thread in a static field. The listening socket is a field
        // of that thread's superclass, so both are read by reflection.
        final Field server = BluetoothServerService.class.getDeclaredField("btSocketServer");
        server.setAccessible(true);
        final Object thread = server.get(null);
        final Field socketField = thread.getClass().getSuperclass().getDeclaredField("mServerSocket");
        socketField.setAccessible(true);
        // The socket appears only once the thread has created it, so the test waits for it.
        assertTrue(this.phone.until(() -> get(socketField, thread) != null, 5));
        // The shadow server socket accepts a fake remote device and returns the connected socket.
        final BluetoothSocket socket = shadowOf((BluetoothServerSocket) get(socketField, thread))
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // Bytes written to the feeder become the socket's input as the service reads it.
        this.controller = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
    }

    private void send(final ClientMessage message) throws Exception {
        // The message is written to the feeder and flushed, so the service can read it at once.
        message.transmit(this.controller);
        this.controller.flush();
    }

    private static Object get(final Field field, final Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // Wraps the checked exception so that get can be called inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    private void tap(final Shape shape, final float down) {
        // Taps at the shape's horizontal centre, at the fraction down of its height measured from
        // its top.
        this.phone.tap(shape.getX() + shape.getWidth() / 2, shape.getY() + shape.getHeight() * down);
    }
}
