// Stand-in for the AndEngine GLES1 ScaleModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/** Uniform scale from one value to another. */
public class ScaleModifier extends DurationEntityModifier {
    private final float mFrom;
    private final float mTo;

    public ScaleModifier(float pDuration, float pFrom, float pTo) {
        super(pDuration, EaseLinear.getInstance(), null);
        this.mFrom = pFrom;
        this.mTo = pTo;
    }

    @Override
    protected void onApply(IEntity pItem, float pPercentage) {
        pItem.setScale(this.mFrom + (this.mTo - this.mFrom) * pPercentage);
    }

    @Override
    public ScaleModifier clone() {
        return new ScaleModifier(this.mDuration, this.mFrom, this.mTo);
    }
}
