// Stand-in for the AndEngine multiplayer extension's BluetoothSocketConnectionClientConnector: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.server.connector;

import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.shared.BluetoothSocketConnection;

/**
 * A client connector over a Bluetooth socket connection.
 */
public class BluetoothSocketConnectionClientConnector extends ClientConnector<BluetoothSocketConnection> {

	public BluetoothSocketConnectionClientConnector(final BluetoothSocketConnection pBluetoothSocketConnection) throws IOException {
		super(pBluetoothSocketConnection);
	}
}
