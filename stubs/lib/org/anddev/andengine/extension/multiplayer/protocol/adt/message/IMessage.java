// Stand-in for the AndEngine multiplayer extension's IMessage: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.adt.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message goes on the wire as its flag (a short) followed by its payload.
 */
public interface IMessage {

	public short getFlag();

	/** Writes the flag, then the payload. */
	public void transmit(final DataOutputStream pDataOutputStream) throws IOException;

	/** Reads the payload; the flag has already been read by whoever picked this message's class. */
	public void read(final DataInputStream pDataInputStream) throws IOException;
}
