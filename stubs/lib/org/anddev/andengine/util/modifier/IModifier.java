// Stand-in for the AndEngine GLES1 IModifier: only the members this project calls.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
    void reset();

    boolean isFinished();

    boolean isRemoveWhenFinished();

    void setRemoveWhenFinished(boolean pRemoveWhenFinished);

    float getDuration();

    void onUpdate(float pSecondsElapsed, T pItem);

    IModifier<T> clone();
}
