/*
 * Shared constants for the multiplayer link: the server port and the flag each message type
 * reports from getFlag.
 */
package com.galrilor.crazycat.multiplayer;

public interface MouseGameFlags {

	public static final int SERVER_PORT = 4444;

	/**
	 * Distinct powers of two, 1 through 128, so no two message types share a flag.
	 */
	public static final short FLAG_MESSAGE_SERVER_MOVE_CRITTER = 1;
	public static final short FLAG_MESSAGE_SERVER_CHANGE_CONFIG = 2;
	public static final short FLAG_MESSAGE_SERVER_PLAY_SOUND = 4;
	public static final short FLAG_MESSAGE_REGISTER_CONTROLLER = 8;
	public static final short FLAG_MESSAGE_UNREGISTER_CONTROLLER = 16;
	public static final short FLAG_MESSAGE_CONTROLLER_PING = 32;
	public static final short FLAG_MESSAGE_CHANGE_CRITTER = 64;
	public static final short FLAG_MESSAGE_SCARE_KITTY = 128;
	
}
