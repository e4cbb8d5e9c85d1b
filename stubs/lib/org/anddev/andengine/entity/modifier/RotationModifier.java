// Stand-in for the AndEngine GLES1 RotationModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/** Rotation (degrees) from one value to another. */
public class RotationModifier extends DurationEntityModifier {
    private final float mFrom;
    private final float mTo;

    public RotationModifier(float pDuration, float pFrom, float pTo) {
        this(pDuration, pFrom, pTo, EaseLinear.getInstance());
    }

    public RotationModifier(float pDuration, float pFrom, float pTo, IEaseFunction pEaseFunction) {
        super(pDuration, pEaseFunction, null);
        this.mFrom = pFrom;
        this.mTo = pTo;
    }

    @Override
    protected void onApply(IEntity pItem, float pPercentage) {
        pItem.setRotation(this.mFrom + (this.mTo - this.mFrom) * pPercentage);
    }

    @Override
    public RotationModifier clone() {
        return new RotationModifier(this.mDuration, this.mFrom, this.mTo, this.mEaseFunction);
    }
}
