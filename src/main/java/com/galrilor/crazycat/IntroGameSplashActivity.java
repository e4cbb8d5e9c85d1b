/*
 * Shows a landscape splash screen for five seconds, starting at 0.8 scale, and then moves on to
 * IntroGameActivity. The image is a Base64 sponsor image saved in IntroGameActivity's preferences
 * when one exists, and a bundled asset otherwise. After the base class builds its scene, a red
 * stroked loading text is added, centred horizontally near the bottom.
 */
package com.galrilor.crazycat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;

import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.ui.activity.BaseSplashActivity;
import org.anddev.andengine.util.HorizontalAlign;

public class IntroGameSplashActivity extends BaseSplashActivity {

    protected Texture fontTexture;
    protected Font medFont;
    
    @Override
    protected EngineOptions.ScreenOrientation getScreenOrientation() {
        return EngineOptions.ScreenOrientation.LANDSCAPE;
    }
    
    protected ITextureSource onGetSplashTextureSource() {
    	// The sponsor image is stored by IntroGameActivity in its own preferences.
    	String base64ImgData = this.getSharedPreferences(IntroGameActivity.class.getSimpleName(),
    			MODE_PRIVATE).getString("sponsor.image", null);
    	// Only whether the key exists is checked; a stored value that is not valid Base64 makes
    	// the decode throw here.
    	if (base64ImgData != null) {
    		return new Base64TextureSource(base64ImgData);
    	}
        return new AssetTextureSource(this, "gfx/scareCatFace.png");
    }
    
    // Display for 5 seconds
    protected float getSplashDuration() {
        return 5;
    }
    
    protected float getSplashScaleFrom() {
        return 0.8f;
    }
    
    @Override
    protected Class<? extends Activity> getFollowUpActivity() {
        return IntroGameActivity.class;
    }
    
    @Override
    public void onLoadResources() {
        super.onLoadResources();
        
        // Glyphs are drawn into this 256x256 texture. The texture and the font both have to be
        // loaded into the engine's managers before the loading text can draw.
        this.fontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // A 48 px size, anti-aliased, with a red fill and a 2 px white stroke.
        this.medFont = new StrokeFont(this.fontTexture, Typeface.createFromAsset(getAssets(), "font/YIKES.TTF"), 48, true, Color.RED, 2, Color.WHITE);
        this.mEngine.getTextureManager().loadTexture(this.fontTexture);
        this.mEngine.getFontManager().loadFont(this.medFont);
    }
    
    @Override
    public Scene onLoadScene() {
        Scene sceneManual = super.onLoadScene();
        
        // Placed two line heights above the bottom edge. x starts at 0 because the text's width is
        // known only once the Text exists.
        Text loading = new Text(0, this.mEngine.getCamera().getHeight() - this.medFont.getLineHeight() * 2,
                                this.medFont, this.getResources().getString(R.string.loading),HorizontalAlign.CENTER);
        // Centres the text: for example, camera width 480 and text width 200 give x = 240 - 100 =
        // 140.
        loading.setPosition(this.mEngine.getCamera().getWidth()/2 - loading.getWidth()/2, loading.getY());
        sceneManual.getLastChild().attachChild(loading);
        
        return sceneManual;
    }

}
