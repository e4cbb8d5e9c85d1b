// Stand-in for the AndEngine GLES1 IEaseFunction: only the members this project calls.
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
    /** Maps elapsed time within a duration to a progress value, 0 at the start and 1 at the end. */
    float getPercentage(float pSecondsElapsed, float pDuration);
}
