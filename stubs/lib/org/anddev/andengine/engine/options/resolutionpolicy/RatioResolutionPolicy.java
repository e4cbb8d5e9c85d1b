// Stand-in for the AndEngine RatioResolutionPolicy: takes the wanted aspect ratio; nothing is rendered.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
    /**
     * Both ratios are ignored here, while AndEngine's class keeps them to size the surface.
     */
    public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
    }
}
