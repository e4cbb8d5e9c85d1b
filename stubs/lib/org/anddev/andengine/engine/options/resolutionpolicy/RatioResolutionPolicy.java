// Stand-in for the AndEngine RatioResolutionPolicy: holds the wanted aspect ratio.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
    private final float mRatio;

    public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
        this.mRatio = pWidthRatio / pHeightRatio;
    }

    public float getRatio() {
        return this.mRatio;
    }
}
