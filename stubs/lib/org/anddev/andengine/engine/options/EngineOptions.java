// Stand-in for the AndEngine EngineOptions: only the members this project calls.
package org.anddev.andengine.engine.options;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
    public enum ScreenOrientation {
        LANDSCAPE,
        PORTRAIT
    }

    private final ScreenOrientation mScreenOrientation;
    private final Camera mCamera;
    private boolean mNeedsSound;
    private boolean mNeedsMusic;

    public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
            final IResolutionPolicy pResolutionPolicy, final Camera pCamera) {
        // pFullscreen and pResolutionPolicy are dropped here, while AndEngine's EngineOptions
        // keeps them for isFullscreen() and getResolutionPolicy().
        this.mScreenOrientation = pScreenOrientation;
        this.mCamera = pCamera;
    }

    public ScreenOrientation getScreenOrientation() {
        return this.mScreenOrientation;
    }

    public Camera getCamera() {
        return this.mCamera;
    }

    public boolean needsSound() {
        return this.mNeedsSound;
    }

    public EngineOptions setNeedsSound(final boolean pNeedsSound) {
        this.mNeedsSound = pNeedsSound;
        return this;
    }

    public boolean needsMusic() {
        return this.mNeedsMusic;
    }

    public EngineOptions setNeedsMusic(final boolean pNeedsMusic) {
        this.mNeedsMusic = pNeedsMusic;
        return this;
    }
}
