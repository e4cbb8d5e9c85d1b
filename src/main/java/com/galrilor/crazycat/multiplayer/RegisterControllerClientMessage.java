/*
 * Client message that carries a single critter id under the register-controller flag; its payload
 * layout matches the other id-only messages, and only the flag tells them apart.
 */
package com.galrilor.crazycat.multiplayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;

public class RegisterControllerClientMessage extends ClientMessage {

	// ===========================================================
	// Fields
	// ===========================================================

	public int critterId;

	// ===========================================================
	// Constructors
	// ===========================================================

	public RegisterControllerClientMessage() {}

	/**
	 * critterId is the only state; without this constructor it stays 0 until a read fills it.
	 */
	public RegisterControllerClientMessage(int critterId) {
		this.critterId = critterId;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public short getFlag() {
		return MouseGameFlags.FLAG_MESSAGE_REGISTER_CONTROLLER;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream)
			throws IOException {
		// Takes back the four-byte big-endian int written below; adding a field means changing
		// both methods in the same order.
		this.critterId = pDataInputStream.readInt();
	}

	@Override
	protected void onWriteTransmissionData(
			final DataOutputStream pDataOutputStream) throws IOException {
		// Writes the id as exactly four bytes.
		pDataOutputStream.writeInt(this.critterId);
	}

}
