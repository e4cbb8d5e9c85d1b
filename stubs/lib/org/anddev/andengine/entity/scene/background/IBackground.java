// Stand-in for the AndEngine scene background interface (nothing is drawn).
package org.anddev.andengine.entity.scene.background;

/**
 * Declares no methods, unlike AndEngine's background interface, which has drawing and color
 * methods.
 */
public interface IBackground {
}
