// Stand-in for the AndEngine BaseSplashActivity: shows the splash texture source centred, scaling in, then
// starts the follow-up activity after the splash duration of engine time and finishes.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public abstract class BaseSplashActivity extends BaseGameActivity {
    private Camera mCamera;
    private TextureRegion mSplashTextureRegion;

    protected abstract ScreenOrientation getScreenOrientation();

    protected abstract ITextureSource onGetSplashTextureSource();

    protected abstract float getSplashDuration();

    protected abstract float getSplashScaleFrom();

    protected abstract Class<? extends Activity> getFollowUpActivity();

    @Override
    public Engine onLoadEngine() {
        // The camera takes the display's size, turned to the chosen orientation, whereas
        // AndEngine's splash activity sizes its camera and ratio policy to the splash image.
        final Display display = this.getWindowManager().getDefaultDisplay();
        final float longSide = Math.max(display.getWidth(), display.getHeight());
        final float shortSide = Math.min(display.getWidth(), display.getHeight());
        final boolean landscape = this.getScreenOrientation() == ScreenOrientation.LANDSCAPE;
        final float width = landscape ? longSide : shortSide;
        final float height = landscape ? shortSide : longSide;
        this.mCamera = new Camera(0, 0, width, height);
        return new Engine(new EngineOptions(true, this.getScreenOrientation(),
                new RatioResolutionPolicy(width, height), this.mCamera));
    }

    @Override
    public void onLoadResources() {
        final ITextureSource source = this.onGetSplashTextureSource();
        final Texture texture = new Texture(source.getWidth(), source.getHeight(),
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.mSplashTextureRegion = TextureRegionFactory.createFromSource(texture, source, 0, 0);
        this.mEngine.getTextureManager().loadTexture(texture);
    }

    @Override
    public Scene onLoadScene() {
        final Scene scene = new Scene(1);
        final Sprite splash = new Sprite((this.mCamera.getWidth() - this.mSplashTextureRegion.getWidth()) / 2,
                (this.mCamera.getHeight() - this.mSplashTextureRegion.getHeight()) / 2, this.mSplashTextureRegion);
        splash.setScale(this.getSplashScaleFrom());
        splash.registerEntityModifier(new ScaleModifier(this.getSplashDuration(), this.getSplashScaleFrom(), 1));
        scene.getLastChild().attachChild(splash);

        this.mEngine.registerUpdateHandler(new TimerHandler(this.getSplashDuration(), new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                BaseSplashActivity.this.startActivity(
                        new Intent(BaseSplashActivity.this, BaseSplashActivity.this.getFollowUpActivity()));
                BaseSplashActivity.this.finish();
            }
        }));
        return scene;
    }

    @Override
    public void onLoadComplete() {
    }
}
