// Stand-in for the AndEngine Engine: ticks on the main looper (so Robolectric's clock drives it), updating
// its handlers and scene, and turns the view's touches into scene TouchEvents. Nothing is rendered.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;
import org.anddev.andengine.input.touch.controller.SingleTouchController;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine implements ITouchController.ITouchEventCallback {
    /**
     * A tick comes every 33 ms (1000 / 30 in integer arithmetic), about 30 a second, while
     * AndEngine's plain Engine ticks as fast as its update thread loops, at no fixed rate.
     */
    private static final long TICK_MILLISECONDS = 1000 / 30;

    private final Camera mCamera;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final SoundManager mSoundManager;
    private final MusicManager mMusicManager;
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            final float secondsElapsed = (now - Engine.this.mLastTickMillis) / 1000f;
            Engine.this.mLastTickMillis = now;
            Engine.this.onUpdate(secondsElapsed);
            if (Engine.this.mRunning) {
                Engine.this.mHandler.postDelayed(this, TICK_MILLISECONDS);
            }
        }
    };

    private ITouchController mTouchController = new SingleTouchController();
    private Scene mScene;
    private boolean mRunning;
    private long mLastTickMillis;
    private float mSecondsElapsedTotal;
    private float mSurfaceToCameraX = 1;
    private float mSurfaceToCameraY = 1;

    public Engine(final EngineOptions pEngineOptions) {
        this.mCamera = pEngineOptions.getCamera();
        this.mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
        this.mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
    }

    public Camera getCamera() {
        return this.mCamera;
    }

    public TextureManager getTextureManager() {
        return this.mTextureManager;
    }

    public FontManager getFontManager() {
        return this.mFontManager;
    }

    /** Null unless the EngineOptions asked for sound. */
    public SoundManager getSoundManager() {
        return this.mSoundManager;
    }

    /** Null unless the EngineOptions asked for music. */
    public MusicManager getMusicManager() {
        return this.mMusicManager;
    }

    public Scene getScene() {
        return this.mScene;
    }

    public void setScene(final Scene pScene) {
        this.mScene = pScene;
    }

    public void onLoadComplete(final Scene pScene) {
        this.setScene(pScene);
    }

    public void setTouchController(final ITouchController pTouchController) {
        this.mTouchController = pTouchController;
    }

    public float getSecondsElapsedTotal() {
        return this.mSecondsElapsedTotal;
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return this.mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        this.mUpdateHandlers.clear();
    }

    /** Runs the runnable at the start of the next tick, before the update handlers and the scene. */
    public void runOnUpdateThread(final Runnable pRunnable) {
        this.mUpdateThreadRunnables.add(pRunnable);
    }

    public void start() {
        if (!this.mRunning) {
            this.mRunning = true;
            this.mLastTickMillis = SystemClock.uptimeMillis();
            this.mHandler.postDelayed(this.mTick, TICK_MILLISECONDS);
        }
    }

    public void stop() {
        this.mRunning = false;
        this.mHandler.removeCallbacks(this.mTick);
    }

    /**
     * One tick: the runnables queued for it, the engine's update handlers, then the scene (its handlers, modifiers
     * and children).
     */
    protected void onUpdate(final float pSecondsElapsed) {
        this.mSecondsElapsedTotal += pSecondsElapsed;
        final List<Runnable> runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
        this.mUpdateThreadRunnables.clear();
        for (final Runnable runnable : runnables) {
            runnable.run();
        }
        for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
            handler.onUpdate(pSecondsElapsed);
        }
        if (this.mScene != null) {
            this.mScene.onUpdate(pSecondsElapsed);
        }
    }

    /** Called by the view with its MotionEvents; coordinates are scaled from the view's size to the camera's. */
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        this.mSurfaceToCameraX = pView.getWidth() > 0 ? this.mCamera.getWidth() / pView.getWidth() : 1;
        this.mSurfaceToCameraY = pView.getHeight() > 0 ? this.mCamera.getHeight() / pView.getHeight() : 1;
        // Touches are passed on even while the engine is stopped, whereas AndEngine's Engine
        // returns false for them until start() has been called.
        return this.mTouchController.onHandleMotionEvent(pMotionEvent, this);
    }

    @Override
    public boolean onTouchEvent(final TouchEvent pSurfaceTouchEvent) {
        final TouchEvent sceneTouchEvent = new TouchEvent(
                this.mCamera.getMinX() + pSurfaceTouchEvent.getX() * this.mSurfaceToCameraX,
                this.mCamera.getMinY() + pSurfaceTouchEvent.getY() * this.mSurfaceToCameraY,
                pSurfaceTouchEvent.getAction(), pSurfaceTouchEvent.getPointerID(),
                pSurfaceTouchEvent.getMotionEvent());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return this.onSceneTouchEvent(sceneTouchEvent);
        }
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Engine.this.onSceneTouchEvent(sceneTouchEvent);
            }
        });
        return true;
    }

    private boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        return this.mScene != null && this.mScene.onSceneTouchEvent(pSceneTouchEvent);
    }
}
