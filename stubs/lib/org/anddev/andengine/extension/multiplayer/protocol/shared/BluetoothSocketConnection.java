// Stand-in for the AndEngine multiplayer extension's BluetoothSocketConnection: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.shared;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A connected Bluetooth socket with data streams over its input and output.
 */
public class BluetoothSocketConnection {

	private final BluetoothSocket mBluetoothSocket;
	private final DataInputStream mDataInputStream;
	private final DataOutputStream mDataOutputStream;

	public BluetoothSocketConnection(final BluetoothSocket pBluetoothSocket) throws IOException {
		this.mBluetoothSocket = pBluetoothSocket;
		this.mDataInputStream = new DataInputStream(pBluetoothSocket.getInputStream());
		this.mDataOutputStream = new DataOutputStream(pBluetoothSocket.getOutputStream());
	}

	public BluetoothSocket getBluetoothSocket() {
		return this.mBluetoothSocket;
	}

	public DataInputStream getDataInputStream() {
		return this.mDataInputStream;
	}

	/** Closes both streams and the socket. */
	public void close() throws IOException {
		this.mDataInputStream.close();
		this.mDataOutputStream.close();
		this.mBluetoothSocket.close();
	}
}
