// Stand-in for the AndEngine GLES1 EaseExponentialOut: only the members this project calls.
package org.anddev.andengine.util.modifier.ease;

public class EaseExponentialOut implements IEaseFunction {
    private static final EaseExponentialOut INSTANCE = new EaseExponentialOut();

    private EaseExponentialOut() {
    }

    public static EaseExponentialOut getInstance() {
        return INSTANCE;
    }

    /** Fast start, slowing towards the end: 1 - 2^(-10 t / d), exactly 1 at the end. */
    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        if (pSecondsElapsed >= pDuration) {
            return 1;
        }
        return 1 - (float) Math.pow(2, -10 * pSecondsElapsed / pDuration);
    }
}
