// Stand-in for the AndEngine multiplayer extension's MessagePool: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.util;

import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.IMessage;

/**
 * Maps a message flag to the class that reads it, and makes a fresh instance for each message read.
 */
public class MessagePool<M extends IMessage> {

	private final Map<Short, Class<? extends M>> mMessageClasses = new HashMap<Short, Class<? extends M>>();

	public synchronized void registerMessage(final short pFlag, final Class<? extends M> pMessageClass) {
		this.mMessageClasses.put(pFlag, pMessageClass);
	}

	/**
	 * @return a new instance (no-argument constructor) of the class registered for pFlag, or null when none is.
	 */
	public synchronized M obtainMessage(final short pFlag) {
		final Class<? extends M> messageClass = this.mMessageClasses.get(pFlag);
		if(messageClass == null) {
			return null;
		}
		try {
			return messageClass.getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot instantiate " + messageClass.getName(), e);
		}
	}
}
