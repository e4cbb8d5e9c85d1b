// Stand-in for the AndEngine multiplayer extension's ClientConnector: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.server.connector;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.anddev.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.anddev.andengine.extension.multiplayer.protocol.shared.BluetoothSocketConnection;
import org.anddev.andengine.extension.multiplayer.protocol.util.MessagePool;

/**
 * The server's side of one client: a thread that reads flag + message from the connection and hands
 * each message to the handler registered for its flag. It ends on end of stream, an I/O error or interrupt().
 */
public class ClientConnector<C extends BluetoothSocketConnection> extends Thread {

	private static final String TAG = "ClientConnector";

	private final C mConnection;
	private final MessagePool<IClientMessage> mMessagePool = new MessagePool<IClientMessage>();
	private final Map<Short, IClientMessageHandler<C>> mMessageHandlers = new ConcurrentHashMap<Short, IClientMessageHandler<C>>();
	private final List<IClientConnectorListener<C>> mListeners = new CopyOnWriteArrayList<IClientConnectorListener<C>>();

	public ClientConnector(final C pConnection) {
		this.mConnection = pConnection;
		this.setDaemon(true);
	}

	public C getConnection() {
		return this.mConnection;
	}

	public void registerClientMessage(final short pFlag, final Class<? extends IClientMessage> pClientMessageClass) {
		this.mMessagePool.registerMessage(pFlag, pClientMessageClass);
	}

	public void registerClientMessageHandler(final short pFlag, final IClientMessageHandler<C> pClientMessageHandler) {
		this.mMessageHandlers.put(pFlag, pClientMessageHandler);
	}

	public void addClientConnectorListener(final IClientConnectorListener<C> pListener) {
		this.mListeners.add(pListener);
	}

	@Override
	public void run() {
		for(final IClientConnectorListener<C> listener : this.mListeners) {
			listener.onConnected(this);
		}
		try {
			final DataInputStream dataInputStream = this.mConnection.getDataInputStream();
			while(!this.isInterrupted()) {
				final short flag = dataInputStream.readShort();
				final IClientMessage message = this.mMessagePool.obtainMessage(flag);
				if(message == null) {
					throw new IOException("No message registered for flag " + flag);
				}
				message.read(dataInputStream);
				final IClientMessageHandler<C> handler = this.mMessageHandlers.get(flag);
				if(handler != null) {
					handler.onHandleMessage(this, message);
				}
			}
		} catch (final IOException e) {
			Log.d(TAG, "Client connection ended: " + e);
		} finally {
			this.closeConnection();
			for(final IClientConnectorListener<C> listener : this.mListeners) {
				listener.onDisconnected(this);
			}
		}
	}

	/** Closes the connection and stops the thread. */
	@Override
	public void interrupt() {
		this.closeConnection();
		super.interrupt();
	}

	private void closeConnection() {
		try {
			this.mConnection.close();
		} catch (final IOException e) {
			Log.d(TAG, "Error closing client connection", e);
		}
	}

	public static interface IClientConnectorListener<C extends BluetoothSocketConnection> {

		public void onConnected(final ClientConnector<C> pClientConnector);

		public void onDisconnected(final ClientConnector<C> pClientConnector);
	}
}
