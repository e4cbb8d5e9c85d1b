/*
 * A multiplayer client message that carries the target position of the controlled critter. getFlag
 * gives the flag that marks this message kind. onWriteTransmissionData serializes the two
 * coordinates, and onReadTransmissionData fills an empty instance from a stream, so the two must
 * use the same order.
 */
package com.galrilor.crazycat.multiplayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;

/**
 * Moves the controlled critter to x, y, each a fraction (0 to 1) of the play field. Built empty,
 * both stay 0 until a read sets them.
 */
public class MoveCritterClientMessage extends ClientMessage {

	// ===========================================================
	// Fields
	// ===========================================================

	public float x;
	/**
	 * Same range as x, 0 to 1.
	 */
	public float y;

	// ===========================================================
	// Constructors
	// ===========================================================

	public MoveCritterClientMessage() {}

	/**
	 * The values are stored as given; nothing checks the 0 to 1 range, so values outside it are
	 * sent unchanged.
	 */
	public MoveCritterClientMessage(float x, float y) {
		this.x = x;
		this.y = y;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	@Override
	public short getFlag() {
		// Returns the message kind's flag constant from MouseGameFlags.
		return MouseGameFlags.FLAG_MESSAGE_SERVER_MOVE_CRITTER;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream)
			throws IOException {
		// The payload is two 4-byte floats, x then y, in the order written below.
		this.x = pDataInputStream.readFloat();
		this.y = pDataInputStream.readFloat();
	}

	@Override
	protected void onWriteTransmissionData(
			final DataOutputStream pDataOutputStream) throws IOException {
		// writeFloat writes each float's IEEE 754 bits big-endian, and readFloat restores them
		// exactly.
		pDataOutputStream.writeFloat(this.x);
		pDataOutputStream.writeFloat(this.y);
	}

}
