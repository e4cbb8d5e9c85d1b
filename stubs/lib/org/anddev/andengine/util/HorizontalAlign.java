// Stand-in for the AndEngine HorizontalAlign enum.
package org.anddev.andengine.util;

public enum HorizontalAlign {
    LEFT,
    CENTER,
    RIGHT
}
