// Stand-in for the AndEngine GLES1 LoopEntityModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/** Runs its modifier loopCount times, resetting it between runs; leftover time goes to the next run. */
public class LoopEntityModifier extends EntityModifier {
    private final int mLoopCount;
    private final IEntityModifier mModifier;
    private int mLoop;

    public LoopEntityModifier(int pLoopCount, IEntityModifier pModifier) {
        super(null);
        this.mLoopCount = pLoopCount;
        this.mModifier = pModifier;
    }

    @Override
    public float getDuration() {
        return this.mModifier.getDuration() * this.mLoopCount;
    }

    @Override
    public void reset() {
        this.mModifier.reset();
        this.mLoop = 0;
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
        while (true) {
            left -= EntityModifier.update(this.mModifier, left, pItem);
            if (!this.mModifier.isFinished()) {
                break;
            }
            this.mLoop++;
            // A loop count of -1 ends after one run here, while AndEngine's LoopModifier repeats
            // forever for -1 (LOOP_CONTINUOUS).
            if (this.mLoop >= this.mLoopCount) {
                this.finish(pItem);
                break;
            }
            this.mModifier.reset();
            if (left <= 0) {
                break;
            }
        }
        return pSecondsElapsed - left;
    }

    @Override
    public LoopEntityModifier clone() {
        return new LoopEntityModifier(this.mLoopCount, (IEntityModifier) this.mModifier.clone());
    }
}
