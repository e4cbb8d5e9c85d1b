// Stand-in for the AndEngine GLES1 duration-based modifiers' common part: only what this project needs.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/** A modifier that runs for a fixed duration and applies an eased progress (0 to 1) to its entity. */
abstract class DurationEntityModifier extends EntityModifier {
    protected final float mDuration;
    protected final IEaseFunction mEaseFunction;
    protected float mSecondsElapsed;

    DurationEntityModifier(float pDuration, IEaseFunction pEaseFunction, IEntityModifierListener pEntityModifierListener) {
        super(pEntityModifierListener);
        this.mDuration = pDuration;
        this.mEaseFunction = pEaseFunction;
    }

    /** Applies the eased progress, 0 at the start and 1 at the end. */
    protected abstract void onApply(IEntity pItem, float pPercentage);

    @Override
    public float getDuration() {
        return this.mDuration;
    }

    @Override
    public void reset() {
        this.mSecondsElapsed = 0;
        this.mFinished = false;
    }

    @Override
    public void onUpdate(float pSecondsElapsed, IEntity pItem) {
        this.onUpdateConsumed(pSecondsElapsed, pItem);
    }

    @Override
    float onUpdateConsumed(float pSecondsElapsed, IEntity pItem) {
        if (this.mFinished) {
            return 0;
        }
        // No start value is set and no start callback fires on the first update here, unlike
        // AndEngine's duration modifiers.
        final float left = this.mDuration - this.mSecondsElapsed;
        final float used;
        if (pSecondsElapsed >= left) {
            used = left;
            this.mSecondsElapsed = this.mDuration;
        } else {
            used = pSecondsElapsed;
            this.mSecondsElapsed += pSecondsElapsed;
        }
        this.onApply(pItem, this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
        if (this.mSecondsElapsed >= this.mDuration) {
            this.finish(pItem);
        }
        return used;
    }
}
