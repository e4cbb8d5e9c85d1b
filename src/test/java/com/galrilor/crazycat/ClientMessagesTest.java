/*
 * Checks that each client message type goes out as a short flag followed by its payload, and that
 * an empty instance of the same type reads that payload back with the same values. The test method
 * builds each message, and roundTrip writes it to an in-memory stream, reads and checks the flag
 * itself, then hands the rest to the empty message's read. Each message type has its own flag (1,
 * 8, 16, 32, 64, 128), so a message written with another type's flag fails its check.
 */
package com.galrilor.crazycat;

import static org.junit.Assert.assertEquals;

import com.galrilor.crazycat.multiplayer.ChangeCritterClientMessage;
import com.galrilor.crazycat.multiplayer.ControllerPingClientMessage;
import com.galrilor.crazycat.multiplayer.MoveCritterClientMessage;
import com.galrilor.crazycat.multiplayer.RegisterControllerClientMessage;
import com.galrilor.crazycat.multiplayer.ScareKittyClientMessage;
import com.galrilor.crazycat.multiplayer.UnRegisterControllerClientMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientMessagesTest {

    @Test
    public void eachMessageGoesOutAsItsFlagAndPayloadAndReadsBack() throws Exception {
        // 0.25 and 0.875 are exact binary fractions, so a zero delta holds if the floats are
        // written and read back whole.
        final MoveCritterClientMessage move = roundTrip(new MoveCritterClientMessage(0.25f, 0.875f), 1,
                new MoveCritterClientMessage());
        assertEquals(0.25f, move.x, 0);
        assertEquals(0.875f, move.y, 0);
        assertEquals(7, roundTrip(new RegisterControllerClientMessage(7), 8, new RegisterControllerClientMessage()).critterId);
        assertEquals(7, roundTrip(new UnRegisterControllerClientMessage(7), 16,
                new UnRegisterControllerClientMessage()).critterId);
        assertEquals(7, roundTrip(new ControllerPingClientMessage(7), 32, new ControllerPingClientMessage()).critterId);
        final ChangeCritterClientMessage change = new ChangeCritterClientMessage(CritterType.LIZARD);
        // The constructor takes only the type, so the id is set on the field before sending.
        change.critterId = 7;
        final ChangeCritterClientMessage changed = roundTrip(change, 64, new ChangeCritterClientMessage());
        assertEquals(7, changed.critterId);
        assertEquals(CritterType.LIZARD, changed.critterType);
        assertEquals(7, roundTrip(new ScareKittyClientMessage(7), 128, new ScareKittyClientMessage()).critterId);
    }

    /** Writes the message, checks its flag on the wire, reads the rest into an empty one, all consumed. */
    private static <M extends ClientMessage> M roundTrip(final ClientMessage sent, final int flag, final M empty)
            throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        sent.transmit(new DataOutputStream(bytes));
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The flag is read here rather than by read, so read below starts at the payload; a flag
        // of another width or value fails at this check.
        assertEquals(flag, in.readShort());
        empty.read(in);
        // ByteArrayInputStream reports exactly the bytes left, so zero proves read took every
        // payload byte that transmit wrote, no more and no less.
        assertEquals(0, in.available());
        return empty;
    }
}
