// Stand-in for the AndEngine GLES1 EntityModifier: only the members this project calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Base of all entity modifiers: the finished and remove-when-finished flags and the listener.
 * Subclasses that track time override {@link #onUpdateConsumed} so containers can pass leftover
 * seconds on to the next child.
 */
public abstract class EntityModifier implements IEntityModifier {
    protected final IEntityModifierListener mEntityModifierListener;
    protected boolean mFinished;
    protected boolean mRemoveWhenFinished = true;

    public EntityModifier() {
        this(null);
    }

    public EntityModifier(IEntityModifierListener pEntityModifierListener) {
        this.mEntityModifierListener = pEntityModifierListener;
    }

    @Override
    public boolean isFinished() {
        return this.mFinished;
    }

    @Override
    public boolean isRemoveWhenFinished() {
        return this.mRemoveWhenFinished;
    }

    @Override
    public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
        this.mRemoveWhenFinished = pRemoveWhenFinished;
    }

    @Override
    public abstract IModifier<IEntity> clone();

    /** Runs one update and returns how many of the given seconds it used; by default all of them. */
    float onUpdateConsumed(float pSecondsElapsed, IEntity pItem) {
        this.onUpdate(pSecondsElapsed, pItem);
        return pSecondsElapsed;
    }

    /** Marks this modifier finished and tells the listener, once. */
    protected void finish(IEntity pItem) {
        if (this.mFinished) {
            return;
        }
        this.mFinished = true;
        if (this.mEntityModifierListener != null) {
            this.mEntityModifierListener.onModifierFinished(this, pItem);
        }
    }

    /** Updates any modifier and returns the seconds it used (all of them for modifiers outside this package). */
    static float update(IEntityModifier pModifier, float pSecondsElapsed, IEntity pItem) {
        if (pModifier instanceof EntityModifier) {
            return ((EntityModifier) pModifier).onUpdateConsumed(pSecondsElapsed, pItem);
        }
        // AndEngine's IModifier.onUpdate returns the seconds it used, while here such modifiers
        // are counted as using all of them.
        pModifier.onUpdate(pSecondsElapsed, pItem);
        return pSecondsElapsed;
    }

    /** Deep copies of the given modifiers, for the containers' clone(). */
    static IEntityModifier[] cloneAll(IEntityModifier[] pModifiers) {
        final IEntityModifier[] copies = new IEntityModifier[pModifiers.length];
        for (int i = 0; i < pModifiers.length; i++) {
            copies[i] = (IEntityModifier) pModifiers[i].clone();
        }
        return copies;
    }
}
