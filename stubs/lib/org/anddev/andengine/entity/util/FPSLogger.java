// Stand-in for the AndEngine FPSLogger: logs the frame rate once per second of engine time.
package org.anddev.andengine.entity.util;

import org.anddev.andengine.util.Debug;

public class FPSLogger extends FPSCounter {
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        super.onUpdate(pSecondsElapsed);
        if (this.mSecondsElapsed >= 1) {
            Debug.d(String.format(java.util.Locale.US, "FPS: %.2f", this.getFPS()));
            this.reset();
        }
    }
}
