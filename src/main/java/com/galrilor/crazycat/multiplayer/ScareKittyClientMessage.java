/*
 * Client message sending one critter id tagged with the scare-kitty flag; the id travels as a
 * single four-byte int in both directions.
 */
package com.galrilor.crazycat.multiplayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;

public class ScareKittyClientMessage extends ClientMessage {

	// ===========================================================
	// Fields
	// ===========================================================

	public int critterId;

	// ===========================================================
	// Constructors
	// ===========================================================

	public ScareKittyClientMessage() {}

	/**
	 * The no-argument constructor leaves critterId at 0; this one sets it for sending.
	 */
	public ScareKittyClientMessage(int critterId) {
		this.critterId = critterId;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public short getFlag() {
		// Flag 128 is the highest in MouseGameFlags and still fits in a short.
		return MouseGameFlags.FLAG_MESSAGE_SCARE_KITTY;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream)
			throws IOException {
		// Reads exactly the int written below, so the two methods stay a matched pair.
		this.critterId = pDataInputStream.readInt();
	}

	@Override
	protected void onWriteTransmissionData(
			final DataOutputStream pDataOutputStream) throws IOException {
		pDataOutputStream.writeInt(this.critterId);
	}

}
