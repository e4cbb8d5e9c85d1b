// Stand-in for the AndEngine GLES1 FadeInModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/** Alpha from 0 to 1. */
public class FadeInModifier extends DurationEntityModifier {
    public FadeInModifier(float pDuration) {
        super(pDuration, EaseLinear.getInstance(), null);
    }

    @Override
    protected void onApply(IEntity pItem, float pPercentage) {
        pItem.setAlpha(pPercentage);
    }

    @Override
    public FadeInModifier clone() {
        return new FadeInModifier(this.mDuration);
    }
}
