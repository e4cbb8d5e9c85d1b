/*
 * Runs a landscape touch game where one animated critter (mouse, butterfly or lizard) wanders over
 * a themed background and the player scores by tapping it. The engine calls onLoadEngine, then
 * onLoadResources, then onLoadScene. onLoadScene builds all three critters but attaches only the
 * one picked from the start intent. Each frame a Critter runs its current CritterAction (resting,
 * running or manual) and swaps it when its duration expires or when a Bluetooth controller
 * connects. In manual mode the position comes from the latest MoveCritterClientMessage, which is
 * kept in a static AtomicReference. BluetoothServerService messages reach a Handler that is
 * registered in onResume and cleared in onPause.
 */
package com.galrilor.crazycat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galrilor.crazycat.multiplayer.ChangeCritterClientMessage;
import com.galrilor.crazycat.multiplayer.MoveCritterClientMessage;
import com.galrilor.crazycat.multiplayer.RegisterControllerClientMessage;
import com.galrilor.crazycat.multiplayer.ScareKittyClientMessage;
import com.galrilor.crazycat.multiplayer.UnRegisterControllerClientMessage;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.util.FPSCounter;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.StrokeFont;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/**
 * Game activity and scene touch listener. It owns every texture, sound and critter, and also the
 * score and toast text. Its Bluetooth handler feeds controller input into these.
 */
public class MouseGameActivity extends BaseGameActivity implements
        Scene.IOnSceneTouchListener {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final int FONT_SIZE = 48;

    // ===========================================================
    // Fields
    // ===========================================================
	public static float cameraWidth = 800;
	/**
	 * onLoadEngine overwrites both camera dimensions with the display size, taking the larger one
	 * as the width. They are static, and GenericRunningAction, ManualAction and the toast code
	 * read them as the scene bounds.
	 */
	public static float cameraHeight = 480;

	private Camera mCamera;

    /**
     * Holds only the newest move message. The Handler writes it on the main thread and
     * ManualAction reads it on the update thread, so an atomic reference is used instead of a
     * plain field. Because it is static, the last value stays across activity instances.
     */
    private static AtomicReference<MoveCritterClientMessage> mouseControllerMessage = new AtomicReference<MoveCritterClientMessage>(
            null);
	/**
	 * Backing textures for the critter sprite sheets. Each one must be loaded into the texture
	 * manager in onLoadResources before its regions can render.
	 */
	private Texture mouseTailTexture;
	private Texture mouseBodyTexture;
	private Texture mouseBackgroundTexture;

	/**
	 * Tiled regions cut from those textures. Each region's columns and rows set the tile indices
	 * that the actions animate through.
	 */
	private TiledTextureRegion mouseBodyTextureRegion;
	private TiledTextureRegion mouseTailTextureRegion;
	private TiledTextureRegion mouseHeadTextureRegion;
	private TextureRegion mouseBackgroundRegion;
	/**
	 * Three prebuilt backgrounds, one per critter type. setActiveCritter switches the scene
	 * between them.
	 */
	private SpriteBackground cheeseBackground;

	private Texture butterflyTailTexture;
	private Texture butterflyBackgroundTexture;

	private Texture lizardTailTexture;
	private Texture lizardBodyTexture;
	private Texture lizardBackgroundTexture;

	private TiledTextureRegion butterflyTailTextureRegion;
	private TextureRegion butterflyBackgroundRegion;
    private SpriteBackground grassBackground;

	private TiledTextureRegion lizardTailTextureRegion;
	private TiledTextureRegion lizardBodyTextureRegion;
	private TextureRegion lizardBackgroundRegion;
    /**
     * Desert background, used whenever the lizard is the active critter.
     */
    private SpriteBackground desertBackground;
    private Texture butterflyBodyTexture;
    private TiledTextureRegion butterflyBodyTextureRegion;
    /**
     * Texture for the full-screen cat face that handleScareKittyMsg flashes.
     */
    private Texture scareCatTexture;

    private TextureRegion scareCatTextureRegion;
    /**
     * Starts hidden. It is only shown and animated when a scare message arrives.
     */
    private Sprite scareCatSprite;
    private Texture iconTexture;
    private TextureRegion wifiOffTextureRegion;
    private TextureRegion wifiOnTextureRegion;
    /**
     * Top-right connection icons. The scene's update handler keeps exactly one of the pair
     * visible.
     */
    private Sprite wifiOffSprite;

    private Sprite wifiOnSprite;
    /**
     * Supplies the billing flag that gates critter ownership and the analytics key used in
     * onStart.
     */
    ConfigurationProvider configProvider = ConfigurationFactory
    .getConfigurationProvider();

    /**
     * Starting speed for every critter, and the base unit for the random running speeds: (random +
     * 1) * 5 * 100 gives 500 up to 1000 pixels per second per axis.
     */
    private static final float DEMO_VELOCITY = 100.0f;
    private static final float SPEED_MULTIPLIER = 5.0f;
    /**
     * Dialog id that onBackPressed passes to showDialog and onCreateDialog matches.
     */
    public static final int DIALOG_EXIT_GAME = 1;

    /**
     * Child indices into the three-layer scene built in onLoadScene. Scene(3) creates exactly
     * children 0 to 2, so a larger index has no layer.
     */
    private static final int LAYER_BACKGROUND = 0;
    private static final int LAYER_CRITTER = LAYER_BACKGROUND + 1;
    private static final int LAYER_SCORE = LAYER_CRITTER + 1;

    // Number of mice
    public static final int NUM_MICE = 1;


    /**
     * The only critter attached to the scene and registered as a touch area. The other two exist
     * but stay detached until setActiveCritter swaps them in.
     */
    private Critter mouseCritter;
    private Critter activeCritter;
    private Critter butterflyCritter;
    private Critter lizardCritter;

    /**
     * Small red font with a white stroke, used for the score line.
     */
    private Font gameFont;
    private Texture gameFontTexture;

    /**
     * Double-size blue font with a white stroke, used for the floating toast text.
     */
    private Font largeGameFont;
    private Texture largeGameFontTexture;

    /**
     * Played by the toast that rejects a critter the player doesn't own.
     */
    Sound buzzer;

    /**
     * Running total that onAreaTouched adds to and formats into gameScore.
     */
    private int score = 0;

    private ChangeableText gameScore;

    /**
     * One reused text entity. Every gameToast call changes its text and adds a new modifier rather
     * than creating a new entity.
     */
    private ChangeableText gameToast;

    /**
     * Filled by listing the matching asset folder in onLoadResources. If a folder has no files its
     * list stays empty.
     */
    List<Sound> mMouseSqueeks = new ArrayList<Sound>();

    List<Sound> mButterflySqueeks = new ArrayList<Sound>();

    List<Sound> mLizardSqueeks = new ArrayList<Sound>();

    List<Sound> mSkitters = new ArrayList<Sound>();

    List<Sound> mMeows = new ArrayList<Sound>();

    /**
     * May be null when the device has no vibrator service, so every use checks for null first.
     */
    Vibrator vibrator;

    /**
     * Set in onCreate from the start intent, and falls back to MOUSE when the extra is missing or
     * invalid.
     */
    private CritterType critterType;
    /**
     * Maps each critter type to whether it may be chosen. A key that is missing counts as not
     * owned.
     */
    HashMap<CritterType, Boolean> ownedCritters;

    /**
     * Intent extra keys that the launching screen must use to pass the starting critter name and
     * the ownership map.
     */
    public static final String EXTRA_CRITTER_TYPE = "com.galrilor.crazycat.critterType";
    public static final String EXTRA_OWNED_CRITTERS = "com.galrilor.crazycat.ownedCritters";

    // ===========================================================

    @Override
    public Engine onLoadEngine() {
    	// Takes the larger display side as the width. For example, a 480 by 800 portrait report
    	// gives 800 by 480, and an 800 by 480 report first gives 480 by 800, which the check below
    	// swaps back to 800 by 480.
    	Display display = getWindowManager().getDefaultDisplay();
    	cameraWidth = display.getHeight(); 
    	cameraHeight = display.getWidth();
    	if(cameraWidth < cameraHeight) {
    		cameraWidth = display.getWidth();
    		cameraHeight = display.getHeight();
    	}
        // The camera spans the whole display in pixels, so scene coordinates match screen pixels
        // one to one.
        mCamera = new Camera(0, 0, cameraWidth, cameraHeight);
        EngineOptions lEngOpts = new EngineOptions(
        		true,
        		EngineOptions.ScreenOrientation.LANDSCAPE, 
        		new RatioResolutionPolicy(cameraWidth, cameraHeight), 
        		mCamera);

        // Sound must be enabled before the engine is built, or SoundFactory has no sound manager
        // to load into.
        lEngOpts.setNeedsSound(true);
        Engine lEngine = new Engine(lEngOpts);

        // Multi-touch is optional. If the controller can't be installed the error is only logged
        // and the engine keeps its default single-touch controller.
        if(MultiTouch.isSupported(this)) {
            try {
                lEngine.setTouchController(new MultiTouchController());
            } catch (final Throwable t) {
                Debug.e("Error enabling multi touch!", t);
            }
        }
		return lEngine;
	}

	@Override
	public void onLoadResources() {
	    // Tail sheets are 4 columns by 2 rows at the top-left of their texture. Texture sizes are
	    // powers of two, as OpenGL ES textures of this engine require.
	    mouseTailTexture = new Texture(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    mouseBodyTexture = new Texture(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    this.mouseTailTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mouseTailTexture, this, "gfx/mouse_tail_sheet.png", 0, 0, 4, 2);
	    this.mouseBodyTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mouseBodyTexture, this, "gfx/mouse_body.png", 0, 0, 1, 1);
	    // Packs the head sheet into the body texture at x offset 138, so both share one upload.
	    // The body image must fit in the first 138 pixels, and the three head tiles must fit in
	    // the remaining width.
	    this.mouseHeadTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mouseBodyTexture, this, "gfx/mouse_head_sheet.png", 138, 0, 3, 1);

        // Only textures loaded here are uploaded to the GPU. A region whose texture is not loaded
        // renders nothing.
        this.mEngine.getTextureManager().loadTextures(mouseTailTexture, mouseBodyTexture);

	    butterflyTailTexture = new Texture(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    this.butterflyTailTextureRegion = TextureRegionFactory.createTiledFromAsset(this.butterflyTailTexture, this, "gfx/butterfly_sheet.png", 0, 0, 4, 2);
	    this.mEngine.getTextureManager().loadTexture(butterflyTailTexture);

	    lizardTailTexture = new Texture(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    this.lizardTailTextureRegion = TextureRegionFactory.createTiledFromAsset(this.lizardTailTexture, this, "gfx/lizard_tail_sheet.png", 0, 0, 4, 2);
	    this.mEngine.getTextureManager().loadTexture(lizardTailTexture);

	    lizardBodyTexture = new Texture(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    // Lizard walk sheet: 4 frames in one row, which the running action's body animation cycles
	    // through.
	    this.lizardBodyTextureRegion = TextureRegionFactory.createTiledFromAsset(this.lizardBodyTexture, this, "gfx/lizard_walk_sheet.png", 0, 0, 4, 1);
	    this.mEngine.getTextureManager().loadTexture(lizardBodyTexture);


	    scareCatTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    // Single-image region, not tiled, because the cat face is shown whole and only scaled,
	    // faded and rotated.
	    this.scareCatTextureRegion = TextureRegionFactory.createFromAsset(this.scareCatTexture, this, "gfx/scareCatFace.png", 0, 0);
	    this.mEngine.getTextureManager().loadTexture(scareCatTexture);

	    iconTexture = new Texture(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    this.wifiOffTextureRegion = TextureRegionFactory.createFromAsset(this.iconTexture, this, "gfx/wifi_off.png", 0, 0);
	    // Placed at x 120 beside the off icon in the same 256-wide texture. Each icon must be no
	    // wider than about 120 pixels or they overlap.
	    this.wifiOnTextureRegion = TextureRegionFactory.createFromAsset(this.iconTexture, this, "gfx/wifi.png", 120, 0);
	    this.mEngine.getTextureManager().loadTexture(iconTexture);


        //background textures
	    mouseBackgroundTexture = new Texture(1024, 1024, TextureOptions.DEFAULT);
	    // Opaque JPEG backgrounds use DEFAULT options, while the alpha-blended sprites use
	    // premultiplied alpha.
	    this.mouseBackgroundRegion = TextureRegionFactory.createFromAsset(this.mouseBackgroundTexture, this, "gfx/cheese.jpg", 0, 0);
	    this.mEngine.getTextureManager().loadTexture(mouseBackgroundTexture);

	    butterflyBackgroundTexture = new Texture(2048, 2048, TextureOptions.DEFAULT);
	    this.butterflyBackgroundRegion = TextureRegionFactory.createFromAsset(this.butterflyBackgroundTexture, this, "gfx/grass.jpg", 0, 0);
	    this.mEngine.getTextureManager().loadTexture(butterflyBackgroundTexture);

	    lizardBackgroundTexture = new Texture(1024, 512, TextureOptions.DEFAULT);
	    this.lizardBackgroundRegion = TextureRegionFactory.createFromAsset(this.lizardBackgroundTexture, this, "gfx/desert.jpg", 0, 0);
	    this.mEngine.getTextureManager().loadTexture(lizardBackgroundTexture);

        this.gameFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Stroke font: red fill, 2-pixel white outline, antialiased, at FONT_SIZE.
        this.gameFont = new StrokeFont(this.gameFontTexture, Typeface.createFromAsset(this.getAssets(), "font/YIKES.TTF"), FONT_SIZE, true, Color.RED, 2, Color.WHITE);


        this.largeGameFontTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Same typeface at twice FONT_SIZE in blue. Its larger glyphs need a 512 texture instead
        // of 256.
        this.largeGameFont = new StrokeFont(this.largeGameFontTexture, Typeface.createFromAsset(this.getAssets(), "font/YIKES.TTF"), FONT_SIZE * 2, true, Color.BLUE, 2, Color.WHITE);


	    // A font needs both its texture in the texture manager and itself in the font manager, or
	    // its text draws nothing.
	    this.mEngine.getTextureManager().loadTexture(gameFontTexture);
        this.mEngine.getFontManager().loadFont(gameFont);
	    this.mEngine.getTextureManager().loadTexture(largeGameFontTexture);
        this.mEngine.getFontManager().loadFont(largeGameFont);


        AssetManager assetMgr = this.getAssets();
        try {
            // Every file in the folder becomes one Sound, in listing order. The random-choice
            // helpers later index into these lists.
            String[] fileNames = assetMgr.list("mfx/mousesqueeks");
            for (String string : fileNames) {
                String soundRes = "mfx/mousesqueeks/" + string;
                Sound sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, soundRes);
                mMouseSqueeks.add(sound);
            }
            fileNames = assetMgr.list("mfx/butterflysqueeks");
            for (String string : fileNames) {
                String soundRes = "mfx/butterflysqueeks/" + string;
                Sound sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, soundRes);
                mButterflySqueeks.add(sound);
            }
            fileNames = assetMgr.list("mfx/lizardsqueeks");
            for (String string : fileNames) {
                String soundRes = "mfx/lizardsqueeks/" + string;
                Sound sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, soundRes);
                mLizardSqueeks.add(sound);
            }
            fileNames = assetMgr.list("mfx/skitters");
            for (String string : fileNames) {
                String soundRes = "mfx/skitters/" + string;
                Sound sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, soundRes);
                mSkitters.add(sound);
            }
            fileNames = assetMgr.list("mfx/cat");
            for (String string : fileNames) {
                String soundRes = "mfx/cat/" + string;
                Sound sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, soundRes);
                mMeows.add(sound);
            }
            // An IOException anywhere in this block skips every load after it. Lists filled before
            // the failure keep their sounds.
            buzzer = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "mfx/buzzer.mp3");

        } catch (IOException e) {
            Debug.e(e);
        }

	}

    @Override
    public Scene onLoadScene() {
        // Logs frame rate periodically. It has no effect on gameplay.
        this.mEngine.registerUpdateHandler(new FPSLogger());


        // 3 layers: background, critters, score
        final Scene scene = new Scene(3);
        // Front-to-back traversal makes the topmost touch area, such as a head over a body, get
        // the touch first.
        scene.setOnAreaTouchTraversalFrontToBack();


        //background sprite 
        Sprite lCheeseBackSprite = new Sprite(0, 0, mouseBackgroundRegion); 
        // Each background sprite is stretched to the camera size, whatever the image's own
        // dimensions.
        Sprite lGrassBackSprite = new Sprite(0, 0, butterflyBackgroundRegion); 
        Sprite lDesertBackSprite = new Sprite(0, 0, lizardBackgroundRegion); 

        lCheeseBackSprite.setWidth(cameraWidth);
        lCheeseBackSprite.setHeight(cameraHeight);
        cheeseBackground = new SpriteBackground(lCheeseBackSprite);

        lGrassBackSprite.setWidth(cameraWidth);
        lGrassBackSprite.setHeight(cameraHeight);
        grassBackground = new SpriteBackground(lGrassBackSprite);

        lDesertBackSprite.setWidth(cameraWidth);
        lDesertBackSprite.setHeight(cameraHeight);
        desertBackground = new SpriteBackground(lDesertBackSprite);


        // Mouse layout relative to the tail sprite: the body sits width/2.5 to the right and
        // height/1.4 above, and the head sits a further half head height above the body offset.
        mouseCritter = new Critter(0,
                scene,
                cameraWidth,
                cameraHeight,

                // tail Texture
                mouseTailTextureRegion,
                0,
                0,

                // mouse body texture
                mouseBodyTextureRegion,
                mouseBodyTextureRegion.getWidth()/2.5f,
                -(mouseBodyTextureRegion.getHeight()/1.4f),

                //head texture
                mouseHeadTextureRegion,
                0,
                -(mouseBodyTextureRegion.getHeight()/1.4f)-(mouseHeadTextureRegion.getHeight()/2.0f),
                mMouseSqueeks,
                mSkitters);

        // set default velocity of sprite
        mouseCritter.getPhysicsHandler().setVelocity(DEMO_VELOCITY, DEMO_VELOCITY);
        // Scaling the root sprite also scales the attached body and head children, because they
        // are its children.
        mouseCritter.setScale(.8f);

        // Butterfly uses ButterflyCritter so that createAction returns the butterfly actions. No
        // head region is given, so it has no head child.
        butterflyCritter = new ButterflyCritter(1,
                scene,
                cameraWidth,
                cameraHeight,

                // tail Texture
                butterflyTailTextureRegion,
                0,
                0,

                // body texture
                butterflyBodyTextureRegion,
                0,
                0,

                //head texture
                null,
                0,
                0,
                mButterflySqueeks,
                mSkitters);

        // set default velocity of sprite
        butterflyCritter.getPhysicsHandler().setVelocity(DEMO_VELOCITY, DEMO_VELOCITY);

        // Lizard: a walking body sheet raised by 1/1.8 of its height over the tail, and no head.
        lizardCritter = new Critter(2,
                scene,
                cameraWidth,
                cameraHeight,

                // tail Texture
                lizardTailTextureRegion,
                0,
                0,

                // body texture
                lizardBodyTextureRegion,
                0,
                -(lizardBodyTextureRegion.getHeight()/1.8f),

                //head texture
                null,
                0,
                0,
                mLizardSqueeks,
                mSkitters);

        // set default velocity of sprite
        lizardCritter.getPhysicsHandler().setVelocity(DEMO_VELOCITY, DEMO_VELOCITY);
        lizardCritter.setScale(0.8f);

        // Passes the scene directly because it has not yet been handed back to the engine, so
        // mEngine.getScene() would not return it. If billing is on and the intent's critter is not
        // owned, only the toast runs and no critter is attached.
        setActiveCritter(scene, critterType);

        // Centred on the camera using the region's unscaled size.
        scareCatSprite = new Sprite(cameraWidth/2 - (scareCatTextureRegion.getWidth()/2.0f), 
                cameraHeight/2 - (scareCatTextureRegion.getHeight()/2.0f), scareCatTextureRegion);
        // Standard alpha blending, so the FadeOutModifier alpha changes show as transparency.
        scareCatSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        scareCatSprite.setVisible(false);
        // Rotates around the sprite's middle, so the scare animation's tilt stays centred.
        scareCatSprite.setRotationCenter(scareCatSprite.getWidth()/2,
                scareCatSprite.getHeight()/2);
        scene.getChild(LAYER_SCORE).attachChild(scareCatSprite);


        // Capacity is 16 characters, so "Score: 1,000,000" fits exactly.
        gameScore = new ChangeableText(100, 10, this.gameFont, "Score: 0", HorizontalAlign.LEFT, 16);
        gameScore.setAlpha(.5f);
        gameScore.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Starts off screen at -200,-200 with room for 40 characters. It stays invisible until
        // gameToast moves and fades it.
        gameToast = new ChangeableText(-200, -200, this.largeGameFont, "Head Shot!", HorizontalAlign.CENTER, 40);
        gameToast.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        scene.getChild(LAYER_SCORE).attachChild(gameScore);
        scene.getChild(LAYER_SCORE).attachChild(gameToast);

        // Both icons share one spot, 100 pixels in from the right edge. Visibility decides which
        // one shows.
        wifiOffSprite = new Sprite(cameraWidth-100, 5, wifiOffTextureRegion); 
        wifiOffSprite.setScale(0.5f);
        wifiOffSprite.setAlpha(0.75f);
        wifiOnSprite = new Sprite(cameraWidth-100, 5, wifiOnTextureRegion); 
        wifiOnSprite.setScale(0.5f);
        wifiOnSprite.setAlpha(0.75f);
        scene.getChild(LAYER_SCORE).attachChild(wifiOffSprite);
        scene.getChild(LAYER_SCORE).attachChild(wifiOnSprite);
        wifiOnSprite.setVisible(false);

        scene.setOnSceneTouchListener(this);


        // Polls the Bluetooth connection at most about every three seconds of engine time instead
        // of every frame.
        scene.registerUpdateHandler(new IUpdateHandler() {
            
            float lastCheckTime = 0;
            @Override
            public void reset() {
            }
            
            @Override
            public void onUpdate(float pSecondsElapsed) {
                float totSecs = mEngine.getSecondsElapsedTotal();
                // For example, a check at 3.2 seconds sets lastCheckTime, so the next check needs
                // a total above 6.2 seconds.
                if(totSecs - lastCheckTime > 3.0) {
                    lastCheckTime = totSecs;
                    boolean isBtConn = BluetoothServerService.isBluetoothSocketConnected();
                    if(isBtConn) {
                        if(wifiOnSprite != null && wifiOffSprite != null) {
                            wifiOffSprite.setVisible(false);
                            wifiOnSprite.setVisible(true);
                        }
                    } else {
                        if(wifiOnSprite != null && wifiOffSprite != null) {
                            wifiOffSprite.setVisible(true);
                            wifiOnSprite.setVisible(false);
                        }
                    }
                }
            }
        });

        return scene;
    }


    /**
     * Overload used from the update thread after the scene exists. The null scene makes the method
     * below look up the engine's scene.
     */
    private void setActiveCritter(CritterType selectedCritterType) {
        setActiveCritter(null, selectedCritterType);
    }

    /**
     * Swaps the displayed critter and its background. The old critter is detached and its root
     * touch area removed before the new one is attached and registered.
     */
    private void setActiveCritter(Scene scene, CritterType selectedCritterType) {
        if(scene == null) {
            scene = mEngine.getScene();
        }

        // Ownership is enforced only while the billing flag is set. A refused choice keeps the
        // current critter and plays the buzzer toast.
        if(configProvider.getBoolean(ConfigurationProvider.ConfigOptions.ANDROID_MARKET_BILLING) && !isCritterOwned(selectedCritterType)) {
            gameToast(null, R.string.dont_own_that_critter, 1.0f, 0, 0, 3.0f, buzzer);
        } else {
            if(activeCritter != null) {
                // Body and head touch areas registered by the Critter constructor stay registered
                // after detaching. onAreaTouched ignores them by checking activeCritter.
                scene.getChild(LAYER_CRITTER).detachChild(activeCritter);
                scene.unregisterTouchArea(activeCritter);
            }

            if(selectedCritterType == CritterType.BUTTERFLY) {
                activeCritter = butterflyCritter;
                scene.setBackground(grassBackground);
            } else if(selectedCritterType == CritterType.LIZARD) {
                activeCritter = lizardCritter;
                scene.setBackground(desertBackground);
            } else {
                activeCritter = mouseCritter;
                scene.setBackground(cheeseBackground);
            }

            scene.getChild(LAYER_CRITTER).attachChild(activeCritter);
            scene.registerTouchArea(activeCritter);
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // A down touch anywhere on the scene vibrates and squeaks. With no controller connected it
        // also forces a short rest.
        if (pSceneTouchEvent.isActionDown()) {

           try {
                if (this.vibrator != null) {
                    this.vibrator.vibrate(100);
                }
                activeCritter.playRandomSqueek();
                if(!BluetoothServerService.isBluetoothSocketConnected()) {
                    // Passing GenericRestingAction.class makes chooseNewAction pick a rest with a
                    // fixed 500 ms duration.
                    activeCritter.chooseNewAction(GenericRestingAction.class);
                }
            } catch (final Throwable t) {
                // Any failure in the block, not only the vibrator, is logged here and the touch is
                // still consumed.
                Debug.d("Vibrator failed", t);
            }

            // Only down events are consumed. Moves and ups return false.
            return true;
        }

        return false;
    }

    @Override
    public void onLoadComplete() {
    }

    // ===========================================================
    // Inner Classes
    // ===========================================================

    private enum CritterActionType {
        /**
         * Action kinds passed to Critter.createAction. Each critter class maps them to its own
         * CritterAction subclass.
         */
        RESTING,
        RUNNING,
        MANUAL_CONTROL;

    }

    /**
     * The sprite itself is the tail. The optional body and head are child sprites, so they move,
     * rotate and scale with it. Each frame onManagedUpdate drives the current CritterAction, and a
     * PhysicsHandler moves the sprite except in manual mode.
     */
    private class Critter extends AnimatedSprite {
        /**
         * Movement of more than 2 pixels on either axis between frames counts as manual movement.
         */
        private static final float MANUAL_MOVEMENT_THRESHHOLD = 2.0f;

        /**
         * After 0.15 seconds without such movement the body animation is stopped.
         */
        private static final float MANUAL_MOVEMENT_TIME_THRESHHOLD = 0.15f;

        public static final long MIN_ACTION_TIME = 1000;

        private PhysicsHandler mPhysicsHandler;

        /**
         * Every critter begins running. mActionChangeTime starts together with it, so the first
         * random duration is timed from construction.
         */
        private CritterAction mAction = new GenericRunningAction(this);

        private long mActionChangeTime = System.currentTimeMillis();
        private int critterId = 0;

        /**
         * Sentinel meaning no previous position yet. The first manual frame replaces it with the
         * current position.
         */
        private float lastX = -999999;
        private float lastY = -999999;
        private boolean isMoving = false;
        private float lastMovedTime = 0;

        /**
         * Copies of the constructor's dimensions. They hide the activity's static fields of the
         * same names inside this class.
         */
        private float cameraWidth;

        private float cameraHeight; 
        
        private AnimatedSprite critterBody;
        private AnimatedSprite critterHead;
        private List<Sound> squeekSounds;
        private List<Sound> skitterSounds;


        public Critter(int critterId, Scene scene, float pWidth,
                float pHeight, TiledTextureRegion tailTextureRegion, float pTailXOffset, float pTailYOffset,
                TiledTextureRegion bodyTextureRegion, float pBodyXOffset, float pBodyYOffset,
                TiledTextureRegion headTextureRegion, float pHeadXOffset, float pHeadYOffset,
                List<Sound> pSqueeks, List<Sound> pSkitters) {

            // The root tail sprite starts at the camera centre. The tail offset arguments are not
            // applied.
            super(pWidth/2, pHeight/2, tailTextureRegion);


            this.critterId = critterId;
            
            cameraWidth = pWidth;
            cameraHeight = pHeight;


            // Body touches are forwarded to the critter's onAreaTouched, so hitting the body
            // scores like hitting the tail. Its touch area is registered once here and never
            // removed.
            if(bodyTextureRegion != null) {
                // create the body of the critter
                this.critterBody = new AnimatedSprite(pBodyXOffset,
                        pBodyYOffset,
                        bodyTextureRegion) {

                    @Override
                    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        return Critter.this.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                    }
                };
                scene.registerTouchArea(critterBody);
                this.attachChild(critterBody);
            }
            
            if(headTextureRegion != null) {
                //create the head of the critter
                this.critterHead = new AnimatedSprite(pHeadXOffset,
                        pHeadYOffset,
                        headTextureRegion){
    
                    @Override
                    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        return Critter.this.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                    }
                };
                
                scene.registerTouchArea(critterHead);
                this.attachChild(critterHead);
            }
            
            // Stores references to the activity's lists. Skitter sounds are the same list for all
            // three critters.
            squeekSounds = pSqueeks;
            skitterSounds = pSkitters;


            // Installs a PhysicsHandler now, so getPhysicsHandler is non-null when onLoadScene
            // sets the starting velocity.
            this.createNewPhysicsUpdateHandler();
        }

        /**
         * Factory that ButterflyCritter overrides. RESTING and RUNNING map to the generic actions,
         * and any other value to ManualAction.
         */
        public CritterAction createAction(CritterActionType type) {
            return type == CritterActionType.RESTING ? new GenericRestingAction(this) :
                type == CritterActionType.RUNNING ?  new GenericRunningAction(this) : new ManualAction(this);
        }

        /**
         * Removes every update handler, the physics one included, so velocity no longer moves the
         * sprite. mPhysicsHandler keeps pointing at the removed handler, so velocity reads still
         * work.
         */
        public synchronized void createManualControlUpdateHandler() {
            this.clearUpdateHandlers();
            this.registerUpdateHandler(new FPSCounter());
        }

        /**
         * A new PhysicsHandler starts at zero velocity. This is why GenericRunningAction assigns a
         * fresh random velocity after manual mode or a rest.
         */
        public synchronized void createNewPhysicsUpdateHandler() {
            this.clearUpdateHandlers();
            mPhysicsHandler = new PhysicsHandler(this);
            this.registerUpdateHandler(mPhysicsHandler);
        }

        public PhysicsHandler getPhysicsHandler() {
            return mPhysicsHandler;
        }

        
        public AnimatedSprite getCritterBody() {
            return critterBody;
        }
        
        public AnimatedSprite getCritterHead() {
            return critterHead;
        }

        /**
         * Synchronized on the critter, like the handler swaps above, so a Bluetooth unregister
         * can't change handlers halfway through a frame. A connected socket switches to manual
         * control once and then tracks movement.
         */
        @Override
        protected synchronized void onManagedUpdate(final float pSecondsElapsed) {
            if(BluetoothServerService.isBluetoothSocketConnected()) {
                // The old action is finished and the manual one started only on the first
                // connected frame. Later frames keep the same ManualAction.
                if(!(mAction instanceof ManualAction)) {
                    mAction.finishAction();
                    mAction = this.createAction(CritterActionType.MANUAL_CONTROL);
                    mAction.startAction();
                }
                float curX = this.getX();
                float curY = this.getY();
                

                if(lastX == -999999) {
                    lastX = curX;
                    lastY = curY;
                }
                // For example, a jump from x 100 to 103 exceeds 2 pixels: the body animation
                // starts once, and lastMovedTime is refreshed on every moving frame.
                if (Math.abs(curX-lastX) > MANUAL_MOVEMENT_THRESHHOLD ||
                        Math.abs(curY-lastY) > MANUAL_MOVEMENT_THRESHHOLD) {
                    if(!isMoving) {
                        Log.d(MouseGameActivity.class.getSimpleName(), "    --> MANUAL MOVEMENT, starting animation");
                        ((ManualAction)mAction).startMoving();
                    }
                    isMoving = true;
                    lastMovedTime = mEngine.getSecondsElapsedTotal();
                } else {
                    //check to see if we haven't moved for a certain threshhold
                    if(mEngine.getSecondsElapsedTotal()-lastMovedTime > MANUAL_MOVEMENT_TIME_THRESHHOLD) {
                        // Runs on every still frame past the threshold. stopMoving is idempotent,
                        // so calling it again each frame is harmless.
                        isMoving = false;
                        Log.d(MouseGameActivity.class.getSimpleName(), "    --> XXX MANUAL STILNESS, stopping animation");
                        ((ManualAction)mAction).stopMoving();
                    }
                }

                // Positions are sampled after the check, so each frame compares against the
                // previous frame only.
                lastX = curX;
                lastY = curY;
                mAction.doAction();
            } else {
                if (mAction == null) {
                    chooseNewAction();
                }
                // Durations are in milliseconds. A duration of 0, as in ManualAction, expires on
                // the next frame once the clock has moved.
                if (System.currentTimeMillis() - mActionChangeTime > mAction.getDuration()) {
                    chooseNewAction();
                }
                mAction.doAction();
            }
            // super must run last. It advances animation frames, children and the update handlers,
            // including the physics movement.
            super.onManagedUpdate(pSecondsElapsed);
        }

    
        /**
         * Handles touches for the tail, body and head. Non-down events return true so a drag on
         * the critter is consumed. Touches on a critter that isn't active return false so they
         * fall through.
         */
        @Override
        public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                float pTouchAreaLocalX, float pTouchAreaLocalY) {
            if (!pSceneTouchEvent.isActionDown()) {
                return true;
            } else {
                if(this != activeCritter) {
                    return false;
                } else {
            
                    if(this.critterHead != null) {
                        // Twelve frames through head tiles 0 to 2, with 200 ms pauses on tile 2,
                        // looped twice.
                        this.critterHead.animate(new long[]{70 , 70,200,70, 70,200,70,70,70,70,70,70}, new int[] {0,1,2,1,0,1,2,1,0,1,2,1}, 2);
                    }
            
                    // Bonus scales speed against a 1000,1000 vector, about 1414.2, then rounds
                    // down to thousands with a floor of 1000. For example, vx = vy = 750 gives
                    // 1060.7/1414.2 = 0.75, which is 7500 and becomes 7000. A still critter adds
                    // 500 with no toast.
                    float maxVel = (float)Math.hypot(1000.0, 1000.0);
                    float velocity = (float)Math.hypot(this.mPhysicsHandler.getVelocityX(),
                            this.mPhysicsHandler.getVelocityY());
                    if(velocity/maxVel > 0) {
                        float bonus = ((velocity/maxVel) * 10000);
                        bonus = bonus - (bonus % 1000);
                        if(bonus < 1000) bonus = 1000;
                        gameToast(this, "+" + (int)bonus);
                        score +=bonus;
                    } else {
                        score+=500;
                    }
                    // Integer format with grouping, so a score of 12500 shows with a thousands
                    // separator for the locale.
                    NumberFormat numFormat = NumberFormat.getIntegerInstance();
                    numFormat.setGroupingUsed(true);
                    gameScore.setText("Score: " + numFormat.format(score));
            
                    playRandomSqueek();
                    if(vibrator != null) vibrator.vibrate(100);
                    return true;
                }
            }
        }

       
        /**
         * Index = round(r * n), clamped to n - 1. For example, with 4 sounds r = 0.3 gives 1, and
         * r = 0.95 gives 3.8, which rounds to 4 and is clamped to 3. With an empty list the index
         * becomes -1 and the exception is caught and logged.
         */
        public void playRandomSqueek() {
            double soundChoiceRand = Math.random();
            double soundChoiceIncrement = 1.0/squeekSounds.size();
            int soundChoice = (int)Math.round(soundChoiceRand / soundChoiceIncrement);
            if(soundChoice > squeekSounds.size()-1) soundChoice = squeekSounds.size()-1;
            try {
                Sound chosenSound = squeekSounds.get(soundChoice);
                chosenSound.play();
            } catch (Throwable t) {
                Log.e(MouseGameActivity.class.getSimpleName(), "Error Playing Squeek", t);
            }
        }

        
        /**
         * Same index method as playRandomSqueek, but played at a quarter volume. Nothing here
         * catches a failed lookup or play.
         */
        public void playRandomSkitter() {
            double soundChoiceRand = Math.random();
            double soundChoiceIncrement = 1.0/skitterSounds.size();
            int soundChoice = (int)Math.round(soundChoiceRand / soundChoiceIncrement);
            if(soundChoice > skitterSounds.size()-1) soundChoice = skitterSounds.size()-1;
            Sound chosenSound = skitterSounds.get(soundChoice);
            chosenSound.setVolume(.25f);
            chosenSound.play();
        }

        public void chooseNewAction() {
            chooseNewAction(null);
        }
        /**
         * Always finishes the current action first and restarts the duration timer. A forced rest
         * gets 500 ms. Otherwise a visible critter rests with 20% chance, and every other case
         * runs.
         */
        public void chooseNewAction(Class actionClass) {
            mAction.finishAction();

            mActionChangeTime = System.currentTimeMillis();
            int random = (int)(Math.random() * 100);
            if(actionClass == GenericRestingAction.class ||
                    (random < 20 && this.isVisible())){

                if(actionClass == GenericRestingAction.class) {
                    mAction = this.createAction(CritterActionType.RESTING);
                    mAction.duration = 500;
                } else {
                    mAction = this.createAction(CritterActionType.RESTING);
                }
                mAction.startAction();
            } else {
                mAction = this.createAction(CritterActionType.RUNNING);
                mAction.startAction();
            }
        }

        //set angles
        //3 oclock = 90
        //9 oclock = 270
        //
        //velocity vector to angle
        public void calculateDirection() {
            // Reads the live velocity, so callers must set the velocity before asking for the
            // facing.
            float vX = mPhysicsHandler.getVelocityX(); 
            float vY = mPhysicsHandler.getVelocityY();
            calculateDirection(vX, vY);
        }
        
        /**
         * Converts a velocity vector into sprite rotation. For example, vX = vY = 100 gives 45
         * degrees in the first quadrant, which becomes 135 after the offset, and vX = -100, vY =
         * 100 gives 135, which becomes 225. With both components zero the division is 0/0, which
         * is why ManualAction calls this only when both deltas are non-zero.
         */
        public void calculateDirection(float vX, float vY) {
            float lLocalAngle = (float) Math.toDegrees(Math.atan((double) Math.abs(vY) / Math.abs(vX)));

            float lGlobalAngle;
            //if vel angle is x+ y+, 1st quadrant where tan arc would equal desired angle
            if(vX > 0 && vY > 0) {
                lGlobalAngle = Math.abs(lLocalAngle);
                //x- y+ 2nd quadrant
            } else if(vX < 0 && vY > 0) {
               lGlobalAngle = 180 - Math.abs(lLocalAngle);
            //x- y- quadrant 3
            } else if(vX < 0 && vY < 0) {
                lGlobalAngle = 180 + Math.abs(lLocalAngle);
            //quadrant 4
            } else {
                lGlobalAngle = (360 -Math.abs(lLocalAngle));
            }

            //offset global angle to accomodate sprite rotation
            lGlobalAngle += 90;
            if(lGlobalAngle > 360) {
                lGlobalAngle -= 360;
            }
            if(lGlobalAngle < 0) {
                lGlobalAngle += 360;
            }
            mRotation = lGlobalAngle;
        }
        

        /**
         * Turns at most pMaxIncr degrees toward pDirection, the short way round. For example,
         * rotation 135 gives 45, and a target of 100 steps to 53. A target of 350 gives a distance
         * of 305, so it steps down to 37 through zero. A target of 50 from 53 is within 8 and
         * snaps to 50.
         */
        public void moveTowardNewDirection(float pDirection, float pMaxIncr) {
            //offset global angle to accomodate sprite rotation
            float normalizedRotation = mRotation - 90;
            if(normalizedRotation > 360) {
                normalizedRotation -= 360;
            }
            if(normalizedRotation < 0) {
                normalizedRotation += 360;
            }

            //if new direction is over 180 degrees, go negative
            //if new direction is between  0-180 degrees, go positive
            //if new direction is under 0 to -180 degrees, go negative

            float newAngle;
            float angleDistance = pDirection - normalizedRotation;
            if(angleDistance > 180) {
                newAngle = normalizedRotation - pMaxIncr;
            } else if(angleDistance >= 0 && angleDistance <= 180) {
                newAngle = normalizedRotation + pMaxIncr;
            } else if(angleDistance < 0 && angleDistance > -180) {
                newAngle = normalizedRotation - pMaxIncr;
            } else {
                newAngle = normalizedRotation + pMaxIncr;
            }
            if(newAngle > 360) {
                newAngle -= 360;
            }
            if(newAngle < 0) {
                newAngle += 360;
            }
            if(Math.abs(pDirection - newAngle) < pMaxIncr) {
                newAngle = pDirection;
            }
            moveToNewDirection(newAngle);
        }
        /**
         * Keeps the current speed and only changes direction. The velocity is rebuilt from the
         * angle and the rotation recomputed from it. A stopped critter stays stopped because the
         * speed is zero.
         */
        public void moveToNewDirection(float pDirection) {
            //Set Velocity
            //angle needs to be between 0-360
            float currentVelocity = (float)Math.hypot(mPhysicsHandler.getVelocityX(), mPhysicsHandler.getVelocityY());
            if(pDirection > 360) {
                pDirection -= 360;
            }
            if(pDirection < 0) {
                pDirection += 360;
            }

            /*******************************
             * 1st quadrant: x+, y+, 0 to 90 degrees
             * vX = speed * cos(a)
             * vY = speed * sin(a)
             * 2nd quadrant: x-, y+, 90 to 180 degrees
             * vX = -cos(180-a)
             * vY = sin(180-a)
             * 3rd quadrant: x-, y-, 180 - 270 degrees
             * vX = -cos(a-180) 
             * vY = -sin(a-180)
             * 4th quadrant: x+, y-, 270 - 360 degrees
             * vX = cos(360-a)
             * vY = -sin(360-a)
             *******************************/

            double x;
            double y;
            // For example, speed 1000 at 120 degrees takes the second branch: x = -cos(60) * 1000
            // = -500 and y = sin(60) * 1000 = about 866.
            if(pDirection <= 90) {
                //cartesian grid 1st quadrant x = cos, y = sin
                x = Math.cos(Math.toRadians(pDirection)) * currentVelocity;
                y = Math.sin(Math.toRadians(pDirection)) * currentVelocity;
            } else if(pDirection <= 180) {
                //cartesian grid 2nd quadrant x = -cos, y = sin
                x = -Math.cos(Math.toRadians(180-pDirection)) * currentVelocity;
                y = Math.sin(Math.toRadians(180-pDirection)) * currentVelocity;
            } else if(pDirection <= 270) {
                //cartesian grid 3rd quadrant x = -cos, y = -sin
                x = -Math.cos(Math.toRadians(pDirection - 180)) * currentVelocity;
                y = -Math.sin(Math.toRadians(pDirection - 180)) * currentVelocity;
            } else {
                //pDirection > 270
                //cartesian grid 4th quadrant x = cos, y = -sin
                x = Math.cos(Math.toRadians(360-pDirection)) * currentVelocity;
                y = -Math.sin(Math.toRadians(360-pDirection)) * currentVelocity;
            }
            mPhysicsHandler.setVelocityX((float)x);
            mPhysicsHandler.setVelocityY((float)y);
            
            calculateDirection();
        }
        
    }

    /**
     * Base for critter behaviours. onManagedUpdate calls startAction once, doAction every frame,
     * and finishAction before the next action replaces it. Width and height are the scaled size
     * read at construction, so later scale changes don't affect them.
     */
    private abstract class CritterAction {
        protected Critter critter;
        protected float width;
        protected float height;
        /**
         * Milliseconds that onManagedUpdate allows before choosing a new action. It stays 0 unless
         * a subclass or chooseNewAction sets it.
         */
        protected long duration;
        public boolean finished = false;

        public CritterAction(Critter pCritter) {
            critter = pCritter;
            width = pCritter.getWidthScaled();
            height = pCritter.getHeightScaled();
        }

        public long getDuration() {
            return duration;
        }
        public abstract void startAction();
        public abstract void doAction();
        public abstract void finishAction();
    }

    private class GenericRestingAction extends CritterAction {

        /**
         * Random rest of 0 to 750 ms.
         */
        public GenericRestingAction(Critter pCritter) {
            super(pCritter);
            duration = (long)(Math.random() * 750);
        }

        public GenericRestingAction(Critter pCritter, long pDuration) {
            super(pCritter);
            duration = pDuration;
        }

        @Override
        public void finishAction() {
            // Stops the tail on a random tile from 0 to 2, so a rest doesn't always end on the
            // same frame.
            critter.stopAnimation((int)(Math.random()*3));
        }

        @Override
        public void startAction() {
            // The body stops walking. Half the time the tail wiggles through tiles 0 to 5 and
            // back, looping until the action ends.
            AnimatedSprite body = critter.getCritterBody();
            if(body != null) {
                body.stopAnimation();
            }
            double stoppedTile = Math.random();
            //50 percent chance to wiggle
            if(stoppedTile < 0.5) {
                critter.animate(new long[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50}, new int[] {0,1,2,3,4,5,4,3,2,1}, -1);
            }
        }

        @Override
        public void doAction() {
            // Zeroes the velocity every frame so the critter stays put. The next running action
            // then sees zero and picks a fresh random velocity.
            critter.getPhysicsHandler().setVelocityX(0);
            critter.getPhysicsHandler().setVelocityY(0);

            // Each frame has a 10% chance to turn 5 degrees, either way with equal chance.
            double rotateChoice = Math.random();
            double leftRightChoice = Math.random();
            //10 percent chance to rotate
            if(rotateChoice < 0.1) {
                if(leftRightChoice < 0.5) {
                    critter.setRotation(critter.getRotation() + 5.0f);
                } else {
                    critter.setRotation(critter.getRotation() - 5.0f);
                }

            }




        }

    }

    private class GenericRunningAction extends CritterAction {

        /**
         * Random starting heading, plus a 25% chance per run that the critter may leave the
         * screen.
         */
        public float direction = (float)(Math.random()*360);
        public boolean canHide = false;

        public GenericRunningAction(Critter pCritter) {
            super(pCritter);
            // Random run of 0 to 500 ms before chooseNewAction runs again.
            duration = (long)(Math.random() * 500);
            canHide = Math.random() < .25;
        }

        @Override
        public void finishAction() {
        }

        @Override
        public void startAction() {
            // Starts on a random tail tile from 0 to 2. The body walk cycles tiles 0 to 3 and
            // back, for up to 500 loops.
            int lTile = (int)(Math.random()*3);
            critter.setCurrentTileIndex(lTile);
            AnimatedSprite body = critter.getCritterBody();
            if(body != null) {
                body.animate(new long[]{40, 40, 40, 40, 40, 40}, new int[] {0,1,2,3,2,1}, 500);
            }

            critter.playRandomSkitter();
        }

        @Override
        public void doAction() {

            float xMin;
            float xMax;
            float yMin;
            float yMax;
            // A hiding run lets the critter go about one scaled size past each edge before it
            // bounces. Otherwise the bounds are the camera edges.
            if(canHide) {
                xMin = 0 - width;
                xMax = cameraWidth + width;
                yMin = 0 - critter.getHeight();
                yMax = cameraHeight + height;
            } else {
                xMin = 0;
                xMax = cameraWidth;
                yMin = 0;
                yMax = cameraHeight;
            }

            // A zero velocity, left by a rest or a new physics handler, gets random positive
            // speeds of 500 to 1000 on each axis.
            if(critter.getPhysicsHandler().getVelocityX() == 0 && critter.getPhysicsHandler().getVelocityY() == 0) {
                critter.getPhysicsHandler().setVelocityX((float)((Math.random() + 1) * 5) * DEMO_VELOCITY);
                critter.getPhysicsHandler().setVelocityY((float)((Math.random() + 1) * 5) * DEMO_VELOCITY);
            }

            boolean chgDir = false;
            // An edge crossing points that axis back inward at a new random speed. For example, x
            // below xMin gets a velocity of +500 to +1000.
            if(critter.getX() < xMin) {
                critter.getPhysicsHandler().setVelocityX((float)((Math.random() + 1) * 5) * DEMO_VELOCITY);
                chgDir = true;
            } else if(critter.getX() > xMax) {
                critter.getPhysicsHandler().setVelocityX((float)((Math.random() + 1) * 5 * -1) * DEMO_VELOCITY);
                chgDir = true;
            }
            if(critter.getY() < yMin) {
                critter.getPhysicsHandler().setVelocityY((float)((Math.random() + 1) * 5) * DEMO_VELOCITY);
                chgDir = true;
            } else if(critter.getY() > yMax) {
                critter.getPhysicsHandler().setVelocityY((float)((Math.random() + 1) * 5 * -1) * DEMO_VELOCITY);
                chgDir = true;
            }

            // After a bounce the facing is recomputed from the new velocity and adopted as the
            // heading target.
            if(chgDir) {
                critter.calculateDirection();
                direction = critter.getRotation();
            }

            if(direction != critter.getRotation()) {
                // Each frame turns by at most 8 degrees until the target is reached.
                critter.moveTowardNewDirection(direction, 8); //turns at 8 degrees per update
            }
        }

    }


    /**
     * Puts the critter where the controller says. Old and new positions give the facing, and the
     * rotation change swaps the tail tile. While this action runs, physics is not installed.
     */
    private class ManualAction extends CritterAction {

        float oldX;
        float oldY;
        float oldRotation;
        float newX;
        float newY;
        float newRotation;
        public ManualAction(Critter pCritter) {
            super(pCritter);
            // Seeds both positions from the stored message, or from the sprite when there is none.
            // Old equals new, so the first frame's delta is measured from this seed.
            MoveCritterClientMessage msg = mouseControllerMessage.get();
            if(msg != null) {
                newX = msg.x;
                newY = msg.y;
            } else {
                newX = critter.getX();
                newY = critter.getY();
            }
            newRotation = critter.getRotation();
            oldX = newX;
            oldY = newY;
            oldRotation = newRotation;
        }

        @Override
        public void finishAction() {
            // Physics comes back with zero velocity, and the tail animation stops.
            critter.createNewPhysicsUpdateHandler();
            critter.stopAnimation();
        }

        @Override
        public void startAction() {
            // Drops physics so that only setPosition moves the critter, and shows tail tile 0.
            critter.createManualControlUpdateHandler();
            critter.setCurrentTileIndex(0);
        }

        public void startMoving() {
            AnimatedSprite body = critter.getCritterBody();
            if(body != null) {
                body.animate(new long[]{40, 40, 40, 40, 40, 40}, new int[] {0,1,2,3,2,1}, 500);
            }        
        }
        
        public void stopMoving() {
            AnimatedSprite body = critter.getCritterBody();
            if(body != null) {
                body.stopAnimation();
            }
        }

        @Override
        public void doAction() {

            MoveCritterClientMessage msg = mouseControllerMessage.get();
            if(msg != null) {
                //out of bounds px
                newX = (-2 * width) + (msg.x * (cameraWidth + (width * 3)));
                newY = (-2 * height) + (msg.y * (cameraHeight + (height * 3)));
            } else {
                newX = critter.getX();
                newY = critter.getY();
            }
            float facingX = newX - oldX;
            float facingY = newY - oldY;
            // The facing is updated only when both deltas are non-zero. This keeps
            // calculateDirection away from 0/0, but it means purely horizontal or vertical moves
            // keep the old rotation.
            if(newX != oldX || newY != oldY) {
                critter.setPosition(newX, newY);
                if(facingX != 0 && facingY != 0) {
                    critter.calculateDirection(facingX, facingY);
                    // Each moving frame has a 0.5% chance to squeak.
                    if(Math.random() < .005) {
                        critter.playRandomSqueek();
                    }
                }
            }

            newRotation = critter.getRotation();


            // Swaps the tail tile only on turns of 20 to 90 degrees, or above 300, which is a wrap
            // through zero. For example, 30 to 60 picks tile (0,0), and 350 to 10 also picks
            // (0,0). Changes of 90 to 300 leave oldRotation unchanged.
            float angleChange = Math.abs(newRotation - oldRotation);
            if((angleChange > 20 && angleChange <90) || angleChange > 300) {
                //determine what direction we are animating
                if(newRotation > oldRotation || (newRotation < 20 && oldRotation > 340)) {
                    critter.setCurrentTileIndex(0,0);
                    oldRotation = newRotation;
                } else if(newRotation < oldRotation || (oldRotation < 20 && newRotation > 340)) {
                    // Turning the other way shows the tile at column 1, row 1 of the tail sheet.
                    critter.setCurrentTileIndex(1,1);
                    oldRotation = newRotation;
                }

            }

            oldX = newX;
            oldY = newY;
        }

    }

    /**
     * Butterfly rest: no wiggle. The tail holds tile 2 and stops on tile 3 when the rest ends.
     */
    private class ButterflyRestingAction extends GenericRestingAction {

        public ButterflyRestingAction(Critter pCritter) {
            super(pCritter);
        }

        @Override
        public void finishAction() {
            critter.stopAnimation(3);
        }

        @Override
        public void startAction() {
            critter.stopAnimation();
            critter.setCurrentTileIndex(2);
        }

    }

    /**
     * Butterfly flight flaps through tiles 0 to 6 and back, looping for the whole run. It skips
     * the body animation and skitter sound of the generic start.
     */
    private class ButterflyFlyingAction extends GenericRunningAction {

        public ButterflyFlyingAction(Critter pCritter) {
            super(pCritter);
        }

        @Override
        public void startAction() {
            critter.animate(new long[]{60 , 60,60,60, 60, 60,60,60,60,60,60,60}, new int[] {0,1,2,3,4,5,6,5,4,3,2,1}, -1);
        }

    }

    /**
     * Butterfly under controller: flaps while moving and holds tile 2 when still. It begins
     * flapping as soon as manual control starts.
     */
    private class ButterflyManualAction extends ManualAction {

        public ButterflyManualAction(Critter pCritter) {
            super(pCritter);
        }

        @Override
        public void finishAction() {
            // super runs first to restore physics and stop animation, then stopMoving leaves the
            // butterfly on tile 2.
            super.finishAction();
            stopMoving();
        }

        @Override
        public void startAction() {
            super.startAction();
            startMoving();
        }

        @Override
        public void startMoving() {
            critter.animate(new long[]{60 , 60,60,60, 60, 60,60,60,60,60,60,60}, new int[] {0,1,2,3,4,5,6,5,4,3,2,1}, -1);    
        }
        
        @Override
        public void stopMoving() {
            critter.stopAnimation();
            critter.setCurrentTileIndex(2);
        }
        
    }
    
    /**
     * Same as Critter, except that createAction returns the butterfly-specific actions.
     */
    private class ButterflyCritter extends Critter {

        public ButterflyCritter(int critterId, Scene scene, float pWidth,
                float pHeight, TiledTextureRegion tailTextureRegion,
                float pTailXOffset, float pTailYOffset,
                TiledTextureRegion bodyTextureRegion, float pBodyXOffset,
                float pBodyYOffset, TiledTextureRegion headTextureRegion,
                float pHeadXOffset, float pHeadYOffset, List<Sound> pSqueeks,
                List<Sound> pSkitters) {
            super(critterId, scene, pWidth, pHeight, tailTextureRegion, pTailXOffset,
                    pTailYOffset, bodyTextureRegion, pBodyXOffset, pBodyYOffset,
                    headTextureRegion, pHeadXOffset, pHeadYOffset, pSqueeks, pSkitters);
        }

        @Override
        public CritterAction createAction(CritterActionType type) {
            // Each of the three enum values is matched, so super.createAction is reached only for
            // a null type.
            return type == CritterActionType.RESTING ? new ButterflyRestingAction(this) :
                type == CritterActionType.RUNNING ?  new ButterflyFlyingAction(this) : 
                    type == CritterActionType.MANUAL_CONTROL ?  new ButterflyManualAction(this) : 
                    super.createAction(type);
        }
        
    }
    
    private boolean isCritterOwned(CritterType critterType) {
        Boolean owned = ownedCritters.get(critterType);
        // A missing entry or a false value both mean not owned.
        return owned != null ? owned.booleanValue() : false;
    }

    /**
     * Overload chain: resource ids are resolved to text, plain text defaults to blue (0,0,1), and
     * length defaults to 0.5 seconds with no sound.
     */
    private void gameToast(BaseSprite toastSrc, int resId) {
        String text = this.getResources().getString(resId);
        gameToast(toastSrc, text);
    }

    private void gameToast(BaseSprite toastSrc, int resId, float r, float g, float b) {
        gameToast(toastSrc, resId, r, g, b, 0.5f, null);
    }
    private void gameToast(BaseSprite toastSrc, int resId, float r, float g, float b, float length, Sound soundToPlay) {
        String text = this.getResources().getString(resId);
        gameToast(toastSrc, text, r, g, b, length, soundToPlay);
    }

    private void gameToast(BaseSprite toastSrc, String msg) {
        gameToast(toastSrc, msg, 0, 0, 1);
    }

    private void gameToast(BaseSprite toastSrc, String msg, float r, float g, float b) {
        gameToast(toastSrc, msg, r, g, b, 0.5f, null);
    }
    /**
     * Reuses the one text entity. Over the given length it rises 100 pixels, grows from half to
     * 1.5 times size, fades, and tilts between random angles within ±10 degrees. With no source it
     * is centred horizontally using the new text's width. A toast started before the last one ends
     * runs alongside it.
     */
    private void gameToast(BaseSprite toastSrc, String msg, float r, float g, float b, float length, Sound soundToPlay) {
        gameToast.setText(msg);
        gameToast.setColor(r, g, b);
        // Hidden until the modifier's first frame sets the alpha, so the text never shows at its
        // old place.
        gameToast.setAlpha(0.0f);
        float x;
        float y;
        if(toastSrc == null) {
            // Width is read after setText, so the centring uses the new message's width.
            x = cameraWidth/2 - gameToast.getWidth()/2;
            y = cameraHeight/2;
        } else {
            x = toastSrc.getX();
            y = toastSrc.getY();
        }
        IEntityModifier toastModifier = new SequenceEntityModifier(
                new ParallelEntityModifier(
                        new MoveModifier(length, x, x, y, y - 100),
                        new ScaleModifier(length, .5f, 1.5f),
                        new FadeOutModifier(length - .05f, EaseLinear.getInstance()),
                        new RotationModifier(length, -10 + ((float)Math.random() * 20), -10 + ((float)Math.random() * 20))));
        // The finished modifier is removed so repeated toasts don't build up spent modifiers.
        toastModifier.setRemoveWhenFinished(true);

        if(soundToPlay != null) {
            // The sound plays at 40% volume as the toast starts.
            soundToPlay.setVolume(.4f);
            soundToPlay.play();
        }

        gameToast.registerEntityModifier(toastModifier);
    }

    /**
     * Builds only the exit confirmation. Yes finishes the activity and No dismisses the dialog.
     * Any other id gives null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case DIALOG_EXIT_GAME:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exitGameTitle);
            builder.setIcon(R.drawable.icon);
            builder.setMessage(R.string.exitGameMsg)
            .setCancelable(true)
            .setPositiveButton(R.string.exitGameYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            })
            .setNegativeButton(R.string.exitGameNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        this.showDialog(DIALOG_EXIT_GAME);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false blocks the search key from opening search over the game.
        return false;
    }

    /**
     * Posts to the UI thread so it can be called from the engine's update thread.
     */
    private void toast(final String pMessage) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MouseGameActivity.this, pMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops Bluetooth messages from reaching a paused activity. onResume registers the handler
        // again.
        BluetoothServerService.registerGameHandler(null);
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        // When focus returns this calls the superclass onResume, so the engine resumes without
        // repeating initServer.
        if (pHasWindowFocus) {
            this.mHasWindowFocused = true;
            super.onResume();
        } else {
            this.mHasWindowFocused = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start opens an analytics session under the configured key. onStop closes it.
        FlurryAgent.onStartSession(this, configProvider.getString(ConfigurationProvider.ConfigOptions.FLURRY_ID));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BluetoothAdapter lBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (lBtAdapter != null) {
            lBtAdapter.isEnabled();
        }

        // Registering on every resume pairs with the unregister in onPause.
        this.initServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created during construction, so it runs on the main thread. It dispatches by message type
     * and casts msg.obj to the matching client message class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case BluetoothServerService.MSG_REGISTER_CONTROLLER:
                handleRegisterControllerMsg((RegisterControllerClientMessage) msg.obj);
                break;
            case BluetoothServerService.MSG_UNREGISTER_CONTROLLER:
                handleUnRegisterControllerMsg((UnRegisterControllerClientMessage) msg.obj);
                break;
            case BluetoothServerService.MSG_MOVE_CRITTER:
                handleMoveCritterMsg((MoveCritterClientMessage) msg.obj);
                break;
            case BluetoothServerService.MSG_CHANGE_CRITTER:
                handleChangeCritterMsg((ChangeCritterClientMessage) msg.obj);
                break;
            case BluetoothServerService.MSG_SCARE_KITTY:
                handleScareKittyMsg((ScareKittyClientMessage) msg.obj);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Intent startupIntent = getIntent();
        // A missing extra makes valueOf throw on null, and an unknown name throws as well. Both
        // are caught, and the game falls back to MOUSE.
        String critterTypeStr = startupIntent.getStringExtra(EXTRA_CRITTER_TYPE);
        try {
            this.critterType = CritterType.valueOf(critterTypeStr);
        } catch (Throwable t) {
            Debug.e("Invalid critter type specified in game intent: " + critterTypeStr, t);
            this.critterType = CritterType.MOUSE;
        }
        // Unchecked cast. The launcher must put a HashMap<CritterType, Boolean> under this key.
        this.ownedCritters = (HashMap<CritterType, Boolean>) startupIntent.getSerializableExtra(EXTRA_OWNED_CRITTERS);
        if(this.ownedCritters == null) {
            ownedCritters = new HashMap<CritterType, Boolean>();
            // Without a map from the launcher only the mouse is owned. When the billing flag is
            // off, the other critters are added as owned too.
            ownedCritters.put(CritterType.MOUSE, true);
            if(!configProvider.getBoolean(ConfigurationProvider.ConfigOptions.ANDROID_MARKET_BILLING)) {
                //ALL LOCKED CRITTERS ARE FREE UNTIL MARKET BILLING IS ENABLED
                ownedCritters.put(CritterType.BUTTERFLY, true);
                ownedCritters.put(CritterType.LIZARD, true);
            }
        }

    }

    /**
     * Afterwards BluetoothServerService delivers controller messages to the handler.
     */
    private void initServer() {
        // Register our handler so we receive messages targeted
        // towards our game
        BluetoothServerService.registerGameHandler(handler);
    }

    /**
     * A client has attempted to register with the Server
     * @param msg
     */
    public void handleRegisterControllerMsg(RegisterControllerClientMessage msg) {

    }

    public void handleUnRegisterControllerMsg(UnRegisterControllerClientMessage pClientMessage) {
        // Restores physics on the main thread. On the next frame without a connection the leftover
        // ManualAction's zero duration expires, and chooseNewAction finishes it and picks a new
        // action.
        activeCritter.createNewPhysicsUpdateHandler();
    }

    public void handleMoveCritterMsg(final MoveCritterClientMessage msg) {
        // Only the newest position is kept. ManualAction samples it each frame, so messages that
        // arrive between frames are dropped.
        setMouseControllerMessage(msg);
    }

    // Both change the scene, so they run on the engine's update thread, not the handler's.
    public void handleChangeCritterMsg(final ChangeCritterClientMessage msg) {
        this.runOnUpdateThread(new Runnable() {
            public void run() {
                setActiveCritter(msg.critterType);
            }
        });
    }

    public void handleScareKittyMsg(ScareKittyClientMessage msg) {
        this.runOnUpdateThread(new Runnable() {
            public void run() {
                // Made visible, then scaled from 0.5 to 2.5 and tilted over 0.75 seconds while
                // fading over 0.7 seconds. The visible flag stays set but the sprite ends fully
                // transparent.
                scareCatSprite.setVisible(true);
                IEntityModifier scareModifier = new SequenceEntityModifier(
                        new ParallelEntityModifier(
                                new ScaleModifier(.75f, .5f, 2.5f),
                                new FadeOutModifier(.7f, EaseLinear.getInstance()),
                                new RotationModifier(.75f, -10 + ((float)Math.random() * 20), -10 + ((float)Math.random() * 20))));
                scareModifier.setRemoveWhenFinished(true);
                scareCatSprite.registerEntityModifier(scareModifier);
                // Index = round(n * r) - 1, clamped to 0 up to n - 1. For example, with 3 meows r
                // = 0.1 gives -1, which becomes 0, and r = 0.9 gives round(2.7) - 1 = 2.
                int randomSoundIndex = (int)Math.round(mMeows.size() * Math.random()) - 1;
                if(randomSoundIndex < 0) {
                    randomSoundIndex = 0;
                }
                if(randomSoundIndex > mMeows.size()-1) {
                    randomSoundIndex = mMeows.size()-1;
                }
                mMeows.get(randomSoundIndex).play();
            }
        });
    }

    private void setMouseControllerMessage(MoveCritterClientMessage msg) {
        mouseControllerMessage.set(msg);
    }

    private MoveCritterClientMessage getMouseControllerMessage() {
        return mouseControllerMessage.get();
    }
}
