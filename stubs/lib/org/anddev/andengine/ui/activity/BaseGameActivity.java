// Stand-in for the AndEngine BaseGameActivity: builds the engine in onCreate, loads resources and scene on
// the first resume with window focus, runs the engine while resumed.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;
    protected boolean mHasWindowFocused;
    private boolean mGameLoaded;

    public abstract Engine onLoadEngine();

    public abstract void onLoadResources();

    public abstract Scene onLoadScene();

    public abstract void onLoadComplete();

    public Engine getEngine() {
        return this.mEngine;
    }

    public void runOnUpdateThread(final Runnable pRunnable) {
        this.mEngine.runOnUpdateThread(pRunnable);
    }

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.mEngine = this.onLoadEngine();
        // None of the engine's options, such as screen orientation, are applied to the window
        // here, unlike AndEngine's BaseGameActivity.
        this.setContentView(new RenderSurfaceView(this, this.mEngine));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mHasWindowFocused) {
            this.doResume();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        this.mHasWindowFocused = pHasWindowFocus;
        if (pHasWindowFocus) {
            this.doResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mEngine.stop();
    }

    private void doResume() {
        if (!this.mGameLoaded) {
            this.onLoadResources();
            this.mEngine.onLoadComplete(this.onLoadScene());
            this.onLoadComplete();
            this.mGameLoaded = true;
        }
        this.mEngine.start();
    }
}
