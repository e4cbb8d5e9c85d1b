// Stand-in for the AndEngine GLES1 SequenceEntityModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Runs its modifiers one after another; time left over by one goes to the next. */
public class SequenceEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;
    private int mCurrentIndex;

    public SequenceEntityModifier(IEntityModifier... pModifiers) {
        this(null, pModifiers);
    }

    public SequenceEntityModifier(IEntityModifierListener pEntityModifierListener, IEntityModifier... pModifiers) {
        super(pEntityModifierListener);
        this.mModifiers = pModifiers;
    }

    @Override
    public float getDuration() {
        float duration = 0;
        for (IEntityModifier modifier : this.mModifiers) {
            duration += modifier.getDuration();
        }
        return duration;
    }

    @Override
    public void reset() {
        for (IEntityModifier modifier : this.mModifiers) {
            modifier.reset();
        }
        this.mCurrentIndex = 0;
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
        float left = pSecondsElapsed;
        while (this.mCurrentIndex < this.mModifiers.length) {
            final IEntityModifier current = this.mModifiers[this.mCurrentIndex];
            left -= EntityModifier.update(current, left, pItem);
            if (!current.isFinished()) {
                break;
            }
            this.mCurrentIndex++;
            if (left <= 0) {
                break;
            }
        }
        if (this.mCurrentIndex >= this.mModifiers.length) {
            this.finish(pItem);
        }
        return pSecondsElapsed - left;
    }

    @Override
    public SequenceEntityModifier clone() {
        return new SequenceEntityModifier(this.mEntityModifierListener, EntityModifier.cloneAll(this.mModifiers));
    }
}
