// Stand-in for the AndEngine multiplayer extension's BluetoothException: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.exception;

/**
 * Thrown when Bluetooth cannot be used (e.g. the device has no adapter).
 */
public class BluetoothException extends Exception {

	private static final long serialVersionUID = 1L;

	public BluetoothException(final String pMessage) {
		super(pMessage);
	}
}
