// Stand-in for the AndEngine GLES1 ParallelEntityModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Runs all its modifiers at once; finished when all of them are. */
public class ParallelEntityModifier extends EntityModifier {
    private final IEntityModifier[] mModifiers;

    public ParallelEntityModifier(IEntityModifier... pModifiers) {
        super(null);
        this.mModifiers = pModifiers;
    }

    @Override
    public float getDuration() {
        float duration = 0;
        for (IEntityModifier modifier : this.mModifiers) {
            duration = Math.max(duration, modifier.getDuration());
        }
        return duration;
    }

    @Override
    public void reset() {
        for (IEntityModifier modifier : this.mModifiers) {
            modifier.reset();
        }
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
        float used = 0;
        boolean allFinished = true;
        for (IEntityModifier modifier : this.mModifiers) {
            if (!modifier.isFinished()) {
                used = Math.max(used, EntityModifier.update(modifier, pSecondsElapsed, pItem));
            }
            allFinished &= modifier.isFinished();
        }
        if (allFinished) {
            this.finish(pItem);
            return used;
        }
        return pSecondsElapsed;
    }

    @Override
    public ParallelEntityModifier clone() {
        return new ParallelEntityModifier(EntityModifier.cloneAll(this.mModifiers));
    }
}
