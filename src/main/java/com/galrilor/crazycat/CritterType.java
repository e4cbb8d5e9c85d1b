/*
 * Lists the three critter kinds that the game distinguishes.
 */
package com.galrilor.crazycat;

public enum CritterType {
    MOUSE,
    BUTTERFLY,
    LIZARD
}
