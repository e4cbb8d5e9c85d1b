// Stand-in for the AndEngine RenderSurfaceView: a plain View (no GL) that hands its touches to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends android.view.View {
    private final Engine mEngine;

    public RenderSurfaceView(final Context pContext, final Engine pEngine) {
        super(pContext);
        this.mEngine = pEngine;
    }

    public Engine getEngine() {
        return this.mEngine;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
        return this.mEngine.onTouch(this, pMotionEvent);
    }
}
