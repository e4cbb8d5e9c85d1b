// Stand-in for the AndEngine GLES1 FadeOutModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/** Alpha from 1 to 0. */
public class FadeOutModifier extends DurationEntityModifier {
    public FadeOutModifier(float pDuration) {
        this(pDuration, EaseLinear.getInstance());
    }

    public FadeOutModifier(float pDuration, IEaseFunction pEaseFunction) {
        super(pDuration, pEaseFunction, null);
    }

    @Override
    protected void onApply(IEntity pItem, float pPercentage) {
        pItem.setAlpha(1 - pPercentage);
    }

    @Override
    public FadeOutModifier clone() {
        return new FadeOutModifier(this.mDuration, this.mEaseFunction);
    }
}
