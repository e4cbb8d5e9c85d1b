/*
 * Client message whose only payload is a critter id, tagged with the controller-ping flag so it
 * can be told apart from other messages sharing this int-only layout.
 */
package com.galrilor.crazycat.multiplayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;

public class ControllerPingClientMessage extends ClientMessage {

	// ===========================================================
	// Fields
	// ===========================================================

	public int critterId;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ControllerPingClientMessage() {}

	/**
	 * Sets the id to send; the no-argument form leaves it at 0 until onReadTransmissionData fills
	 * it.
	 */
	public ControllerPingClientMessage(int critterId) {
		this.critterId = critterId;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public short getFlag() {
		return MouseGameFlags.FLAG_MESSAGE_CONTROLLER_PING;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream)
			throws IOException {
		// Reads the four-byte big-endian int that onWriteTransmissionData writes; nothing else
		// follows in the payload.
		this.critterId = pDataInputStream.readInt();
	}

	@Override
	protected void onWriteTransmissionData(
			final DataOutputStream pDataOutputStream) throws IOException {
		// Must stay in step with the read above, or the peer misreads the id.
		pDataOutputStream.writeInt(this.critterId);
	}

}
