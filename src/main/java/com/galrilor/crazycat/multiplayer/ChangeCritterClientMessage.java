/*
 * Client message carrying a critter id and a CritterType, written as a four-byte int and then the
 * enum name as bytes plus a newline, and read back in that same order.
 */
package com.galrilor.crazycat.multiplayer;

import com.galrilor.crazycat.CritterType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.ClientMessage;

public class ChangeCritterClientMessage extends ClientMessage {

    // ===========================================================
    // Fields
    // ===========================================================
    public int critterId;
    public CritterType critterType;

    // ===========================================================
    // Constructors
    // ===========================================================

    public ChangeCritterClientMessage() {
        // Non-null default, so a fresh instance can be written without a null type.
        critterType = CritterType.MOUSE; // default value
    }

    /**
     * critterId stays 0 unless the public field is set.
     */
    public ChangeCritterClientMessage(CritterType type) {
        this.critterType = type;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    @Override
    public short getFlag() {
        return MouseGameFlags.FLAG_MESSAGE_CHANGE_CRITTER;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
        this.critterId = pDataInputStream.readInt();
        // readLine stops at the newline written below; valueOf throws IllegalArgumentException
        // unless the text exactly matches a constant name such as MOUSE.
        this.critterType = CritterType.valueOf(pDataInputStream.readLine());
    }

    @Override
    protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
        pDataOutputStream.writeInt(this.critterId);
        // writeBytes keeps only each char's low byte, which readLine turns back into the same name
        // for ASCII names.
        pDataOutputStream.writeBytes(this.critterType.toString() + "\n");
    }

}
