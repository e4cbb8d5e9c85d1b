// Stand-in for the AndEngine multiplayer extension's IClientMessageHandler: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.server;

import java.io.IOException;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.anddev.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.anddev.andengine.extension.multiplayer.protocol.shared.BluetoothSocketConnection;

/**
 * Handles a message read by a client connector; called on the connector's thread.
 */
public interface IClientMessageHandler<C extends BluetoothSocketConnection> {

	public void onHandleMessage(final ClientConnector<C> pClientConnector, final IClientMessage pClientMessage) throws IOException;
}
