// Stand-in for the AndEngine GLES1 DelayModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/** Changes nothing; just takes its duration. */
public class DelayModifier extends DurationEntityModifier {
    public DelayModifier(float pDuration) {
        this(pDuration, null);
    }

    public DelayModifier(float pDuration, IEntityModifierListener pEntityModifierListener) {
        super(pDuration, EaseLinear.getInstance(), pEntityModifierListener);
    }

    @Override
    protected void onApply(IEntity pItem, float pPercentage) {
    }

    @Override
    public DelayModifier clone() {
        return new DelayModifier(this.mDuration, this.mEntityModifierListener);
    }
}
