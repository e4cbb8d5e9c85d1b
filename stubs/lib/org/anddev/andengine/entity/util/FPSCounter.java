// Stand-in for the AndEngine FPSCounter: counts updates per second of engine time.
package org.anddev.andengine.entity.util;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FPSCounter implements IUpdateHandler {
    protected float mSecondsElapsed;
    protected int mFrames;

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        this.mFrames++;
        this.mSecondsElapsed += pSecondsElapsed;
    }

    public float getFPS() {
        // Gives 0 before any time has passed, whereas AndEngine's FPSCounter divides without a
        // guard and so yields NaN.
        return this.mSecondsElapsed > 0 ? this.mFrames / this.mSecondsElapsed : 0;
    }

    @Override
    public void reset() {
        this.mFrames = 0;
        this.mSecondsElapsed = 0;
    }
}
