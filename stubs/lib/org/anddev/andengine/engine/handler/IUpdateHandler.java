// Stand-in for the AndEngine IUpdateHandler: called once per engine tick.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
