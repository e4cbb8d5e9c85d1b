// Stand-in for the AndEngine multiplayer extension's IClientMessage: only the members this project calls.
package org.anddev.andengine.extension.multiplayer.protocol.adt.message.client;

import org.anddev.andengine.extension.multiplayer.protocol.adt.message.IMessage;

/**
 * A message sent by a client to the server.
 */
public interface IClientMessage extends IMessage {
}
