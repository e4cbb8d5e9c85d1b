// Stand-in for the AndEngine multiplayer extension's BluetoothSocketServer: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.extension.multiplayer.protocol.exception.BluetoothException;
import org.anddev.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.anddev.andengine.extension.multiplayer.protocol.server.connector.ClientConnector.IClientConnectorListener;
import org.anddev.andengine.extension.multiplayer.protocol.shared.BluetoothSocketConnection;

/**
 * A thread that listens for RFCOMM connections on a service UUID and starts a client connector for each
 * accepted socket. interrupt() closes the server socket and the connectors it started.
 */
public abstract class BluetoothSocketServer<CC extends ClientConnector<BluetoothSocketConnection>> extends Thread {

	private static final String TAG = "BluetoothSocketServer";
	private static final String SERVICE_NAME = "BluetoothSocketServer";

	private final String mUUID;
	private final IClientConnectorListener<BluetoothSocketConnection> mClientConnectorListener;
	private final IBluetoothSocketServerListener<CC> mServerListener;
	private final List<CC> mClientConnectors = new CopyOnWriteArrayList<CC>();
	private volatile BluetoothServerSocket mServerSocket;
	private volatile boolean mTerminated;

	public BluetoothSocketServer(final String pUUID, final IClientConnectorListener<BluetoothSocketConnection> pClientConnectorListener, final IBluetoothSocketServerListener<CC> pServerListener) throws BluetoothException {
		if(BluetoothAdapter.getDefaultAdapter() == null) {
			throw new BluetoothException("This device has no Bluetooth adapter");
		}
		this.mUUID = pUUID;
		this.mClientConnectorListener = pClientConnectorListener;
		this.mServerListener = pServerListener;
		this.setDaemon(true);
	}

	protected abstract CC newClientConnector(final BluetoothSocketConnection pBluetoothSocketConnection) throws IOException;

	@Override
	public void run() {
		try {
			final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			this.mServerSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, UUID.fromString(this.mUUID));
			this.mServerListener.onStarted(this);
			while(!this.mTerminated) {
				final BluetoothSocket socket = this.mServerSocket.accept();
				try {
					final CC clientConnector = this.newClientConnector(new BluetoothSocketConnection(socket));
					if(clientConnector != null) {
						clientConnector.addClientConnectorListener(this.mClientConnectorListener);
						this.mClientConnectors.add(clientConnector);
						clientConnector.start();
					}
				} catch (final IOException e) {
					this.mServerListener.onException(this, e);
				}
			}
		} catch (final IOException e) {
			if(this.mTerminated) {
				Log.d(TAG, "Server socket closed");
			} else {
				this.mServerListener.onException(this, e);
			}
		} finally {
			this.closeServerSocket();
			this.mServerListener.onTerminated(this);
		}
	}

	/** Closes the server socket (ending accept()) and stops the client connectors this server started. */
	@Override
	public void interrupt() {
		this.mTerminated = true;
		this.closeServerSocket();
		for(final CC clientConnector : this.mClientConnectors) {
			clientConnector.interrupt();
		}
		super.interrupt();
	}

	private void closeServerSocket() {
		final BluetoothServerSocket serverSocket = this.mServerSocket;
		if(serverSocket != null) {
			try {
				serverSocket.close();
			} catch (final IOException e) {
				Log.d(TAG, "Error closing server socket", e);
			}
		}
	}

	public static interface IBluetoothSocketServerListener<CC extends ClientConnector<BluetoothSocketConnection>> {

		public void onStarted(final BluetoothSocketServer<CC> pBluetoothSocketServer);

		public void onTerminated(final BluetoothSocketServer<CC> pBluetoothSocketServer);

		public void onException(final BluetoothSocketServer<CC> pBluetoothSocketServer, final Throwable pThrowable);
	}
}
