/*
 * Runs an Android service that hosts a Bluetooth socket server, accepting controller connections
 * under a fixed service UUID. Each accepted connection gets a client connector that maps five
 * message flags to message classes and sends every one back to onHandleMessage. That method
 * forwards each message as msg.obj to the game Handler set through registerGameHandler, using the
 * MSG_ constants as the what codes. A register message also broadcasts a connected intent, and an
 * unregister message closes the connection. The server thread, the current connection and the
 * handler are static, so the static queries work without a service instance.
 */
package com.galrilor.crazycat;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galrilor.crazycat.multiplayer.ChangeCritterClientMessage;
import com.galrilor.crazycat.multiplayer.MouseGameFlags;
import com.galrilor.crazycat.multiplayer.MoveCritterClientMessage;
import com.galrilor.crazycat.multiplayer.RegisterControllerClientMessage;
import com.galrilor.crazycat.multiplayer.ScareKittyClientMessage;
import com.galrilor.crazycat.multiplayer.UnRegisterControllerClientMessage;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.anddev.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.anddev.andengine.extension.multiplayer.protocol.exception.BluetoothException;
import org.anddev.andengine.extension.multiplayer.protocol.server.BluetoothSocketServer;
import org.anddev.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.anddev.andengine.extension.multiplayer.protocol.server.connector.BluetoothSocketConnectionClientConnector;
import org.anddev.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.anddev.andengine.extension.multiplayer.protocol.shared.BluetoothSocketConnection;
import org.anddev.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.anddev.andengine.util.Debug;

public class BluetoothServerService extends Service implements IClientMessageHandler<BluetoothSocketConnection> {

    /**
     * These are the what codes on messages sent to the game handler, one for each client message
     * type that onHandleMessage handles.
     */
    public static final int MSG_MOVE_CRITTER = 1;
    public static final int MSG_REGISTER_CONTROLLER = 2;
    public static final int MSG_UNREGISTER_CONTROLLER = 3;
    public static final int MSG_CHANGE_CRITTER = 4;
    public static final int MSG_SCARE_KITTY = 5;
	
	/**
	 * Static so that a newly created service can stop a thread left by an earlier instance; it is
	 * read and replaced only under the class lock.
	 */
	private static BluetoothSocketServer<BluetoothSocketConnectionClientConnector> btSocketServer;
	private static final MessagePool<IMessage> messagePool = new MessagePool<IMessage>();
	/**
	 * This is the service record UUID that controllers connect to, so the client side has to use
	 * the same value.
	 */
	private static String BLUETOOTH_UUID = "bf949fd0-80fb-11e0-b278-0800200c9a66";
	private static AtomicBoolean isBluetoothSocketConnected = new AtomicBoolean(false);
	/**
	 * Holds the current connection; null means no controller is connected. The connector listener
	 * and unregistration both write it.
	 */
	private static AtomicReference<BluetoothSocketConnection> socketConnection = new AtomicReference<BluetoothSocketConnection>(null); 
	/**
	 * While null, incoming messages are not forwarded, though the connected broadcast and the
	 * unregister cleanup still happen.
	 */
	private static Handler gameHandler = null;
	
	/**
	 * Registers in the shared pool the same five flag-to-class pairs that each connector registers
	 * for itself.
	 */
	private static void initMessagePool() {
		messagePool.registerMessage(MouseGameFlags.FLAG_MESSAGE_SERVER_MOVE_CRITTER, MoveCritterClientMessage.class);
		messagePool.registerMessage(MouseGameFlags.FLAG_MESSAGE_REGISTER_CONTROLLER, RegisterControllerClientMessage.class);
		messagePool.registerMessage(MouseGameFlags.FLAG_MESSAGE_UNREGISTER_CONTROLLER, UnRegisterControllerClientMessage.class);
		messagePool.registerMessage(MouseGameFlags.FLAG_MESSAGE_CHANGE_CRITTER, ChangeCritterClientMessage.class);
		messagePool.registerMessage(MouseGameFlags.FLAG_MESSAGE_SCARE_KITTY, ScareKittyClientMessage.class);		
	}
	
	@Override
	public void onCreate() {
		BluetoothAdapter.getDefaultAdapter();

		// The class-level lock stops onCreate and onDestroy from replacing and stopping the static
		// server at the same time.
		synchronized(BluetoothServerService.class) {
			// An earlier server is interrupted and joined before a new one is built, so the old
			// listener thread has ended before the new one starts.
			if ( btSocketServer != null ) {
				btSocketServer.interrupt();
				try {
					btSocketServer.join();
				} catch (InterruptedException e) { }
			}
			
			btSocketServer = null;
			
			try {
				// If this constructor throws BluetoothException, btSocketServer stays null and the
				// start below is skipped.
				btSocketServer = new BluetoothSocketServer<BluetoothSocketConnectionClientConnector>(BLUETOOTH_UUID, 
																	                                 new BluetoothServiceClientConnectorListener(), 
																				 new BluetoothServiceServerStateListener()) {
					@Override
					public void run() {
						try {
							super.run();
						} catch(final Throwable t) {
							Debug.e("error running bluetooth server", t);
						}
					}
					@Override
					protected BluetoothSocketConnectionClientConnector newClientConnector(BluetoothSocketConnection pBluetoothSocketConnection) throws IOException {
						BluetoothSocketConnectionClientConnector lRet = null;
						try {					
							lRet = new BluetoothSocketConnectionClientConnector(pBluetoothSocketConnection);
							lRet.registerClientMessage(MouseGameFlags.FLAG_MESSAGE_SERVER_MOVE_CRITTER, MoveCritterClientMessage.class);
							
							lRet.registerClientMessageHandler(MouseGameFlags.FLAG_MESSAGE_SERVER_MOVE_CRITTER, BluetoothServerService.this);
						
							lRet.registerClientMessage(MouseGameFlags.FLAG_MESSAGE_REGISTER_CONTROLLER, RegisterControllerClientMessage.class);
							lRet.registerClientMessageHandler(MouseGameFlags.FLAG_MESSAGE_REGISTER_CONTROLLER, BluetoothServerService.this);
						
							lRet.registerClientMessage(MouseGameFlags.FLAG_MESSAGE_UNREGISTER_CONTROLLER, UnRegisterControllerClientMessage.class);
							lRet.registerClientMessageHandler(MouseGameFlags.FLAG_MESSAGE_UNREGISTER_CONTROLLER, BluetoothServerService.this);
							
							lRet.registerClientMessage(MouseGameFlags.FLAG_MESSAGE_CHANGE_CRITTER, ChangeCritterClientMessage.class);
							lRet.registerClientMessageHandler(MouseGameFlags.FLAG_MESSAGE_CHANGE_CRITTER, BluetoothServerService.this);

							lRet.registerClientMessage(MouseGameFlags.FLAG_MESSAGE_SCARE_KITTY, ScareKittyClientMessage.class);
							lRet.registerClientMessageHandler(MouseGameFlags.FLAG_MESSAGE_SCARE_KITTY, BluetoothServerService.this);						
						} catch (final Throwable e) {
							Debug.e("Error creating bluetooth controller socket", e);
						}
						
						return lRet;
					}
				};
			} catch (BluetoothException e) {
				Debug.e("Error creating bluetooth controller socket", e);
			}
			
			if ( btSocketServer != null ) {
				btSocketServer.start();
			}
	        	 
		}		super.onCreate();

	}
	
	@Override
	public void onDestroy() {
		// Takes the same lock as onCreate, so a server being started is never half-replaced while
		// it is stopped.
		synchronized(BluetoothServerService.class) {
			if ( btSocketServer != null ) {
				btSocketServer.interrupt();
				try {
					btSocketServer.join();
				} catch (InterruptedException e) { }
			}
			btSocketServer = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public IBinder onBind(Intent pIntent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}
	
	
	@Override
	public void onHandleMessage(ClientConnector<BluetoothSocketConnection> pClientConnector, IClientMessage pClientMessage) throws IOException {
		if  (pClientMessage instanceof MoveCritterClientMessage) {
			if ( gameHandler != null ) {
				Message msg = gameHandler.obtainMessage(MSG_MOVE_CRITTER);
				msg.obj = pClientMessage;
				gameHandler.sendMessage(msg);
			}
		} else if ( pClientMessage instanceof RegisterControllerClientMessage ) {
			// The broadcast goes out even when no game handler is registered, so other components
			// learn that a controller has joined.
			Intent intent = new Intent("com.galrilor.crazycat.bluetoothConnected");
			sendBroadcast(intent);

			if ( gameHandler != null ) {
				Message msg = gameHandler.obtainMessage(MSG_REGISTER_CONTROLLER);
				msg.obj = pClientMessage;
				gameHandler.sendMessage(msg);
			}
		} else if ( pClientMessage instanceof UnRegisterControllerClientMessage ) {
			// Closes the raw socket, then the connection, then stops the connector thread, and
			// only then clears the stored connection. If a close throws IOException, the method
			// exits before the connection is cleared and before the game is told.
			pClientConnector.getConnection().getBluetoothSocket().close();
			pClientConnector.getConnection().close();
			pClientConnector.interrupt();
			socketConnection.set(null);

			if ( gameHandler != null ) {
				Message msg = gameHandler.obtainMessage(MSG_UNREGISTER_CONTROLLER);
				msg.obj = pClientMessage;				
				gameHandler.sendMessage(msg);
			}
		} else if ( pClientMessage instanceof ChangeCritterClientMessage ) {
			if ( gameHandler != null ) {
				Message msg = gameHandler.obtainMessage(MSG_CHANGE_CRITTER);
				msg.obj = pClientMessage;
				gameHandler.sendMessage(msg);
			}
		} else if ( pClientMessage instanceof ScareKittyClientMessage ) {
			if ( gameHandler != null ) {
				Message msg = gameHandler.obtainMessage(MSG_SCARE_KITTY);
				msg.obj = pClientMessage;
				gameHandler.sendMessage(msg);
			}
		}
	}	
	

	public static boolean isBluetoothSocketConnected()
	{
		// True from a connector's onConnected until its disconnect or an unregister message clears
		// the reference.
		return socketConnection.get() != null;
	}
	
	public static void registerGameHandler(Handler handler)
	{
		// Replaces any earlier handler; passing null stops forwarding.
		gameHandler = handler;
	}
	
	public static boolean isServiceRunning(Context context)
	{
		// Searches the system's list of running services for this class name, so no service
		// reference is needed; Integer.MAX_VALUE asks for the whole list.
		ActivityManager mgr = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
		for ( ActivityManager.RunningServiceInfo service : mgr.getRunningServices(Integer.MAX_VALUE) )
		{
			if ( BluetoothServerService.class.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Keeps socketConnection in step with each connector's connect and disconnect events.
	 */
	private class BluetoothServiceClientConnectorListener implements ClientConnector.IClientConnectorListener<BluetoothSocketConnection> {
		public void onConnected(ClientConnector<BluetoothSocketConnection> pConnector) {
			socketConnection.set(pConnector.getConnection());
		}

		public void onDisconnected(ClientConnector<BluetoothSocketConnection> pConnector) {
			socketConnection.set(null);
		}
	};
	
	private class BluetoothServiceServerStateListener implements BluetoothSocketServer.IBluetoothSocketServerListener<BluetoothSocketConnectionClientConnector> {
		public void onStarted(BluetoothSocketServer<BluetoothSocketConnectionClientConnector> pBluetoothSocketServer) {
			// nothing
		}
		public void onTerminated(BluetoothSocketServer<BluetoothSocketConnectionClientConnector> pBluetoothSocketServer) {
			// nothing
		}
		/**
		 * Interrupts the server after any error so its loop stops; a new server is built only by
		 * the next onCreate.
		 */
		public void onException(BluetoothSocketServer<BluetoothSocketConnectionClientConnector> pBluetoothSocketServer, final Throwable pThrowable) {
			Debug.e("error starting bluetooth socket server", pThrowable);

			pBluetoothSocketServer.interrupt();
		}
	}
	
}
