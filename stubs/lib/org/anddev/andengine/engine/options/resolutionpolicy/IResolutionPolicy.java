// Stand-in for the AndEngine resolution policy interface (no surface is sized here).
package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Empty here, while AndEngine's interface declares onMeasure for sizing the render surface.
 */
public interface IResolutionPolicy {
}
