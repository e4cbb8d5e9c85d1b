// Stand-in for the AndEngine TimerHandler: calls its callback after every (or only the first) pTimerSeconds.
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;
    private float mSecondsPassed;
    private boolean mTriggered;

    public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
        this(pTimerSeconds, false, pTimerCallback);
    }

    public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
        this.mTimerSeconds = pTimerSeconds;
        this.mAutoReset = pAutoReset;
        this.mTimerCallback = pTimerCallback;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (this.mTriggered && !this.mAutoReset) {
            return;
        }
        this.mSecondsPassed += pSecondsElapsed;
        // With auto-reset this calls back at most once per update, while AndEngine's TimerHandler
        // calls back once for each whole period that has passed.
        if (this.mSecondsPassed >= this.mTimerSeconds) {
            this.mTriggered = true;
            if (this.mAutoReset) {
                this.mSecondsPassed -= this.mTimerSeconds;
            }
            this.mTimerCallback.onTimePassed(this);
        }
    }

    @Override
    public void reset() {
        this.mTriggered = false;
        this.mSecondsPassed = 0;
    }
}
