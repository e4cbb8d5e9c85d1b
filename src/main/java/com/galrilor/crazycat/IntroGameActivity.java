/*
 * Runs the game's animated title screen on AndEngine and routes the player from it to the critter
 * game, in-app purchases, a Bluetooth controller service, ads and share links. The platform calls
 * onCreate, then the engine hooks onLoadEngine, onLoadResources, onLoadScene and onLoadComplete. A
 * repeating 0.5-second timer then steps an intro timeline keyed to the music position. Taps go
 * through animateSpriteClick, which pulses the sprite and runs the action 300 ms later on handler.
 * Purchase state lives in ownedItems plus two preference values, and markCrittersPurchaseState
 * turns it into lock icons; ServerMonitorThread polls the controller service between onResume and
 * onPause.
 */
package com.galrilor.crazycat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.google.zxing.client.android.encode.EncodeActivity;
import com.galrilor.crazycat.ConfigurationProvider.ConfigOptions;
import com.galrilor.crazycat.billing.BillingService;
import com.galrilor.crazycat.billing.BillingService.RequestPurchase;
import com.galrilor.crazycat.billing.BillingService.RestoreTransactions;
import com.galrilor.crazycat.billing.Consts.PurchaseState;
import com.galrilor.crazycat.billing.Consts.ResponseCode;
import com.galrilor.crazycat.billing.PurchaseDatabase;
import com.galrilor.crazycat.billing.PurchaseObserver;
import com.galrilor.crazycat.billing.ResponseHandler;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.IAudioEntity;
import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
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
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

/**
 * Acts both as the engine's game activity and as the listener for the full-screen ad view created
 * in onCreate; the ad callbacks at the end only log or do nothing. Most state is touched on the
 * main thread, either directly or through posts to handler. doInitializeOwnedItems and
 * ServerMonitorThread are the two places that run work on other threads.
 */
public class IntroGameActivity extends BaseGameActivity implements
		MobclixFullScreenAdViewListener {
	private static final String TAG = "CRAZYCAT";

	/**
	 * Preference flag set once a restore-transactions request returns RESULT_OK in
	 * CrazyCatPurchaseObserver. While it is false, restoreDatabase asks the billing service to
	 * restore on every supported-billing callback.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	/**
	 * 1000*60*60*24 = 86,400,000 ms, which still fits in an int. onCreate compares the time
	 * elapsed since each stored last-check time against it, so the notification and sponsor
	 * requests go out at most about once a day unless the stored time is 0.
	 */
	private static final int SERVER_CHECK_FREQUENCY = 1000*60*60*24; // 1 day

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int LAYER_BACKGROUND = 0;
	/**
	 * Indices of the six child layers created by new Scene(6), from 0 to 5. The scene draws its
	 * children in order, so text (5) ends up above messages, upgrades, the cat and the logo layer,
	 * and all of them sit above the rotating background (0).
	 */
	private static final int LAYER_LOGO = 1;
	private static final int LAYER_CAT = LAYER_LOGO + 1;
	private static final int LAYER_UPGRADES = LAYER_CAT + 1;
	private static final int LAYER_MESSAGES = LAYER_UPGRADES + 1;
	private static final int LAYER_TEXT = LAYER_MESSAGES + 1;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the returning Bluetooth
	 * enable and pairing screens apart by them.
	 */
	protected static final int REQ_CODE_BT_ENABLE_FOR_WIZARD = 1;
	protected static final int REQ_CODE_BT_ENABLE_FOR_SERVER = 2;
	protected static final int REQ_CODE_BT_PAIR = 3;

	/**
	 * Dialog ids handed to showDialog and turned into dialogs by onCreateDialog.
	 * DIALOG_COMMERCIAL_ERROR and any id not listed there produce no dialog object.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_CONTROLLER_WIZARD = 3;
	private static final int DIALOG_NOTIFICATION = 4;
	/**
	 * Shown from onLoadScene only while isBeta is true and the clock has passed a fixed cutoff;
	 * its only button finishes the activity.
	 */
	private static final int BETA_EXPIRED = 99;

	protected static final int DIALOG_BT_NOT_ENABLED = 10;
	protected static final int DIALOG_COMMERCIAL_OR_BUY = 20;
	protected static final int DIALOG_COMMERCIAL_ERROR = 21;
	protected static final int DIALOG_RATE_OR_BUY = 22;

	// ===========================================================
	// Fields
	// ===========================================================

	public static float cameraWidth = 800;
	public static float cameraHeight = 480;

	private static float FONT_SIZE_MEDIUM = 48.0f;
	/**
	 * Starting value only: onLoadResources sets it to one fifth of cameraHeight before building
	 * lgFont, e.g. 480 / 5 = 96. onLoadScene also uses it to lift crazyText above the logo.
	 */
	private static float FONT_SIZE_LARGE = 180.0f;

	/**
	 * Supplies feature flags and strings such as the billing switch, URLs, the shopping action and
	 * the analytics id. onCreate calls doDefaultConfig on it before the first read, and the
	 * billing flag is read again in onStart, onStop, onDestroy and several touch handlers.
	 */
	final ConfigurationProvider configProvider = ConfigurationFactory
			.getConfigurationProvider();
	
	// Market Billing
	private CrazyCatPurchaseObserver crazyCatPurchaseObserver;
	private BillingService billingService;
	private PurchaseDatabase purchaseDatabase;
	/**
	 * SKUs the user owns. It is filled from the purchase database by doInitializeOwnedItems, with
	 * the add done in a post to handler, and by onPurchaseStateChange; nothing in this class
	 * removes entries. isPurchased, createOwnedCrittersMap and markCrittersPurchaseState read it.
	 */
	private Set<String> ownedItems = new HashSet<String>();
	private Cursor ownedItemsCursor;
	/**
	 * Product ids sent to the billing service. The same strings key CATALOG and are matched in
	 * markCritterPurchased and createOwnedCrittersMap, so a change here must hold in all of them.
	 */
	private static final String BILLING_ITEM_CRAZYCAT_CRITTER_BUTTERFLY = "crazycat_critter_butterfly";
	private static final String BILLING_ITEM_CRAZYCAT_CRITTER_LIZARD = "crazycat_critter_lizard";
	private static final String BILLING_ITEM_CRAZYCAT_CONTROLLER = "crazycat_controller";
	private static final String BILLING_ITEM_CRAZYCAT_EXTENDED_SOUNDBOARD_1 = "crazycat_extended_soundboard_1";

	private String mPayloadContents = null;
	/**
	 * 1000*60*60*1 = 3,600,000 ms. hasRecentlyWatchedCommercial treats a stored watch time at most
	 * this old as active, which unlocks the paid items for that hour.
	 */
	private static final long COMMERCIAL_ACTIVATION_TIMEOUT = 1000L*60*60*1; // <- one hour.
	
	// Controls
	private Camera camera;
	private Texture backgroundTexture;
	TextureRegion backgroundTextureRegion;
	Sprite backgroundSprite;

	private Texture logoTexture;
	TextureRegion logoTextureRegion;
	TextureRegion logoEyesUpperRightTextureRegion;
	TextureRegion logoEyesLeftTextureRegion;
	TextureRegion logoMouthOpenTextureRegion;
	TextureRegion logoBgTextureRegion;

	Sprite logoBgSprite;

	private Texture catTailTexture;
	TiledTextureRegion catTailTextureRegion;
	AnimatedSprite catTailSprite;
	
	private Texture catBlinkTexture;
	TiledTextureRegion catEyesTextureRegion;
	AnimatedSprite catEyesSprite;

	private Texture catMeowTexture;
	TiledTextureRegion catMeowTextureRegion;
	AnimatedSprite catMeowSprite;

	private Texture catScratchTexture;
	TiledTextureRegion catScratchTextureRegion;
	AnimatedSprite catScratchSprite;

	private Texture mouseTexture;
	TiledTextureRegion mouseTextureRegion;
	AnimatedSprite mouseSprite;

	private Texture mousePeekTexture;
	TextureRegion mousePeekTextureRegion;
	Sprite mousePeekSprite;

	private Texture lizardTexture;
	TiledTextureRegion lizardTextureRegion;
	AnimatedSprite lizardSprite;

	/**
	 * One lock image, cut from upgradeTexture at x = 193 beside the remote sheet, and shared by
	 * all four lock sprites.
	 */
	TextureRegion lockTextureRegion;
	TiledTextureRegion remoteTextureRegion;
	AnimatedSprite remoteSprite;
	
	Sprite lockSpriteMouse;
	Sprite lockSpriteButterfly;
	Sprite lockSpriteLizard;
	Sprite lockSpriteController;

	private Texture butterflyTexture;
	TiledTextureRegion butterflyTextureRegion;
	AnimatedSprite butterflySprite;

	private Texture shirtsTexture;
	TextureRegion shirtsTextureRegion;
	Sprite shirtsSprite;

	private Text pressCatToStartText;
	private Text crazyText;
	private Text catText;
	private Text name;
	private Text shirtsText;
	private Text pressToStartGame;

	private Font medFont;
	private Font lgFont;
	private Texture medFontTexture;
	private Texture lgFontTexture;

	private Texture upgradeTexture;
	private Texture iconsTexture;
	TextureRegion iconBarTextureRegion;
	TextureRegion configTextureRegion;
	TextureRegion emailTextureRegion;
	TextureRegion webTextureRegion;
	TextureRegion shareTextureRegion;
	TextureRegion twitterTextureRegion;
	TextureRegion facebookTextureRegion;
	TextureRegion googleTextureRegion;
	Sprite configSprite;
	Sprite configBarSprite;
	Sprite emailSprite;
	Sprite webSprite;
	Sprite shareSprite;
	Sprite shareBarSprite;
	AnimatedSprite soundSprite;

	Texture soundTexture;
	TiledTextureRegion soundTextureRegion;

	private Texture tvTexture;	
	TextureRegion tvTextureRegion;
	Sprite tvSprite;

	private Texture tvBgTexture;
	TextureRegion tvBgTextureRegion;
	Sprite tvBgSprite;
	
	
	Sprite twitterSprite;
	Sprite facebookSprite;
	Sprite googleSprite;

	/**
	 * Created along with the activity, which the platform constructs on the main thread, so posted
	 * runnables run there. Touch actions, delayed service starts, status replies and owned-item
	 * updates all go through it.
	 */
	protected Handler handler = new Handler();

	/**
	 * Recreated in every onResume and interrupted in onPause; a Java thread cannot be started
	 * twice, so each resume needs a new one.
	 */
	protected ServerMonitorThread serverMonitorThread;
	
	private boolean adRequested = false;

	/**
	 * Hard-coded to false, which skips the beta-expiry check in onLoadScene.
	 */
	private boolean isBeta = false;

	
	Music introMusic;
	
	Sound meow1;
	Sound meow2;
	Sound squeek1;
	Sound squeek2;
	
	/**
	 * Template pulse: scale 1 to 2 in 0.1 s, then back to 1 in 0.1 s. It is never registered
	 * itself; animateSpriteClick registers a clone each time, so every tap gets a pulse that
	 * starts from the beginning.
	 */
	SequenceEntityModifier clickModifier = new SequenceEntityModifier(
			new ScaleModifier(0.1f, 1, 2), new ScaleModifier(0.1f, 2, 1));

	/**
	 * Created in onCreate only when market billing is on; otherwise it stays null.
	 */
	private MobclixFullScreenAdView adView;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	private void restoreDatabase() {
		// Called only from CrazyCatPurchaseObserver.onBillingSupported when billing is supported.
		// The flag it reads is set by onRestoreTransactionsResponse, so once a restore succeeds,
		// later callbacks skip the request.
		boolean dbInitialized = getPreferences(Activity.MODE_PRIVATE)
				.getBoolean(DB_INITIALIZED, false);

		if (!dbInitialized) {
			// Since the database has not been initialized, we send a
			// RESTORE_TRANSACTIONS request to Android Market to get the
			// list of purchased items for this user. This happens if the
			// application has just been installed or the user wiped data.
			// We do not want to do this on every startup, rather, we want to
			// do
			// this
			// only when the database needs to be initialized.
			billingService.restoreTransactions();
		}
	}

	@Override
	public Engine onLoadEngine() {
		// The display can report its sides in either order. The code first takes the height as the
		// width; if that leaves the width as the smaller side, it swaps back. A display reporting
		// 480 wide by 800 high gives 800 x 480 at once, and one reporting 800 by 480 first gives
		// 480 x 800, which is then swapped to 800 x 480.
		Display display = getWindowManager().getDefaultDisplay();

		cameraWidth = display.getHeight();
		cameraHeight = display.getWidth();

		if (cameraWidth < cameraHeight) {
			cameraWidth = display.getWidth();
			cameraHeight = display.getHeight();
		}

		this.camera = new Camera(0, 0, cameraWidth, cameraHeight);

		// Landscape options sized to the computed camera, with RatioResolutionPolicy keeping that
		// aspect ratio. Sound and music are enabled because onLoadResources loads both through the
		// engine's managers.
		final EngineOptions lEngOpts = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(
						cameraWidth, cameraHeight), this.camera);
		lEngOpts.setNeedsSound(true);
		lEngOpts.setNeedsMusic(true);

		return new Engine(lEngOpts);
	}

	@Override
	public void onLoadResources() {
		// Used here only to read the stored sponsor TV image further down.
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		
		// Each texture is an atlas whose sides are powers of two and big enough for its image. A
		// region is cut from the asset at the given offset, and the texture is then handed to the
		// texture manager so it is uploaded for drawing.
		this.backgroundTexture = new Texture(2048, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.backgroundTextureRegion = TextureRegionFactory
				.createFromAsset(this.backgroundTexture, this,
						"gfx/ccstarburst.jpg", 0, 0);
		mEngine.getTextureManager().loadTexture(this.backgroundTexture);

		this.logoTexture = new Texture(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.logoBgTextureRegion = TextureRegionFactory.createFromAsset(
				this.logoTexture, this, "gfx/crazycatbg.png", 0, 0);
		mEngine.getTextureManager().loadTexture(this.logoTexture);

		this.catBlinkTexture = new Texture(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Tiled regions split a sheet into columns by rows. The blink sheet is 3 x 2, so frames 0
		// to 5 exist for the animate calls in the timer.
		this.catEyesTextureRegion = TextureRegionFactory.createTiledFromAsset(
				this.catBlinkTexture, this, "gfx/cat_blink_sheet.png", 0, 0, 3,
				2);
		mEngine.getTextureManager().loadTexture(this.catBlinkTexture);

		this.catMeowTexture = new Texture(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.catMeowTextureRegion = TextureRegionFactory
				.createTiledFromAsset(this.catMeowTexture, this,
						"gfx/cat_meow_sheet.png", 0, 0, 3, 2);
		mEngine.getTextureManager().loadTexture(this.catMeowTexture);

		this.catScratchTexture = new Texture(1024, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.catScratchTextureRegion = TextureRegionFactory
				.createTiledFromAsset(this.catScratchTexture, this,
						"gfx/cat_scratching_sheet.png", 0, 0, 3, 3);
		mEngine.getTextureManager().loadTexture(this.catScratchTexture);

		// The tail sheet is 5 x 2, giving frames 0 to 9; the timer's tail animations use indices
		// up to 9.
		this.catTailTexture = new Texture(2048, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.catTailTextureRegion = TextureRegionFactory.createTiledFromAsset(
				this.catTailTexture, this, "gfx/cat_tail_sheet.png", 0, 0, 5,
				2);
		mEngine.getTextureManager().loadTexture(this.catTailTexture);

		this.mouseTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mouseTextureRegion = TextureRegionFactory.createTiledFromAsset(
				this.mouseTexture, this, "gfx/mouse_blinking_sheet.png", 0, 0,
				2, 2);
		mEngine.getTextureManager().loadTexture(this.mouseTexture);

		this.mousePeekTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mousePeekTextureRegion = TextureRegionFactory.createFromAsset(
				this.mousePeekTexture, this, "gfx/mouse_peek.png", 0, 0);
		mEngine.getTextureManager().loadTexture(this.mousePeekTexture);

		this.lizardTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.lizardTextureRegion = TextureRegionFactory.createTiledFromAsset(
				this.lizardTexture, this, "gfx/lizard_blinking_sheet.png", 0,
				0, 2, 2);
		mEngine.getTextureManager().loadTexture(this.lizardTexture);

		this.butterflyTexture = new Texture(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.butterflyTextureRegion = TextureRegionFactory
				.createTiledFromAsset(this.butterflyTexture, this,
						"gfx/butterfly_blinking_sheet.png", 0, 0, 3, 1);
		mEngine.getTextureManager().loadTexture(this.butterflyTexture);

		this.medFontTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Scales the big title font with the screen: a 480-px camera height gives 96. The medium
		// font stays at 48.
		FONT_SIZE_LARGE = cameraHeight / 5.0f;
		this.lgFontTexture = new Texture(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Both fonts use the same bundled face with a white stroke, 2 px wide for the medium font
		// and 6 px for the large one. Each font draws into its own texture, so both the textures
		// and the fonts must be loaded.
		this.medFont = new StrokeFont(
				this.medFontTexture,
				Typeface.createFromAsset(getAssets(), "font/YIKES.TTF"), FONT_SIZE_MEDIUM,
				true, Color.RED, 2, Color.WHITE);
		this.lgFont = new StrokeFont(
				this.lgFontTexture,
				Typeface.createFromAsset(getAssets(), "font/YIKES.TTF"), FONT_SIZE_LARGE,
				true, Color.RED, 6, Color.WHITE);
		
		mEngine.getTextureManager().loadTexture(this.medFontTexture);
		mEngine.getTextureManager().loadTexture(this.lgFontTexture);
		mEngine.getFontManager().loadFont(this.medFont);
		mEngine.getFontManager().loadFont(this.lgFont);

		// The two-frame remote sheet and the lock image share one 512 x 128 texture. The lock's x
		// offset of 193 keeps it clear of the sheet, and both regions are cut before the single
		// load call.
		this.upgradeTexture = new Texture(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.remoteTextureRegion = TextureRegionFactory.createTiledFromAsset(
				this.upgradeTexture, this, "gfx/remote_sheet.png", 0, 0, 2, 1);
		this.lockTextureRegion = TextureRegionFactory.createFromAsset(
				this.upgradeTexture, this, "gfx/lock.png", 193, 0);
		mEngine.getTextureManager().loadTexture(this.upgradeTexture);

		// The icons share a 256 x 256 atlas laid out on a 64-px grid: the wrench, email and info
		// images in the first row, the share button and three social icons in the second, and the
		// bar image starting at y 128.
		this.iconsTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.configTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/wrench.png", 0, 0);
		this.emailTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/email.png", 64, 0);
		this.webTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/info.png", 128, 0);
		this.shareTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/social.png", 0, 64);
		this.twitterTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/twitter.png", 64, 64);
		this.facebookTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/facebook.png", 128, 64);
		this.googleTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/google.png", 192, 64);
		
		this.iconBarTextureRegion = TextureRegionFactory.createFromAsset(
				this.iconsTexture, this, "gfx/prefs_bar.png", 0, 128);
		// Two-frame speaker sheet: frame 1 is shown when sound is on and frame 0 when it is off
		// (see toggleSound and onLoadScene).
		this.soundTexture = new Texture(128, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		this.soundTextureRegion = TextureRegionFactory
				.createTiledFromAsset(this.soundTexture, this,
						"gfx/speaker_sheet.png", 0, 0, 2, 1);
		mEngine.getTextureManager().loadTextures(this.iconsTexture,this.soundTexture);

		this.shirtsTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.shirtsTextureRegion = TextureRegionFactory.createFromAsset(
				this.shirtsTexture, this, "gfx/appsworld.png", 0, 0);
		mEngine.getTextureManager().loadTexture(this.shirtsTexture);		
		
		this.tvTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		this.tvTextureRegion = TextureRegionFactory.createFromAsset(
				this.tvTexture, this, "gfx/tv_trans.png", 0, 0);		
		mEngine.getTextureManager().loadTexture(this.tvTexture);
		
		this.tvBgTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);		
		// Base64 image data written by the sponsor ResultReceiver in onCreate. It is null until a
		// sponsor reply with a non-empty name has been stored.
		String tvBgImageB64 = prefs.getString("sponsor.cctvimage", null);	
		
		if (tvBgImageB64 != null) {
			// Any Throwable while decoding the stored image falls back to the bundled default
			// picture, so the TV always has a region to draw.
			try {
				this.tvBgTextureRegion = TextureRegionFactory.createFromSource(this.tvBgTexture, new Base64TextureSource(tvBgImageB64), 0, 0);	
			} catch (Throwable t) {
				Debug.e("error retrieving cctv image",t);
				this.tvBgTextureRegion = TextureRegionFactory.createFromAsset(
						this.tvBgTexture, this, "gfx/tv_default.png", 0, 0);	
			}
		} else {		
			this.tvBgTextureRegion = TextureRegionFactory.createFromAsset(
					this.tvBgTexture, this, "gfx/tv_default.png", 0, 0);		
		}
		mEngine.getTextureManager().loadTexture(this.tvBgTexture);	
		
		// The music and all four effects share one try block: an IOException on one file leaves
		// that field and every later one null, and only a log line records it.
		try {

			this.introMusic = MusicFactory.createMusicFromAsset(
					this.mEngine.getMusicManager(), this,
					"mfx/intro/sambatastico.mp3");

			this.meow1 = SoundFactory
					.createSoundFromAsset(this.mEngine.getSoundManager(),
							this, "mfx/cat/meow.mp3");
			this.meow2 = SoundFactory
					.createSoundFromAsset(this.mEngine.getSoundManager(),
							this, "mfx/cat/meow2.mp3");			
			this.squeek1 = SoundFactory
					.createSoundFromAsset(this.mEngine.getSoundManager(),
							this, "mfx/mousesqueeks/squeek1.ogg");
			this.squeek2 = SoundFactory
					.createSoundFromAsset(this.mEngine.getSoundManager(),
							this, "mfx/mousesqueeks/squeek3.ogg");

		} catch (final IOException e) {
			Debug.e("error loading intro music");
		}
	}
	
	/**
	 * Flips the bar's visibility and copies the same value to the three icons on it, keeping the
	 * group in step. The icons stay registered touch areas while hidden, but their handlers check
	 * isVisible first, so hidden icons ignore taps. The null check covers a call made before
	 * onLoadScene has built the sprites.
	 */
	private void toggleShareBar() {
		if (this.shareBarSprite != null) {
			final boolean visible = !this.shareBarSprite.isVisible();			
			this.shareBarSprite.setVisible(visible);
			this.twitterSprite.setVisible(visible);
			this.facebookSprite.setVisible(visible);
			this.googleSprite.setVisible(visible);
		}
	}
	
	/**
	 * Inverts the stored sound flag and commits it; the flag defaults to true, so the first call
	 * turns sound off. Only the music volume changes here, to 0.2 or 0, while effects check the
	 * flag each time they go through play(). Tile 1 of the speaker sheet means on and tile 0 means
	 * off.
	 */
	private void toggleSound() {
		if (this.soundSprite != null) {
			final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			final boolean soundOn = !prefs.getBoolean("com.galrilor.crazycat.sound", true);
			prefs.edit().putBoolean("com.galrilor.crazycat.sound", soundOn).commit();
			if (soundOn) {
				this.soundSprite.setCurrentTileIndex(1);				
				this.introMusic.setVolume(0.2f);				
			} else {
				this.soundSprite.setCurrentTileIndex(0);				
				this.introMusic.setVolume(0f);				
			}
		}
	}

	/**
	 * Defaults to true, so a fresh install starts with sound on.
	 */
	private boolean isSoundEnabled() {
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		return prefs.getBoolean("com.galrilor.crazycat.sound", true);
	}
	
	/**
	 * When sound is off, the entity is muted before playing, so the timeline keeps its timing with
	 * silent audio. When sound is on, the volume is left as it is, which is why callers set 0.2
	 * first.
	 */
	private void play(IAudioEntity e) {
		if (!isSoundEnabled()) {
			e.setVolume(0f);
		}
		e.play();
	}

	/**
	 * Same toggle pattern as toggleShareBar, for the wrench bar and its email, info and sound
	 * icons.
	 */
	private void toggleConfigBar() {
		if (this.configBarSprite != null) {
			final boolean visible = !this.configBarSprite.isVisible();
			this.configBarSprite.setVisible(visible);
			this.emailSprite.setVisible(visible);
			this.webSprite.setVisible(visible);
			this.soundSprite.setVisible(visible);
		}
	}

	@Override
	public Scene onLoadScene() {
		// Six empty layers, one for each LAYER_ constant.
		final Scene scene = new Scene(6);

		// Centers the background region on the camera: x = -(regionWidth/2 - cameraWidth/2). It
		// rotates about its own center, one full turn every 180 s, repeated 1000 times.
		this.backgroundSprite = new Sprite(
				-(this.backgroundTextureRegion.getWidth() / 2 - cameraWidth / 2),
				-(this.backgroundTextureRegion.getHeight() / 2 - cameraHeight / 2),
				this.backgroundTextureRegion);
		this.backgroundSprite.setRotationCenter(this.backgroundSprite
				.getWidthScaled() / 2,
				this.backgroundSprite.getHeightScaled() / 2);
		final SequenceEntityModifier backgroundModifier = new SequenceEntityModifier(
				new LoopEntityModifier(1000,
						new RotationModifier(180, 0, 360)));
		backgroundModifier.setRemoveWhenFinished(true);
		this.backgroundSprite.registerEntityModifier(backgroundModifier);
		scene.getChild(LAYER_BACKGROUND).attachChild(this.backgroundSprite);

		// The logo is a LogoSprite, whose touch handler starts the game directly. It starts hidden
		// and is faded in by the timer.
		this.logoBgSprite = new LogoSprite(
				cameraWidth / 2 - this.logoBgTextureRegion.getWidth() / 2,
				cameraHeight / 2 - this.logoBgTextureRegion.getHeight() / 2,
				this.logoBgTextureRegion);		

		// The tail sprite carries the eyes as a child (attached further down), so the eye offsets
		// are relative to the tail, and the two move and fade together when the tail's
		// fade-and-zoom runs.
		this.catTailSprite = new AnimatedSprite(cameraWidth / 2,
				cameraHeight / 2 - this.catEyesTextureRegion.getHeight()/2 / 4,
				this.catTailTextureRegion);
		
		// The offsets are minus half a tile width (the sheet has 3 columns) and minus a quarter of
		// a tile height (2 rows), which places the eyes against the tail sprite's origin.
		this.catEyesSprite = new AnimatedSprite(- this.catEyesTextureRegion.getWidth()/3 / 2, - this.catEyesTextureRegion.getHeight()/2 / 4,
				this.catEyesTextureRegion);

		// The scratch and meow sheets are centered by tile rather than by whole region: width / 3
		// is one column, and height / 3 or height / 2 is one row of the 3 x 3 or 3 x 2 sheet.
		this.catScratchSprite = new AnimatedSprite(cameraWidth / 2
				- this.catScratchTextureRegion.getWidth() / 3 / 2, cameraHeight
				/ 2 - this.catScratchTextureRegion.getHeight() / 3 / 2,
				this.catScratchTextureRegion);
		this.catMeowSprite = new AnimatedSprite(cameraWidth / 2
				- this.catMeowTextureRegion.getWidth() / 3 / 2, cameraHeight
				/ 2 - this.catMeowTextureRegion.getHeight() / 2 / 2,
				this.catMeowTextureRegion);	
		
		
		// The critter row sits 50 px above the bottom. Each of the four buttons takes its y from
		// half the mouse region height, so they line up.
		this.mouseSprite = new AnimatedSprite(
				cameraWidth / 2 - this.mouseTextureRegion.getWidth() / 2
						- this.butterflyTextureRegion.getWidth() / 4 - 15,
				cameraHeight - this.mouseTextureRegion.getHeight() / 2 - 50,
				this.mouseTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The mouse is always free: the intent carries the critter type and the map from
				// createOwnedCrittersMap, with no purchase check.
				return animateSpriteClick(pSceneTouchEvent, mouseSprite,
						new Runnable() {
							public void run() {
								Intent startGameIntent = new Intent(
										IntroGameActivity.this,
										MouseGameActivity.class);
								startGameIntent
										.putExtra(
												MouseGameActivity.EXTRA_CRITTER_TYPE,
												CritterType.MOUSE
														.toString());
								HashMap<CritterType, Boolean> ownedCrittersMap = createOwnedCrittersMap();
								startGameIntent
										.putExtra(
												MouseGameActivity.EXTRA_OWNED_CRITTERS,
												ownedCrittersMap);
								startActivity(startGameIntent);
							}
						});
			}
		};
		// All selectable sprites start fully transparent and are faded in by the timer at the 5 s
		// cue. They are registered as touch areas at scene build, before that.
		this.mouseSprite.setAlpha(0);
		// Alpha blending lets setAlpha and the fade modifiers take effect; the same pair is set on
		// every sprite and text that fades.
		this.mouseSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.mousePeekSprite = new Sprite(
				cameraWidth / 2 - this.mousePeekTextureRegion.getWidth() / 2,
				cameraHeight / 2 - this.mousePeekTextureRegion.getHeight() / 2,
				this.mousePeekTextureRegion);
		this.butterflySprite = new AnimatedSprite(cameraWidth / 2
				- this.butterflyTextureRegion.getWidth() / 4 - 5, cameraHeight
				- this.mouseTextureRegion.getHeight() / 2 - 50,
				this.butterflyTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, butterflySprite,
						new Runnable() {
							public void run() {
								// With billing on, an unowned butterfly opens the purchase flow
								// instead of the game, and isPurchased also counts a commercial
								// watched within the hour. With billing off, the intent carries
								// only the critter type and no owned map.
								if (configProvider
										.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
									if (!isPurchased(BILLING_ITEM_CRAZYCAT_CRITTER_BUTTERFLY)) {
										requestPurchase(BILLING_ITEM_CRAZYCAT_CRITTER_BUTTERFLY);										
									} else {
										Intent startGameIntent = new Intent(
												IntroGameActivity.this,
												MouseGameActivity.class);
										startGameIntent
												.putExtra(
														MouseGameActivity.EXTRA_CRITTER_TYPE,
														CritterType.BUTTERFLY
																.toString());
										HashMap<CritterType, Boolean> ownedCrittersMap = createOwnedCrittersMap();
										startGameIntent
												.putExtra(
														MouseGameActivity.EXTRA_OWNED_CRITTERS,
														ownedCrittersMap);
										startActivity(startGameIntent);
									}
								} else {
									Intent startGameIntent = new Intent(
											IntroGameActivity.this,
											MouseGameActivity.class);
									startGameIntent
											.putExtra(
													MouseGameActivity.EXTRA_CRITTER_TYPE,
													CritterType.BUTTERFLY
															.toString());
									startActivity(startGameIntent);
								}
							}
						});
			}
		};
		this.butterflySprite.setAlpha(0);
		this.butterflySprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.lizardSprite = new AnimatedSprite(cameraWidth / 2 + 20,
				cameraHeight - this.mouseTextureRegion.getHeight() / 2 - 50,
				this.lizardTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, lizardSprite,
						new Runnable() {
							public void run() {
								// Same gate as the butterfly, keyed on the lizard SKU.
								if (configProvider
										.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
									if (!isPurchased(BILLING_ITEM_CRAZYCAT_CRITTER_LIZARD)) {
										requestPurchase(BILLING_ITEM_CRAZYCAT_CRITTER_LIZARD);
									} else {
										Intent startGameIntent = new Intent(
												IntroGameActivity.this,
												MouseGameActivity.class);
										startGameIntent
												.putExtra(
														MouseGameActivity.EXTRA_CRITTER_TYPE,
														CritterType.LIZARD
																.toString());
										HashMap<CritterType, Boolean> ownedCrittersMap = createOwnedCrittersMap();
										startGameIntent
												.putExtra(
														MouseGameActivity.EXTRA_OWNED_CRITTERS,
														ownedCrittersMap);
										startActivity(startGameIntent);
									}
								} else {
									Intent startGameIntent = new Intent(
											IntroGameActivity.this,
											MouseGameActivity.class);
									startGameIntent.putExtra(
											MouseGameActivity.EXTRA_CRITTER_TYPE,
											CritterType.LIZARD.toString());
									startActivity(startGameIntent);
								}
							}
						});
			}
		};
		this.lizardSprite.setAlpha(0);
		this.lizardSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);		
		// Both prompts start above the top edge, two font-texture heights up. pressToBeginModifier
		// moves pressCatToStartText into view each time it runs.
		this.pressCatToStartText = new Text(
				cameraWidth/2,
				-2 * this.medFontTexture.getHeight(), this.medFont, getResources().getString(R.string.choose_critter),
				HorizontalAlign.CENTER);
		this.pressCatToStartText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		this.pressToStartGame = new Text(cameraWidth/2, -2 * this.medFontTexture.getHeight(), this.medFont, "Start Game!",
				HorizontalAlign.CENTER);
		this.pressToStartGame.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Sits half the large font size above the logo's top. The x is recentered two lines down,
		// once the text's width is known.
		this.crazyText = new Text(
				cameraWidth/2, this.logoBgSprite.getY() - FONT_SIZE_LARGE / 2, this.lgFont, getResources().getString(R.string.crazy),
				HorizontalAlign.CENTER);
		this.crazyText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		crazyText.setPosition(cameraWidth/2 - crazyText.getWidth()/2, crazyText.getY());
		this.crazyText.setAlpha(0);
		this.remoteSprite = new AnimatedSprite(cameraWidth / 2
				+ this.lizardTextureRegion.getWidth() / 2 + 30, cameraHeight
				- this.mouseTextureRegion.getHeight() / 2 - 50,
				this.remoteTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, remoteSprite,
						new Runnable() {
							public void run() {
								// The remote opens the controller dialog whether or not billing is
								// on; with billing on, an unowned controller goes to the purchase
								// flow instead.
								if (configProvider
										.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)){ 
									if (!isPurchased(BILLING_ITEM_CRAZYCAT_CONTROLLER)) {										
										requestPurchase(BILLING_ITEM_CRAZYCAT_CONTROLLER);
									} else {
										showDialog(DIALOG_CONTROLLER_WIZARD);
									}
								} else {
									showDialog(DIALOG_CONTROLLER_WIZARD);
								}								
							}
						});
			}
		};
		this.remoteSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.remoteSprite.setAlpha(0);

		// Locks are hidden children scaled to 0.35, placed at a different offset for each critter.
		// markCritterPurchased shows or hides them.
		lockSpriteMouse = new Sprite(0, 10, lockTextureRegion);
		lockSpriteMouse.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		lockSpriteMouse.setScale(0.35f);
		lockSpriteMouse.setVisible(false);

		lockSpriteButterfly = new Sprite(5, 70, lockTextureRegion);
		lockSpriteButterfly.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		lockSpriteButterfly.setScale(0.35f);
		lockSpriteButterfly.setVisible(false);

		lockSpriteLizard = new Sprite(4, 70, lockTextureRegion);
		lockSpriteLizard.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		lockSpriteLizard.setScale(0.35f);
		lockSpriteLizard.setVisible(false);

		lockSpriteController = new Sprite(-14, 70, lockTextureRegion);
		lockSpriteController.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		lockSpriteController.setScale(0.35f);
		lockSpriteController.setVisible(false);

		// The wrench sits 10 px in from the bottom-right corner, and each icon above it steps up
		// by one icon height plus 10 px. With a 64-px icon and a 480-px camera, y is 406 for the
		// wrench, then 332, 258 and 184 for email, info and sound.
		this.configSprite = new Sprite(
				cameraWidth - this.configTextureRegion.getWidth() - 10,
				cameraHeight - this.configTextureRegion.getHeight() - 10,
				this.configTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, configSprite,
						new Runnable() {
							public void run() {
								toggleConfigBar();
							}
						});
			}
		};

		// The bar's rotation center is its left middle, so turning it by -90 degrees swings it up
		// from near the wrench to run behind the icon column.
		this.configBarSprite = new Sprite(
				cameraWidth - 5 - this.configTextureRegion.getWidth()/2,
				cameraHeight - (0.5f * this.configTextureRegion.getHeight() + 15),
				this.iconBarTextureRegion);

		this.configBarSprite.setRotationCenter(0, this.configBarSprite.getHeight()/2);
		this.configBarSprite.setRotation(-90);
		
		this.emailSprite = new Sprite(
				cameraWidth - this.configTextureRegion.getWidth() - 10,
				cameraHeight - 2 * (this.configTextureRegion.getHeight() + 10),
				this.emailTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The isVisible check comes first, so while the bar is closed the handler returns
				// false and no pulse or action runs.
				return emailSprite.isVisible() && animateSpriteClick(pSceneTouchEvent, emailSprite,
						new Runnable() {
							public void run() {
								Intent lMailIntent = new Intent(
										android.content.Intent.ACTION_SENDTO, Uri
												.parse("mailto:feedback@mail.example?subject=CrazyCat Comment"));

								// Starts the mail intent only when some activity can handle it;
								// otherwise a toast is shown, since startActivity throws
								// ActivityNotFoundException when no activity can handle the
								// intent.
								final PackageManager packageManager = getPackageManager();
								final List<ResolveInfo> list = packageManager
										.queryIntentActivities(lMailIntent, 0);

								if (list.size() > 0) {
									startActivity(lMailIntent);
								} else {

									toast("No Mail Activity Available!");
								}
							}
						});
			}
		};
		
		this.webSprite = new Sprite(
				cameraWidth - this.configTextureRegion.getWidth() - 10,
				cameraHeight - 3 * (this.configTextureRegion.getHeight() + 10),
				this.webTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return webSprite.isVisible() && animateSpriteClick(pSceneTouchEvent, webSprite,
						new Runnable() {
							public void run() {
						        final Uri uri = Uri.parse("http://www.game.example/");
						        startActivity(new Intent(Intent.ACTION_VIEW, uri));								
							}
						});
			}
		};			
		this.soundSprite = new AnimatedSprite(
				cameraWidth - this.configTextureRegion.getWidth() - 10,
				cameraHeight - 4 * (this.configTextureRegion.getHeight() + 10),
				this.soundTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return soundSprite.isVisible() && animateSpriteClick(pSceneTouchEvent, soundSprite,
						new Runnable() {
							public void run() {
						        toggleSound();
							}
						});
			}
		};			
		// At scene build the speaker frame matches the stored flag; later changes go through
		// toggleSound.
		if (isSoundEnabled()) {
			this.soundSprite.setCurrentTileIndex(1);
		} else {
			this.soundSprite.setCurrentTileIndex(0);						
		}		
		// All four config items are touch areas from the start, but the bar and its three icons
		// stay hidden until the wrench is tapped.
		scene.registerTouchArea(configSprite);
		scene.registerTouchArea(emailSprite);
		scene.registerTouchArea(webSprite);		
		scene.registerTouchArea(soundSprite);		
		
		configBarSprite.setVisible(false);
		emailSprite.setVisible(false);
		webSprite.setVisible(false);
		soundSprite.setVisible(false);

		scene.getChild(LAYER_LOGO).attachChild(configBarSprite);
		scene.getChild(LAYER_LOGO).attachChild(configSprite);
		scene.getChild(LAYER_LOGO).attachChild(emailSprite);
		scene.getChild(LAYER_LOGO).attachChild(webSprite);
		scene.getChild(LAYER_LOGO).attachChild(soundSprite);		
		
		// Mirror image of the config column at the left edge: the share button sits bottom-left,
		// with the three social icons stepping upward and a rotated bar behind them.
		this.shareSprite = new Sprite(
				10,
				cameraHeight - this.shareTextureRegion.getHeight() - 10,
				this.shareTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, shareSprite,
						new Runnable() {
							public void run() {
								toggleShareBar();
							}
						});
			}
		};

		// The x is half an icon width plus 15 px, which, together with the -90 degree turn about
		// its left middle, puts the bar behind the share column.
		this.shareBarSprite = new Sprite(
				this.configTextureRegion.getWidth()/2 + 15,
				cameraHeight - (0.5f * this.configTextureRegion.getHeight() + 15),
				this.iconBarTextureRegion);

		this.shareBarSprite.setRotationCenter(0, this.shareBarSprite.getHeight()/2);
		this.shareBarSprite.setRotation(-90);
		
		this.twitterSprite = new Sprite(
				10,
				cameraHeight - 2 * (this.shareTextureRegion.getHeight() + 10),
				this.twitterTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return twitterSprite.isVisible() && animateSpriteClick(pSceneTouchEvent, twitterSprite,
						new Runnable() {
							public void run() {
						        final Uri uri = Uri.parse("http://www.twitter.com/examplestudio");
						        startActivity(new Intent(Intent.ACTION_VIEW, uri));	
							}
						});
			}
		};
		
		this.facebookSprite = new Sprite(
				10,
				cameraHeight - 3 * (this.shareTextureRegion.getHeight() + 10),
				this.facebookTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return facebookSprite.isVisible() && animateSpriteClick(pSceneTouchEvent, facebookSprite,
						new Runnable() {
							public void run() {
						        final Uri uri = Uri.parse("http://www.facebook.com/pages/ExampleStudio/000000000000000");
						        startActivity(new Intent(Intent.ACTION_VIEW, uri));								
							}
						});
			}
		};
		
		
		this.googleSprite = new Sprite(
				10,
				cameraHeight - 4 * (this.shareTextureRegion.getHeight() + 10),
				this.googleTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return googleSprite.isVisible() && animateSpriteClick(pSceneTouchEvent, googleSprite,
						new Runnable() {
							public void run() {
						        final Uri uri = Uri.parse("https://plus.google.com/000000000000000000000");
						        startActivity(new Intent(Intent.ACTION_VIEW, uri));								
							}
						});
			}
		};
		
		scene.registerTouchArea(shareSprite);
		scene.registerTouchArea(twitterSprite);
		scene.registerTouchArea(facebookSprite);		
		scene.registerTouchArea(googleSprite);		
		
		shareBarSprite.setVisible(false);
		twitterSprite.setVisible(false);
		facebookSprite.setVisible(false);
		googleSprite.setVisible(false);

		scene.getChild(LAYER_LOGO).attachChild(shareBarSprite);
		scene.getChild(LAYER_LOGO).attachChild(shareSprite);
		scene.getChild(LAYER_LOGO).attachChild(twitterSprite);
		scene.getChild(LAYER_LOGO).attachChild(facebookSprite);
		scene.getChild(LAYER_LOGO).attachChild(googleSprite);		
		
		// Centers the shopping sprite in the margin to the right of the logo. That margin is
		// cameraWidth/2 - logoWidth/2 wide, so its center is cameraWidth minus half of it. For
		// example, a camera 800 wide and a logo 400 wide give a 200-px margin centered at 700.
		this.shirtsSprite = new Sprite(
				cameraWidth - ((cameraWidth / 2 - this.logoBgSprite.getWidth() / 2) / 2)
						- this.shirtsTextureRegion.getWidth() / 2,
				cameraHeight / 2 - this.shirtsTextureRegion.getHeight() / 2,
				this.shirtsTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, shirtsSprite,
						new Runnable() {
							public void run() {
								// SHOPPING_ACTION selects the target: "flurry" opens the app
								// catalog and logs any failure, "web" opens SHOPPING_URL, and any
								// other value does nothing.
								if (configProvider.getString(ConfigOptions.SHOPPING_ACTION)
										.equals("flurry")) {

									try {
										final AppCircle appCircle = FlurryAgent
												.getAppCircle();
										appCircle.openCatalog(IntroGameActivity.this);
									} catch (Throwable t) {
										Log.e("CrazyCat","Error recommending apps",t);
									}

								} else if (configProvider.getString(ConfigOptions.SHOPPING_ACTION)
										.equals("web")) {
									final Uri uri = Uri.parse(configProvider.getString(ConfigOptions.SHOPPING_URL));
									final Intent browserIntent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(browserIntent);
								}
							}
						});
			}
		};
		this.shirtsSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.shirtsSprite.setAlpha(0);

		// The label text comes from configuration and is placed 20 px up and to the left of the
		// sprite. It fades in together with the sprite.
		String str = configProvider.getString(ConfigOptions.SHOPPING_STR);
		this.shirtsText = new Text(this.shirtsSprite.getX() - 20,
				this.shirtsSprite.getY() - 20, this.medFont,str,
				HorizontalAlign.CENTER);
		this.shirtsText.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.shirtsText.setAlpha(0);
		
		// The transparent TV frame is drawn over the sponsor picture as a child of tvBgSprite. Its
		// handler returns false, so it never claims a touch.
		this.tvSprite = new Sprite(
				0, 0,
				this.tvTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// do nothing
				return false;
			}
		};
		this.tvSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.tvSprite.setAlpha(0);
		

		// Centered in the margin to the left of the logo: half the logo's x is that margin's
		// midpoint, minus half the frame width.
		this.tvBgSprite = new Sprite(
				this.logoBgSprite.getX() / 2 - this.tvTextureRegion.getWidth() / 2,
				cameraHeight / 2 - this.tvTextureRegion.getHeight() / 2,				
				this.tvBgTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return animateSpriteClick(pSceneTouchEvent, tvBgSprite,
						new Runnable() {
							public void run() {
								// Opens the sponsor video URL stored by the sponsor reply, or a
								// built-in default when none has been stored.
								final String url = getPreferences(Activity.MODE_PRIVATE).getString("sponsor.cctvurl", "http://www.youtube.com/watch?v=example0000");
								final Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);								
							}
						});
			}
		};
		this.tvBgSprite.setBlendFunction(GL10.GL_SRC_ALPHA,
				GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.tvBgSprite.setAlpha(0);
		
		
		
		/*
		 * Attach locks to critter sprites.  NOTE: if you change any of these, be sure to also change createOwnedCrittersMap!!
		 */
		butterflySprite.attachChild(lockSpriteButterfly);
		lizardSprite.attachChild(lockSpriteLizard);
		remoteSprite.attachChild(lockSpriteController);

		// Everything the timeline reveals starts hidden, and the timer turns each item on at its
		// cue.
		this.logoBgSprite.setVisible(false);
		this.catEyesSprite.setVisible(false);
		this.catTailSprite.setVisible(false);
		this.catMeowSprite.setVisible(false);
		this.catScratchSprite.setVisible(false);
		this.mousePeekSprite.setVisible(false);
		this.pressCatToStartText.setVisible(false);
				
		scene.getChild(LAYER_LOGO).attachChild(this.logoBgSprite);
		scene.getChild(LAYER_LOGO).attachChild(this.crazyText);
		scene.getChild(LAYER_TEXT).attachChild(this.shirtsText);
		scene.getChild(LAYER_CAT).attachChild(this.catTailSprite);
		// Attaching the eyes to the tail makes them inherit the tail's position, scale and alpha.
		this.catTailSprite.attachChild(this.catEyesSprite);
		scene.getChild(LAYER_CAT).attachChild(this.catMeowSprite);
		scene.getChild(LAYER_CAT).attachChild(this.catScratchSprite);
		scene.getChild(LAYER_CAT).attachChild(this.mousePeekSprite);
		scene.getChild(LAYER_MESSAGES).attachChild(this.pressCatToStartText);
		scene.getChild(LAYER_UPGRADES).attachChild(this.mouseSprite);
		scene.getChild(LAYER_UPGRADES).attachChild(this.butterflySprite);
		scene.getChild(LAYER_UPGRADES).attachChild(this.lizardSprite);
		scene.getChild(LAYER_UPGRADES).attachChild(this.remoteSprite);	
		scene.getChild(LAYER_LOGO).attachChild(this.shirtsSprite);	
		scene.getChild(LAYER_LOGO).attachChild(this.tvBgSprite);
		this.tvBgSprite.attachChild(this.tvSprite);

		// Touch areas for the critters, shopping, TV and logo. Several of these are still
		// invisible or transparent at this point, until the timer fades them in.
		scene.registerTouchArea(this.mouseSprite);
		scene.registerTouchArea(this.butterflySprite);
		scene.registerTouchArea(this.lizardSprite);
		scene.registerTouchArea(this.remoteSprite);
		scene.registerTouchArea(this.shirtsSprite);
		scene.registerTouchArea(this.tvSprite);
		scene.registerTouchArea(this.tvBgSprite);				
		scene.registerTouchArea(this.logoBgSprite);

		// isBeta is false, so this check is skipped. When it is on, the current time is compared
		// to a fixed epoch-millisecond cutoff, and the expiry dialog ends the activity.
		if (isBeta) {
			if (System.currentTimeMillis() > 1312171200000L) {
				showDialog(BETA_EXPIRED);
			}
		}

		// Fires every 0.5 s and repeats. Each run executes at most one branch of the else-if
		// chain: the first one whose time has passed and whose flag is still false. Cues due at
		// the same time therefore come out on successive ticks, half a second apart.
		this.mEngine.registerUpdateHandler(new TimerHandler(0.5f, true,
				new ITimerCallback() {

					// One-shot flags for the timeline. songEnded and the scratch, meow, mouse,
					// eyes and press flags are reset when the song restarts. The logo, background,
					// title, upgrades and billing flags are not, so those steps happen once per
					// scene.
					boolean songEnded = false;

					boolean shownLogo = false;
					boolean shownBg = false;
					boolean shownCrazyText = false;
					boolean shownUpgrades = false;
					boolean checkedBillingStatus = false;
					
					boolean shownShirts = false;
					
					boolean shownScratch1 = false;
					boolean shownScratch2 = false;

					boolean shownMeow1 = false;
					boolean shownMeow2 = false;
					boolean shownMeow3 = false;										
					boolean shownMeow4 = false;										
					boolean shownMouseLeft = false;
					boolean shownEyesLeft = false;
					boolean shownMouseRight = false;
					boolean shownEyesRight = false;
					boolean shownPress1 = false;
					boolean shownPress2 = false;
					boolean shownPress3 = false;					
					
					// Templates: each use registers a clone with setRemoveWhenFinished, so the
					// template's own progress is never consumed and it can be reused on every loop
					// of the song.
					SequenceEntityModifier fadeAndZoomModifier = new SequenceEntityModifier(
							new ParallelEntityModifier(new FadeInModifier(0.5f),
							new ScaleModifier(0.5f, 0.25f, 1)));
					
					// Fade and zoom from quarter size, then a small wobble: six rotations lasting
					// 2 s in total, swinging between -1 and 1.5 degrees and ending at 0, repeated
					// 1000 times.
					SequenceEntityModifier crazyFadeAndZoomModifier = new SequenceEntityModifier(
							new ParallelEntityModifier(new FadeInModifier(0.5f),
							new ScaleModifier(0.5f, 0.25f, 1)),new LoopEntityModifier(1000,
									new SequenceEntityModifier(
											new RotationModifier(0.25f,0,0.5f),
											new RotationModifier(0.25f,0.5f,-1),
											new RotationModifier(0.5f,-1,1),
											new RotationModifier(0.25f,1,-0.75f),
											new RotationModifier(0.5f,-0.75f,1.5f),
											new RotationModifier(0.25f,1.5f,0)																												
											)));
					
					// Four identical copies, one for each critter and one for the remote; each
					// gets its own clone at the upgrades cue.
					SequenceEntityModifier upgradeModifier = new SequenceEntityModifier(										
							new ParallelEntityModifier(new FadeInModifier(0.5f)),
							new LoopEntityModifier(1000,
									new SequenceEntityModifier(
											new RotationModifier(0.25f,0,0.5f),
											new RotationModifier(0.25f,0.5f,-1),
											new RotationModifier(0.5f,-1,1),
											new RotationModifier(0.25f,1,-0.75f),
											new RotationModifier(0.5f,-0.75f,1.5f),
											new RotationModifier(0.25f,1.5f,0)																												
											)));
					
					SequenceEntityModifier upgradeModifier2 = new SequenceEntityModifier(										
							new ParallelEntityModifier(new FadeInModifier(0.5f)),
							new LoopEntityModifier(1000,
									new SequenceEntityModifier(
											new RotationModifier(0.25f,0,0.5f),
											new RotationModifier(0.25f,0.5f,-1),
											new RotationModifier(0.5f,-1,1),
											new RotationModifier(0.25f,1,-0.75f),
											new RotationModifier(0.5f,-0.75f,1.5f),
											new RotationModifier(0.25f,1.5f,0)																												
											)));
					SequenceEntityModifier upgradeModifier3 = new SequenceEntityModifier(										
							new ParallelEntityModifier(new FadeInModifier(0.5f)),
							new LoopEntityModifier(1000,
									new SequenceEntityModifier(
											new RotationModifier(0.25f,0,0.5f),
											new RotationModifier(0.25f,0.5f,-1),
											new RotationModifier(0.5f,-1,1),
											new RotationModifier(0.25f,1,-0.75f),
											new RotationModifier(0.5f,-0.75f,1.5f),
											new RotationModifier(0.25f,1.5f,0)																												
											)));	
					SequenceEntityModifier upgradeModifier4 = new SequenceEntityModifier(										
							new ParallelEntityModifier(new FadeInModifier(0.5f)),
							new LoopEntityModifier(1000,
									new SequenceEntityModifier(
											new RotationModifier(0.25f,0,0.5f),
											new RotationModifier(0.25f,0.5f,-1),
											new RotationModifier(0.5f,-1,1),
											new RotationModifier(0.25f,1,-0.75f),
											new RotationModifier(0.5f,-0.75f,1.5f),
											new RotationModifier(0.25f,1.5f,0)																												
											)));	
					
					SequenceEntityModifier shirtsModifier = new SequenceEntityModifier(										
							new ParallelEntityModifier(new FadeInModifier(0.5f)));
					
					SequenceEntityModifier tvModifier = new SequenceEntityModifier(										
							new ParallelEntityModifier(new FadeInModifier(0.5f)));
					
					
					
					// Timing only: after a 0.5 s delay the listener hides the meow sprite again,
					// so each meow shows for half a second.
					SequenceEntityModifier meowModifier = new SequenceEntityModifier(
							new IEntityModifierListener() {

								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									IntroGameActivity.this.catMeowSprite.setVisible(false);
								}
							}, new DelayModifier(0.5f));
					// After a 2 s delay the eyes return to the blink loop: frame 0 for 5 s, then
					// frames 1, 2, 1 and 0, for nine loops. The left and right versions are
					// identical.
					SequenceEntityModifier eyesLeftModifier = new SequenceEntityModifier(
							new IEntityModifierListener() {
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {

									IntroGameActivity.this.catEyesSprite.animate(new long[] {5000, 25, 150,
														25, 10 }, new int[] {0,1,2,1,0,},9);
								}
							}, new DelayModifier(2f));
					SequenceEntityModifier eyesRightModifier = new SequenceEntityModifier(
							new IEntityModifierListener() {
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {

									IntroGameActivity.this.catEyesSprite.animate(new long[] {5000, 25, 150,
														25, 10 }, new int[] {0,1,2,1,0,},9);
								}
							}, new DelayModifier(2f));
					
					// First jumps the peeking mouse off-screen to (-512, -512) and turns it 75
					// degrees. It then slides x from -2h to -h/2, so part of it shows at the left
					// edge, holds for 3 s, and slides back out. Y stays at cameraHeight/2 minus
					// its width.
					SequenceEntityModifier mouseLeftModifier = new SequenceEntityModifier(
							new MoveModifier(0.1f, -512, -512, 0, 0),
							new RotationModifier(0.1f, 0, 75),
							new MoveModifier(
									1f,
									-2 * IntroGameActivity.this.mousePeekSprite.getHeightScaled(),
									-IntroGameActivity.this.mousePeekSprite.getHeightScaled() / 2,
									cameraHeight / 2 - IntroGameActivity.this.mousePeekSprite.getWidthScaled(),
									cameraHeight / 2 - IntroGameActivity.this.mousePeekSprite.getWidthScaled()),
							new DelayModifier(3f),
							new MoveModifier(
									1f,
									-IntroGameActivity.this.mousePeekSprite.getHeightScaled() / 2,
									-2 * IntroGameActivity.this.mousePeekSprite.getHeightScaled(),
									cameraHeight / 2 - IntroGameActivity.this.mousePeekSprite.getWidthScaled(),
									cameraHeight / 2 - IntroGameActivity.this.mousePeekSprite.getWidthScaled()));
					
					// Same pattern from the top: the mouse is turned 195 degrees, its x is fixed
					// at two thirds of the width, and its y slides from -2h to -h/2 and back after
					// 3 s.
					SequenceEntityModifier mouseRightModifier = new SequenceEntityModifier(
							new MoveModifier(0.1f, -512, -512, 0, 0),
							new RotationModifier(0.1f, 0, 180 + 15),
							new MoveModifier(
									1f,
									2 * (cameraWidth / 3),
									2 * (cameraWidth / 3),
										-2 * IntroGameActivity.this.mousePeekSprite.getHeightScaled(),
										-IntroGameActivity.this.mousePeekSprite
												.getHeightScaled() / 2),
										new DelayModifier(3f),
										new MoveModifier(
												1f,
												2 * (cameraWidth / 3),
												2 * (cameraWidth / 3),
												-IntroGameActivity.this.mousePeekSprite
												.getHeightScaled() / 2,
												-2 * IntroGameActivity.this.mousePeekSprite
												.getHeightScaled()));	
					
					
					// The prompt's routine: hide, jump to bottom center, then spin in from -35
					// degrees with an exponential ease while fading in and growing from half size.
					// It then grows to 1.5x, spins to 45 degrees while fading out and blowing up
					// to 8x, and finally snaps back to scale 1 and parks far above the top.
					SequenceEntityModifier pressToBeginModifier = new SequenceEntityModifier(
							new FadeOutModifier(0.1f),							
							new MoveModifier(0.1f, 0, cameraWidth/2 - IntroGameActivity.this.pressCatToStartText.getWidthScaled()/2, 0, cameraHeight-50 - IntroGameActivity.this.pressCatToStartText.getHeightScaled()),
							new ParallelEntityModifier(new RotationModifier(2f,-35,2, EaseExponentialOut.getInstance()), new FadeInModifier(0.5f), new ScaleModifier(2f, 0.5f, 1)),
							new ParallelEntityModifier(new ScaleModifier(1.5f, 1, 1.5f), new RotationModifier(1.5f, 2, 8)),
							new ParallelEntityModifier(new RotationModifier(1f, 8, 45), new FadeOutModifier(0.5f), new ScaleModifier(1, 1.5f, 8)),
							new ParallelEntityModifier(new ScaleModifier(0.1f,1, 1), new MoveYModifier(0.1f, -2 * IntroGameActivity.this.pressCatToStartText.getWidthScaled(), -2 * IntroGameActivity.this.pressCatToStartText.getWidthScaled())));
					
							
					public void onTimePassed(final TimerHandler pTimerHandler) {
						// getCurrentPosition returns whole milliseconds as an int, and dividing by
						// the int 1000 drops the fraction, so secs is a whole number of seconds. A
						// cue such as secs > 52.5 is first met at 53, and secs > 3.5 at 4; at
						// 4,999 ms, secs is 4.
						final float secs = IntroGameActivity.this.introMusic
								.getMediaPlayer().getCurrentPosition() / 1000;

						// First met at 3 s: the logo background fades and zooms in.
						if (secs > 2 && !shownBg) {
							IntroGameActivity.this.logoBgSprite.setVisible(true);
							final IEntityModifier modifier = fadeAndZoomModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.logoBgSprite
									.registerEntityModifier(modifier);
							shownBg = true;
						} else if (secs > 3.5f && !shownCrazyText) {
							// The title and the cat both wait for secs > 3.5, which means 4 s.
							// Because of the else-if, the cat comes one tick after the title.
							IntroGameActivity.this.crazyText.setVisible(true);
							final IEntityModifier modifier = crazyFadeAndZoomModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.crazyText
									.registerEntityModifier(modifier);
							shownCrazyText = true;
						} else if (secs > 3.5f && !shownLogo) {							
							// The cat and its eyes appear together. The tail's fade-and-zoom
							// carries the attached eyes along, and the eyes start their blink loop
							// right away.
							IntroGameActivity.this.catTailSprite.setVisible(true);

							IntroGameActivity.this.catEyesSprite.setVisible(true);

							IntroGameActivity.this.catEyesSprite.animate(new long[] {5000, 25, 150,
									25, 25 }, new int[] {0,1,2,1,0,},9);
							
							final IEntityModifier modifier = fadeAndZoomModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catTailSprite
									.registerEntityModifier(modifier);
							shownLogo = true;
						} else if (secs > 4 && !shownUpgrades) {							
							// First met at 5 s. All selectable items fade in together in this
							// single tick, each with its own clone. The critters also start blink
							// loops with first-frame pauses of 7 s, 9 s and 4 s.
							IntroGameActivity.this.mouseSprite
									.animate(new long[] { 7000, 25, 150, 25, 25 },
											new int[] { 0, 1, 2, 1, 0 }, 70);
							final IEntityModifier modifier = upgradeModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.mouseSprite.registerEntityModifier(modifier);

							shownUpgrades = true;
							IntroGameActivity.this.butterflySprite
							.animate(new long[] { 9000, 25, 150, 25, 25 },
									new int[] { 0, 1, 2, 1, 0 }, 70);
							final IEntityModifier modifier2 = upgradeModifier2.clone();
							modifier2.setRemoveWhenFinished(true);
							IntroGameActivity.this.butterflySprite.registerEntityModifier(modifier2);
							

							
							IntroGameActivity.this.lizardSprite
							.animate(new long[] { 4000, 25, 150, 25, 25 },
									new int[] { 0, 1, 2, 1, 0 }, 70);
							final IEntityModifier modifier3 = upgradeModifier3.clone();
							modifier3.setRemoveWhenFinished(true);
							IntroGameActivity.this.lizardSprite.registerEntityModifier(modifier3);							
							
							
							final IEntityModifier modifier4 = upgradeModifier4.clone();
							modifier4.setRemoveWhenFinished(true);
							IntroGameActivity.this.remoteSprite.registerEntityModifier(modifier4);

							final IEntityModifier modifier5 = shirtsModifier.clone();
							modifier5.setRemoveWhenFinished(true);
							IntroGameActivity.this.shirtsSprite.registerEntityModifier(modifier5);

							// shirtsText gets the fade-and-zoom, while the shirts sprite, the TV
							// frame and the TV picture only fade.
							final IEntityModifier modifier6 = fadeAndZoomModifier
									.clone();
							modifier6.setRemoveWhenFinished(true);
							IntroGameActivity.this.shirtsText.registerEntityModifier(modifier6);
							
							final IEntityModifier modifier7 = shirtsModifier.clone();
							modifier7.setRemoveWhenFinished(true);
							IntroGameActivity.this.tvSprite.registerEntityModifier(modifier7);
							
							final IEntityModifier modifier8 = tvModifier.clone();
							modifier8.setRemoveWhenFinished(true);
							IntroGameActivity.this.tvBgSprite.registerEntityModifier(modifier8);				
				
										
						} else if (secs > 5 && !checkedBillingStatus) {
							// This cue comes at 6 s, after the upgrade fade-in began.
							// markCritterPurchased skips any lock whose critter alpha is still 0,
							// so running it earlier would leave the locks hidden.
							markCrittersPurchaseState();
							checkedBillingStatus = true;
						} else if (secs > 8 && !shownPress1) {
							// The press prompt runs three times per loop of the song, at 9 s, 29 s
							// and 47 s. It is made visible once, and after that only moved and
							// faded.
							if (!IntroGameActivity.this.pressCatToStartText.isVisible()) {
								IntroGameActivity.this.pressCatToStartText.setVisible(true);								
							}
							final IEntityModifier modifier = pressToBeginModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.pressCatToStartText.registerEntityModifier(modifier);						
							shownPress1 = true;						
						} else if (secs > 10 && !shownScratch1) {
							// Scratching swaps the eyes out for the scratch sheet at 30 ms per
							// frame, and the animation listener swaps them back when it ends. The
							// two scratch cues pass loop counts 1 and 2.
							IntroGameActivity.this.catScratchSprite.setVisible(true);
							IntroGameActivity.this.catEyesSprite.setVisible(false);
							IntroGameActivity.this.catScratchSprite.animate(30, 1,
									new IAnimationListener() {
										public void onAnimationEnd(
												AnimatedSprite pAnimatedSprite) {
											IntroGameActivity.this.catScratchSprite
													.setVisible(false);

											IntroGameActivity.this.catEyesSprite
													.setVisible(true);

										}
									});
							shownScratch1 = true;
						} else if (secs > 16 && !shownMeow1) {
							// At 17 s the meow sprite is shown and its sheet plays at 80 ms per
							// frame until meowModifier hides it 0.5 s later. The tail flicks once
							// through its frame list, and meow1 plays at 0.2 volume unless muted.
							IntroGameActivity.this.catMeowSprite.setVisible(true);
							IntroGameActivity.this.catMeowSprite.animate(80, 0);

							IntroGameActivity.this.catTailSprite.animate(new long[] { 25, 25, 25,
									100, 25, 25, 25, 25 }, new int[] { 0, 1, 2,
									3, 2, 1, 2, 3 },0);

							final IEntityModifier modifier = meowModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catMeowSprite
									.registerEntityModifier(modifier);
							IntroGameActivity.this.meow1.setVolume(0.2f);
							play(IntroGameActivity.this.meow1);
							shownMeow1 = true;
						} else if (secs > 22&& !shownMouseLeft) {
							// At 23 s the mouse peeks in from the left with a squeak.
							IntroGameActivity.this.mousePeekSprite.setVisible(true);

							final IEntityModifier modifier = mouseLeftModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.mousePeekSprite
									.registerEntityModifier(modifier);
							IntroGameActivity.this.squeek1.setVolume(0.2f);
							play(IntroGameActivity.this.squeek1);
							shownMouseLeft = true;
						} else if (secs > 25 && !shownEyesLeft) {
							// At 26 s the eyes hold frame 3 for 2 s before eyesLeftModifier
							// restores the blink loop, while the tail sweeps through frames 3 to 9
							// and back.
							IntroGameActivity.this.catEyesSprite.setVisible(true);

							IntroGameActivity.this.catEyesSprite.animate(new long[] { 2000, 10 },
									new int[] { 3, 0 }, 1);
							IntroGameActivity.this.catTailSprite.animate(new long[] { 10,10,10,10,10,10,10,10,10,10,10,10 },
									new int[] { 3,4,5,5,6,7,8,9,8,7,6,7 }, 0);

							final IEntityModifier modifier = eyesLeftModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catEyesSprite
									.registerEntityModifier(modifier);
							shownEyesLeft = true;
						} else if(secs > 28 && !shownPress2) {
							// At 29 s the prompt runs again, and the tail sweeps back down through
							// frames 7 to 1.
							if (!IntroGameActivity.this.pressCatToStartText.isVisible()) {
								IntroGameActivity.this.pressCatToStartText.setVisible(true);
							}
							IntroGameActivity.this.catTailSprite.animate(new long[] { 10, 10,10,10,10,10,10,10,10,10,10 },
									new int[] { 7,8,9,8,7,6,5,4,3,2,1 }, 0);

							final IEntityModifier modifier = pressToBeginModifier.clone();							
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.pressCatToStartText.registerEntityModifier(modifier);						
							shownPress2 = true;
						} else if (secs > 34 && !shownMeow2) {							
							// At 35 s there is a second meow, this time with meow2.
							IntroGameActivity.this.catMeowSprite.setVisible(true);
							IntroGameActivity.this.catMeowSprite.animate(80, 0);

							final IEntityModifier modifier = meowModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catMeowSprite
									.registerEntityModifier(modifier);
							IntroGameActivity.this.meow2.setVolume(0.2f);
							play(IntroGameActivity.this.meow2);
							shownMeow2 = true;
						} else if (secs > 37 && !shownScratch2) {
							// At 38 s there is a second scratch, with loop count 2.
							IntroGameActivity.this.catScratchSprite.setVisible(true);
							IntroGameActivity.this.catEyesSprite.setVisible(false);
							IntroGameActivity.this.catScratchSprite.animate(30, 2,
									new IAnimationListener() {
										public void onAnimationEnd(
												AnimatedSprite pAnimatedSprite) {
											IntroGameActivity.this.catScratchSprite
													.setVisible(false);

											IntroGameActivity.this.catEyesSprite
													.setVisible(true);

										}
									});
							shownScratch2 = true;
						} else if (secs > 41 && !shownMouseRight) {

							// At 42 s the mouse peeks from the top, the tail flicks and squeak2
							// plays.
							IntroGameActivity.this.mousePeekSprite.setVisible(true);
							IntroGameActivity.this.catTailSprite.animate(new long[] { 20,20,20,20,20,20,20 },
									new int[] { 1,2,3,2,1,0,1 }, 1);

							final IEntityModifier modifier = mouseRightModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.mousePeekSprite
									.registerEntityModifier(modifier);
							IntroGameActivity.this.squeek2.setVolume(0.2f);
							play(IntroGameActivity.this.squeek2);
							shownMouseRight = true;
						} else if (secs > 44 && !shownEyesRight) {
							// At 45 s the eyes look the other way using frame 4, then return to
							// blinking after 2 s.
							IntroGameActivity.this.catEyesSprite.setVisible(true);

							IntroGameActivity.this.catEyesSprite.animate(new long[] { 2000, 10 },
									new int[] { 4, 0 }, 1);

							final IEntityModifier modifier = eyesRightModifier
									.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catEyesSprite
									.registerEntityModifier(modifier);
							shownEyesRight = true;
						} else if(secs > 46 && !shownPress3) {
							if (!IntroGameActivity.this.pressCatToStartText.isVisible()) {
								IntroGameActivity.this.pressCatToStartText.setVisible(true);								
							}
							final IEntityModifier modifier = pressToBeginModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.pressCatToStartText.registerEntityModifier(modifier);						
							shownPress3 = true;							
						} else if (secs > 52.5f && !shownMeow3) {

							// Meows repeat at 53 s and 58 s. There is no setVolume before these,
							// so each sound plays at whatever volume was last set on it: 0.2 from
							// the earlier cues, or 0 if play muted it.
							IntroGameActivity.this.catMeowSprite.setVisible(true);
							IntroGameActivity.this.catMeowSprite.animate(80, 0);
							IntroGameActivity.this.catTailSprite.animate(new long[] { 20,20,20,20,20,20,20 },new int[] { 1,2,3,4,5,4,3 }, 0);							

							final IEntityModifier modifier = meowModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catMeowSprite
									.registerEntityModifier(modifier);
							play(IntroGameActivity.this.meow1);
							shownMeow3 = true;
						} else if (secs > 57 && !shownMeow4) {
							IntroGameActivity.this.catMeowSprite.setVisible(true);
							IntroGameActivity.this.catMeowSprite.animate(80, 0);

							final IEntityModifier modifier = meowModifier.clone();
							modifier.setRemoveWhenFinished(true);
							IntroGameActivity.this.catMeowSprite
									.registerEntityModifier(modifier);
							play(IntroGameActivity.this.meow2);
							shownMeow4 = true;
						}						
						else if (secs >= IntroGameActivity.this.introMusic
								.getMediaPlayer().getDuration() / 1000 && !songEnded) {
							// Once secs reaches the track length in whole seconds, songEnded stops
							// this branch from firing again while the restart waits 3 s on
							// handler.
							songEnded = true;

							/*
							 * in 3 seconds, restart the intro!
							 */
							IntroGameActivity.this.handler.postDelayed(new Runnable() {
								public void run() {
									// Pauses, rewinds, resets the volume and replays through
									// play(), so a muted setting still applies. Clearing the
									// per-loop flags then lets the cues from 9 s onward run again.
									// Any failure is only logged.
									try {
										IntroGameActivity.this.introMusic.pause();
										IntroGameActivity.this.introMusic.seekTo(0);
										IntroGameActivity.this.introMusic.setVolume(0.2f);
										play(IntroGameActivity.this.introMusic);
										songEnded = false;
										shownScratch1 = false;
										shownScratch2 = false;
										shownMeow1 = false;
										shownMeow2 = false;
										shownMeow3 = false;										
										shownMeow4 = false;										
										shownMouseLeft = false;
										shownEyesLeft = false;
										shownMouseRight = false;
										shownEyesRight = false;
										shownPress1 = false;
										shownPress2 = false;
										shownPress3 = false;
										
									} catch (Throwable t) {
										Log.e(TAG, "Error restarting the music!",t);
									}
								}
							}, 3000);
						}
					}

				}));
		return scene;
	}

	@Override
	public void onLoadComplete() {
		// Music starts once loading has finished. Looping is off because the timer restarts the
		// track itself after a 3 s gap.
		if (this.introMusic != null) {
			this.introMusic.setLooping(false);
			this.introMusic.setVolume(0.2f);
			
			play(this.introMusic);

		}
	}

	/**
	 * Builds the extra for MouseGameActivity. MOUSE is always true, while BUTTERFLY and LIZARD are
	 * true when owned or during the hour after a commercial or rating, and otherwise left out
	 * rather than set to false. For example, owning only the lizard with no recent commercial
	 * gives {LIZARD=true, MOUSE=true}.
	 */
	protected HashMap<CritterType, Boolean> createOwnedCrittersMap() {
		HashMap<CritterType, Boolean> ret = new HashMap<CritterType, Boolean>();
		if (hasRecentlyWatchedCommercial()) {
			ret.put(CritterType.BUTTERFLY, true);
			ret.put(CritterType.LIZARD, true);				
		}

		for (String skuName : ownedItems) {					
			if (skuName.equals(BILLING_ITEM_CRAZYCAT_CRITTER_BUTTERFLY)) {
				ret.put(CritterType.BUTTERFLY, true);
			}
			if (skuName.equals(BILLING_ITEM_CRAZYCAT_CRITTER_LIZARD)) {
				ret.put(CritterType.LIZARD, true);
			}			
		}

		ret.put(CritterType.MOUSE, true);
		
		return ret;
	}

	@Override
	protected void onPause() {
		// The music pauses with the activity. Interrupting the monitor thread ends its loop, and
		// onResume creates a new one.
		if (introMusic != null) {
			introMusic.pause();
		}
		this.serverMonitorThread.interrupt();
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean pHasWindowFocus) {
		// On gaining focus it sets the inherited focus flag and calls the base class's onResume
		// directly. This class's own onResume is not called from here, so the music and the
		// monitor thread are not touched.
		if (pHasWindowFocus) {
			mHasWindowFocused = true;
			super.onResume();
		} else {
			mHasWindowFocused = false;
		}
	}
	
	@Override
	protected void onResume() {
		// Reapplies the stored sound flag to the music volume, then resumes the music.
		if (this.introMusic!=null) {
			if (isSoundEnabled()) {
				this.introMusic.setVolume(0.2f);
			} else {
				this.introMusic.setVolume(0f);				
			}
			this.introMusic.resume();			
		}
		// A fresh monitor thread each time, paired with the interrupt in onPause.
		this.serverMonitorThread = new ServerMonitorThread(this.handler);
		this.serverMonitorThread.start();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts the analytics session with the configured id; onStop ends it.
		FlurryAgent.enableAppCircle();
		
		FlurryAgent.onStartSession(this, configProvider.getString(ConfigOptions.FLURRY_ID));

		// With billing on, each start registers the observer again and reloads owned items in the
		// background; onStop unregisters the observer.
		if (this.configProvider
				.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
			ResponseHandler.register(this.crazyCatPurchaseObserver);
			initializeOwnedItems();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);		

		if (this.configProvider
				.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
			ResponseHandler.unregister(this.crazyCatPurchaseObserver);
			Mobclix.onStop(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pairing screen that does not return RESULT_OK closes this activity; an OK result does
		// nothing further.
		if (requestCode == REQ_CODE_BT_PAIR) {
			if (resultCode == RESULT_OK) {
			} else {
				finish();
			}
		} else if (requestCode == REQ_CODE_BT_ENABLE_FOR_WIZARD) {
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occurred
				showDialog(DIALOG_BT_NOT_ENABLED);
				return;
			}
			// The enable request came from the wizard button, so once Bluetooth is on, the wizard
			// starts with the default adapter.
			startConnectionWizard(BluetoothAdapter.getDefaultAdapter());
		} else if (requestCode == REQ_CODE_BT_ENABLE_FOR_SERVER) {
			// When the request to enable Bluetooth returns
			if (resultCode != Activity.RESULT_OK) {
				// User did not enable Bluetooth or an error occurred
				showDialog(DIALOG_BT_NOT_ENABLED);
				return;
			}
			// Bluetooth was enabled from the controller dialog: a toast appears and the service
			// starts 3 s later.
			toast("Starting Bluetooth Controller Service...");
			this.handler.postDelayed(new Runnable() {
				public void run() {
					final Intent startServiceIntent = new Intent(
							IntroGameActivity.this,
							BluetoothServerService.class);
					startService(startServiceIntent);
				}
			}, 3000);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	private void startConnectionWizard(BluetoothAdapter bluetoothAdapter) {
		// Takes the adapter's hardware address with each ':' replaced by '_' and appends it to the
		// configured controller download URL. A null argument falls back to the default adapter.
		final String btAddress = (bluetoothAdapter == null)?BluetoothAdapter.getDefaultAdapter().getAddress().replace(':', '_'):bluetoothAdapter.getAddress().replace(':', '_');				
		final String marketUrlStr = configProvider.getString(ConfigOptions.CONTROLLER_DOWNLOAD_URL);
		// The combined text goes to ZXing's EncodeActivity as plain text to be shown as a barcode.
		// The server service is started 3 s later on handler, while the encode screen opens at
		// once.
		Intent intent = new Intent();
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", marketUrlStr+btAddress);
		intent.setAction("com.google.zxing.client.android.ENCODE");	
		intent.setClass(this, EncodeActivity.class);

		this.handler.postDelayed(new Runnable() {			
			public void run() {			
				final Intent startServiceIntent = new Intent(
						IntroGameActivity.this,
						BluetoothServerService.class);			
				startService(startServiceIntent);			
			}
		}, 3000);
		startActivity(intent);						
	}
	
	/**
	 * Called once per id until removeDialog. args is the Bundle passed to the showDialog call that
	 * creates the dialog, and the buy buttons read the product id from it.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {

		Dialog dialog;
		switch (id) {

		case BETA_EXPIRED:
			AlertDialog.Builder betabuilder = new AlertDialog.Builder(this);
			betabuilder.setTitle("Beta Expired");
			betabuilder.setIcon(R.drawable.icon);
			betabuilder
					.setMessage(
							"This beta has expired.  Thanks for your help in "
									+ "testing!  Please download from your favorite Android market.")
					.setCancelable(false).setNegativeButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}

							});
			dialog = betabuilder.create();

			break;
		case DIALOG_NOTIFICATION:
			
			// All texts come from preferences written by the notification reply in onCreate, with
			// string resources as fallbacks for the title and buttons. A null url makes OK simply
			// dismiss the dialog.
			final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			
			final String title = prefs.getString("notification.title", getResources().getString(R.string.notif_title));
			final String msg = prefs.getString("notification.message", null);
			final String ok = prefs.getString("notification.ok", getResources().getString(R.string.notif_ok));
			final String cancel = prefs.getString("notification.cancel", getResources().getString(R.string.notif_cancel));
			final String url = prefs.getString("notification.url", null);
			
			AlertDialog.Builder notifbuilder = new AlertDialog.Builder(this);
			notifbuilder.setTitle(title);
			notifbuilder.setIcon(R.drawable.icon);
			notifbuilder									
			.setMessage(msg)
					.setCancelable(true)
					.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (url != null) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);																
							} else {
								dialog.dismiss();
							}
						}
					}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialog =  notifbuilder.create();
			break;

		// Also used when the device has no adapter, or no activity can handle the enable request.
		case DIALOG_BT_NOT_ENABLED:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setMessage(R.string.dialog_no_bluetooth_msg)
					.setCancelable(false).setNegativeButton(
							R.string.dialog_no_bluetooth_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;

		case DIALOG_CONTROLLER_WIZARD:

			AlertDialog.Builder controllerSetupBuilder = new AlertDialog.Builder(
					this);
			controllerSetupBuilder.setIcon(R.drawable.icon);
			controllerSetupBuilder
					.setTitle(R.string.dialog_controller_title);
			controllerSetupBuilder
					.setMessage(R.string.dialog_controller_msg)
					.setCancelable(true)
					.setNegativeButton(
							R.string.dialog_controller_toggle_controller_service,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The toggle runs 300 ms after the click, on handler. With
									// billing on and the controller not owned, it asks the billing
									// service directly, not through requestPurchase's rate or
									// commercial dialogs, and a false return shows the
									// not-supported dialog.
									IntroGameActivity.this.handler.postDelayed(new Runnable() {
										public void run() {
											if (configProvider
													.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
												if (!isPurchased(BILLING_ITEM_CRAZYCAT_CONTROLLER)) {														
													boolean requestPurchaseSuccess = billingService
															.requestPurchase(
																	BILLING_ITEM_CRAZYCAT_CONTROLLER,
																	null);
													if (!requestPurchaseSuccess) {														
														showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
													}
												} else {
													// Toggles the service. When it is not running, the
													// adapter is checked: absent shows the dialog; off
													// asks to enable it with
													// REQ_CODE_BT_ENABLE_FOR_SERVER so onActivityResult
													// starts the service; on starts it now. When it is
													// running, it is stopped.
													if (!BluetoothServerService
															.isServiceRunning(IntroGameActivity.this)) {
														final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
																.getDefaultAdapter();

														if (bluetoothAdapter == null) {
															// Device does not
															// support Bluetooth
															showDialog(DIALOG_BT_NOT_ENABLED);

														} else if (!bluetoothAdapter
																.isEnabled()) {
															// If BT is not on,
															// request that it be
															// enabled.
															final Intent enableBtIntent = new Intent(
																	BluetoothAdapter.ACTION_REQUEST_ENABLE);
															startActivityForResult(
																	enableBtIntent,
																	REQ_CODE_BT_ENABLE_FOR_SERVER);
														} else {

															toast("Starting Bluetooth Controller Service...");
															final Intent startServiceIntent = new Intent(
																	IntroGameActivity.this,
																	BluetoothServerService.class);
															startService(startServiceIntent);
														}
													} else {
														toast("Killing Bluetooth Controller Service...");
														final Intent stopServiceIntent = new Intent(
																IntroGameActivity.this,
																BluetoothServerService.class);
														stopService(stopServiceIntent);
													}													
												}
											} else {
												// The same toggle without billing. Here the enable
												// request is first checked against the package
												// manager, so a device with no handler for it gets
												// the dialog instead.
												if (!BluetoothServerService
														.isServiceRunning(IntroGameActivity.this)) {
													final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
															.getDefaultAdapter();

													if (bluetoothAdapter == null) {
														// Device does not
														// support Bluetooth
														showDialog(DIALOG_BT_NOT_ENABLED);

													} else if (!bluetoothAdapter
															.isEnabled()) {
														// If BT is not on,
														// request that it be
														// enabled.
														final Intent enableBtIntent = new Intent(
																BluetoothAdapter.ACTION_REQUEST_ENABLE);

														PackageManager packageManager = getPackageManager();
														final List<ResolveInfo> list = packageManager
																.queryIntentActivities(
																		enableBtIntent,
																		0);

														if (list.size() > 0) {
															startActivityForResult(
																	enableBtIntent,
																	REQ_CODE_BT_ENABLE_FOR_SERVER);

														} else {
															showDialog(DIALOG_BT_NOT_ENABLED);
														}
													} else {

														toast("Starting Bluetooth Controller Service...");
														final Intent startServiceIntent = new Intent(
																IntroGameActivity.this,
																BluetoothServerService.class);
														startService(startServiceIntent);
													}
												} else {
													toast("Killing Bluetooth Controller Service...");
													final Intent stopServiceIntent = new Intent(
															IntroGameActivity.this,
															BluetoothServerService.class);
													stopService(stopServiceIntent);
												}
											}
										}
									}, 300);
								}
							})
					.setPositiveButton(
							R.string.dialog_controller_start_wizard,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The wizard needs Bluetooth on. An absent adapter shows the
									// dialog; an off adapter leads to an enable request with the
									// wizard code, after which onActivityResult starts the wizard;
									// an adapter that is on starts it at once.
									final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
											.getDefaultAdapter();

									if (bluetoothAdapter == null) {
										// Device does not support Bluetooth
										showDialog(DIALOG_BT_NOT_ENABLED);
									} else if (!bluetoothAdapter.isEnabled()) {
										final Intent enableBtIntent = new Intent(
												BluetoothAdapter.ACTION_REQUEST_ENABLE);

										PackageManager packageManager = getPackageManager();
										final List<ResolveInfo> list = packageManager
												.queryIntentActivities(
														enableBtIntent, 0);

										if (list.size() > 0) {
											startActivityForResult(
													enableBtIntent,
													REQ_CODE_BT_ENABLE_FOR_WIZARD);
										} else {
											showDialog(DIALOG_BT_NOT_ENABLED);
										}
									} else {
										startConnectionWizard(bluetoothAdapter);
									}
								}
							});
			dialog = controllerSetupBuilder.create();
			break;
			
		case DIALOG_COMMERCIAL_OR_BUY:
			AlertDialog.Builder commBuilder = new AlertDialog.Builder(this);
			commBuilder.setTitle(R.string.dialog_commercial_buy_title)
					.setIcon(R.drawable.icon).setMessage(
							R.string.dialog_commercial_buy_msg).setCancelable(
							true).setNegativeButton(
							R.string.dialog_commercial_watch_btn,
							new DialogInterface.OnClickListener() {
								// Watching calls showCommercial, which stores the time before
								// starting the ad activity, so the hour of unlock counts from the
								// tap.
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									showCommercial();
								}
							}).setPositiveButton(
							R.string.dialog_commercial_buy_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// productId comes from the args of the showDialog call that
									// built this dialog; requestPurchase removes the old dialog
									// first, so a new SKU gets a new dialog.
									String productId = args
											.getString("productId");

									boolean requestPurchaseSuccess = IntroGameActivity.this.billingService
											.requestPurchase(productId, null);
									if (!requestPurchaseSuccess) {
										showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
									}

								}
							});
			dialog = commBuilder.create();
			break;

		case DIALOG_COMMERCIAL_ERROR:
			// No dialog is built for this id.
			dialog = null;
			break;

		case DIALOG_RATE_OR_BUY:
			AlertDialog.Builder rateBuilder = new AlertDialog.Builder(this);
			rateBuilder.setTitle(R.string.dialog_rate_buy_title).setIcon(
					R.drawable.icon).setMessage(R.string.dialog_rate_buy_msg)
					.setCancelable(true).setNegativeButton(
							R.string.dialog_rate_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Rating is rewarded like a commercial. It stores the current
									// time as the last watch time, which unlocks the paid items
									// for an hour, and sets the rated flag so that requestPurchase
									// moves on to the commercial dialog next time. The locks
									// refresh before the ratings page opens.
									SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = prefs
											.edit();

									editor.putLong(
											"com.galrilor.crazycat.lastCommercialWatchTime",
											System.currentTimeMillis());

									editor.putBoolean(
											"com.galrilor.crazycat.hasRatedApp",
											true);

									editor.commit();
									markCrittersPurchaseState();
									

									final Uri uri = Uri
											.parse(IntroGameActivity.this.configProvider.getString(ConfigOptions.RATINGS_URL));
									startActivity(new Intent(Intent.ACTION_VIEW,
											uri));

								}
							}).setPositiveButton(R.string.dialog_rate_buy_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									String productId = args
											.getString("productId");

									boolean requestPurchaseSuccess = IntroGameActivity.this.billingService
											.requestPurchase(productId, null);
									if (!requestPurchaseSuccess) {
										showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
									}

								}
							});
			dialog = rateBuilder.create();
			break;
		// Both billing error dialogs are built by createDialog.
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		default:
			dialog = null;

		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help link comes from a string resource with the locale filled in.
		final String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null listener on OK just closes the dialog; Learn more opens the help link.
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								final Intent intent = new Intent(
										Intent.ACTION_VIEW, helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	/**
	 * Returns the string with all occurrences of %lang% and %region% replaced
	 * by the current language and region.
	 */
	private String replaceLanguageAndRegion(String str) {
		// For example, a template containing %lang%_%region% under a French-Canada locale becomes
		// fr_ca. Strings without either marker come back unchanged.
		if (str.contains("%lang%") || str.contains("%region%")) {
			final Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		// Configuration defaults are applied first, because every later branch in this method
		// reads the billing flag from the provider.
		this.configProvider.doDefaultConfig(this, this.handler);	

		if (this.configProvider
				.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
			// Create the observer to listen for notifications from the
			// billing service.
			this.crazyCatPurchaseObserver = new CrazyCatPurchaseObserver(
					this.handler);

			// The context is set before any request, and the observer is registered before
			// checkBillingSupported is called. A false return shows the cannot-connect dialog.
			this.billingService = new BillingService();
			this.billingService.setContext(this);
			this.purchaseDatabase = new PurchaseDatabase(this);

			ResponseHandler.register(this.crazyCatPurchaseObserver);

			// Check if billing is supported.
			if (!this.billingService.checkBillingSupported()) {
				showDialog(DIALOG_CANNOT_CONNECT_ID);
			}
		}

	

		// The ad view and its listener exist only with billing on; Mobclix.onStop in onStop sits
		// under the same flag.
		if (this.configProvider
				.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
			/*
			 * Tell mobclix that we're starting
			 */
			Mobclix.onCreate(this); 
			         
			// Create the advertisement
			this.adView = new MobclixFullScreenAdView(this); 
			
			this.adView.addMobclixAdViewListener(this);
		} else {
			this.adView = null;
		}
			
		/*
		 * Check if we need to show a notification, or a notification has just become available.
		 */
		
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);	
		
		// Asks StatusService for the latest notification, passing a ResultReceiver built on
		// handler so that the reply runs on the main thread.
		Intent checkNotificationsIntent = new Intent(
				StatusService.ACTION_GET_LATEST_NOTIFICATION);
		checkNotificationsIntent
				.setClass(this, StatusService.class);
		checkNotificationsIntent
				.putExtra(
						StatusService.EXTRA_RESULT_RECEIVER,
						new ResultReceiver(this.handler) {
							@Override
							protected void onReceiveResult(
									int resultCode,
									Bundle resultData) {

								// Stores every field of the reply plus the check time, then lets
								// showNotification decide whether to show it.
								final SharedPreferences.Editor edit = prefs.edit();
								
								edit.putString("notification.id", resultData.getString("id"));
								edit.putString("notification.title", resultData.getString("title"));
								edit.putString("notification.message", resultData.getString("message"));
								edit.putString("notification.image", resultData.getString("image"));
								edit.putString("notification.ok", resultData.getString("ok"));
								edit.putString("notification.cancel", resultData.getString("cancel"));
								edit.putString("notification.url", resultData.getString("url"));
								edit.putLong("notification.lastCheckTime", System.currentTimeMillis());
								
								edit.commit();
								
								showNotification();
							}
						});

		final long lastCheckTime = prefs.getLong("notification.lastCheckTime", 0);
		// A stored time of 0 means the service has never been asked. Otherwise it is only started
		// when more than SERVER_CHECK_FREQUENCY has passed; for example, a check 25 hours ago
		// gives 90,000,000 > 86,400,000, so it runs.
		if (lastCheckTime == 0 || System.currentTimeMillis() - lastCheckTime > SERVER_CHECK_FREQUENCY) {
			startService(checkNotificationsIntent);	
		}		
		
		
		Intent checkSponsorIntent = new Intent(
				StatusService.ACTION_GET_LATEST_SPONSOR_INFO);
		checkSponsorIntent
				.setClass(this, StatusService.class);
		checkSponsorIntent
				.putExtra(
						StatusService.EXTRA_RESULT_RECEIVER,
						new ResultReceiver(this.handler) {
							@Override
							protected void onReceiveResult(
									int resultCode,
									Bundle resultData) {
								// Only a reply with a non-empty name is stored, and only then is
								// the sponsor check time updated. An empty-name reply leaves the
								// old values and time in place, so the throttle keeps counting
								// from the last stored reply.
								if (!(resultData.getString("name").equals(""))) {
									final SharedPreferences.Editor edit = prefs.edit();
									
									edit.putString("sponsor.name", resultData.getString("name"));
									edit.putString("sponsor.url", resultData.getString("url"));									
									edit.putString("sponsor.cctvurl", resultData.getString("cctvurl"));
									edit.putString("sponsor.cctvimage", resultData.getString("cctvimage"));
									edit.putString("sponsor.image", resultData.getString("image"));
									edit.putLong("sponsor.lastCheckTime", System.currentTimeMillis());									
									
									edit.commit();			
								}
							}
						});

		final long lastSponsorCheckTime = prefs.getLong("sponsor.lastCheckTime", 0);
		if (lastSponsorCheckTime == 0 || System.currentTimeMillis() - lastSponsorCheckTime > SERVER_CHECK_FREQUENCY) {
			startService(checkSponsorIntent);	
		}		
		
	}


	/**
	 * Shows the stored notification at most once per id. Nothing happens when the id is null or
	 * "0", or when it equals the last shown id. For example, id 7 with lastId 3 records 7 and
	 * shows the dialog; a second call then finds the two equal and does nothing.
	 */
	private void showNotification() {
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		final String lastId = prefs.getString("notification.lastId", null);
		final String currentId = prefs.getString("notification.id", null);

		//don't show anything if user has already been notified about this notif
		//don't show anything if the current message ID is 0 (no message)
		if ((currentId == null || !currentId.equals("0")) && (lastId == null || currentId == null || !lastId.equals(currentId))) {
			if (currentId != null) {
					final SharedPreferences.Editor edit = prefs.edit();
					edit.putString("notification.lastId", currentId);
					edit.commit();
					showDialog(DIALOG_NOTIFICATION);
				}
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the purchase database and the billing binding, both created in onCreate under
		// the same flag.
		if (this.configProvider
				.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)) {
			this.purchaseDatabase.close();
			this.billingService.unbind();
		}
	}

	/*
	 * Display a toast.
	 */
	protected void toast(final String pMessage) {
		// Goes through runOnUiThread, so it can be called from any thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(IntroGameActivity.this, pMessage,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * Get the list of already-owned items.
	 */
	private void initializeOwnedItems() {
		// The database query runs off the main thread; doInitializeOwnedItems hands its results
		// back through handler.
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	/** 
	 * callback for market billing.
	 */
	private class CrazyCatPurchaseObserver extends PurchaseObserver {
		public CrazyCatPurchaseObserver(Handler handler) {
			super(IntroGameActivity.this, handler);
		}

		/**
		 * Supported billing leads to restoreDatabase, which sends a restore request only until one
		 * has succeeded.
		 */
		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				restoreDatabase();
			} else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Only PURCHASED adds the SKU, and other states leave ownedItems as it was. The locks
			// are refreshed either way.
			if (purchaseState == PurchaseState.PURCHASED) {
				ownedItems.add(itemId);
			}
			markCrittersPurchaseState();
			if (ownedItemsCursor != null) {
				ownedItemsCursor.requery();
			}
		}

		@Override
		public void onRequestPurchaseResponse(
				RequestPurchase request, ResponseCode responseCode) {
			// No action is taken on purchase responses.
		}

		@Override
		public void onRestoreTransactionsResponse(
				RestoreTransactions request, ResponseCode responseCode) {
			// The flag is set only on RESULT_OK, so a failed restore is retried on the next
			// supported-billing callback.
			if (responseCode == ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
			markCrittersPurchaseState();
		}
	}


	
	private void markCrittersPurchaseState() {
		// With billing off, this does nothing and the locks stay hidden.
		if (this.configProvider.getBoolean(ConfigOptions.ANDROID_MARKET_BILLING)){
			// Every CATALOG SKU starts at the default, which is true during the hour after a
			// commercial or rating; owned SKUs override it to true, and each entry is passed to
			// markCritterPurchased. For example, with no recent commercial and only the lizard
			// owned, the butterfly and controller locks show, the lizard lock hides, and the
			// soundboard SKU matches no lock.
			boolean defaultPurchaseState = false;
			
			if (hasRecentlyWatchedCommercial()) {
				defaultPurchaseState = true;				
			}

			HashMap<String,Boolean> purchaseState = new HashMap<String,Boolean>();
			for (CatalogEntry e : CATALOG) {
				purchaseState.put(e.sku, defaultPurchaseState);
			}
			
			for (String skuName : ownedItems) {					
				purchaseState.put(skuName, true);	
			}

			for (Iterator<String> iter = purchaseState.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				markCritterPurchased(key, purchaseState.get(key));
			}
		}		
	}

	
	/**
	 * Acts only once the critter has begun fading in (alpha above 0), so a call before the 5 s cue
	 * changes nothing. SKUs without a lock fall through every branch.
	 */
	private void markCritterPurchased(final String key,boolean isPurchased) {
		if (key.equals(BILLING_ITEM_CRAZYCAT_CRITTER_BUTTERFLY) && lockSpriteButterfly != null) {			
			if (butterflySprite.getAlpha() > 0) {
				lockSpriteButterfly.setVisible(!isPurchased);
			}
		} else if (key.equals(BILLING_ITEM_CRAZYCAT_CRITTER_LIZARD) && lockSpriteLizard != null) {			
			if (lizardSprite.getAlpha() > 0) {
				lockSpriteLizard.setVisible(!isPurchased);
			}
		} else if (key.equals(BILLING_ITEM_CRAZYCAT_CONTROLLER) && lockSpriteController != null) {
			if (remoteSprite.getAlpha() > 0) {
				lockSpriteController.setVisible(!isPurchased);
			}
		}
	}

	/**
	 * True when the SKU is owned, or for any SKU during the commercial hour.
	 */
	private boolean isPurchased(String skuName) {
		/*
		 * check the owned items in memory
		 */
		for (String i : ownedItems) {
			if (i.equals(skuName)) {
				return true;
			}
		}
		
		return hasRecentlyWatchedCommercial();
	}

	private boolean hasRecentlyWatchedCommercial() {
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);		
		final long currentTime = System.currentTimeMillis();
		final long lastWatchTime = prefs.getLong("com.galrilor.crazycat.lastCommercialWatchTime", 0);
		
		// A missing time reads as 0, which gives a huge difference and false. For example, watched
		// 30 minutes ago gives 1,800,000 <= 3,600,000, so true; 61 minutes ago gives 3,660,000, so
		// false.
		return (currentTime - lastWatchTime <= COMMERCIAL_ACTIVATION_TIMEOUT);
	}

	/**
	 * Requests a purchase for a critter.
	 * 
	 * @param skuName
	 *            the SKU name to purchase.
	 */
	private void requestPurchase(String skuName) {
		// Offers rating first, then, once the app is rated, the commercial-or-buy dialog. The
		// shown callers only get here when isPurchased is false, which also means no commercial is
		// active, so a user who has rated always reaches the second dialog.
		if (!hasRatedApp()) {
			Bundle args = new Bundle();
			args.putString("productId", skuName);
			// Built anew, since its buttons keep the productId of the args it was created with.
			removeDialog(DIALOG_RATE_OR_BUY);
			showDialog(DIALOG_RATE_OR_BUY, args);							
		} else if (!hasRecentlyWatchedCommercial()) {					
			Bundle args = new Bundle();
			args.putString("productId", skuName);
			removeDialog(DIALOG_COMMERCIAL_OR_BUY);
			showDialog(DIALOG_COMMERCIAL_OR_BUY, args);							
		}
	}
	
	private boolean hasRatedApp() {
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		return prefs.getBoolean("com.galrilor.crazycat.hasRatedApp", false); 
	}
	
	/**
	 * The watch time is committed before the ad activity starts, so the hour counts from this
	 * moment.
	 */
	private void showCommercial() {
		final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("com.galrilor.crazycat.lastCommercialWatchTime", System.currentTimeMillis());
		editor.commit();
		startActivity(new Intent(this,MobclixAdActivity.class));		
	}

	/**
	 * Acts only on action-down: it clones the pulse onto the sprite and posts the action 300 ms
	 * later, after the 0.2 s pulse has finished. Returning true claims the touch; move and up
	 * events return false and do nothing.
	 */
	private boolean animateSpriteClick(TouchEvent pSceneTouchEvent,
			BaseSprite sprite, final Runnable runnable) {
		boolean handled = false;
		if (pSceneTouchEvent.isActionDown()) {
			IEntityModifier modifier = this.clickModifier.clone();
			modifier.setRemoveWhenFinished(true);
			sprite.registerEntityModifier(modifier);
			this.handler.postDelayed(runnable, 300);
			handled = true;
		}
		return handled;
	}

	/**
	 * Pairs a SKU with a display-name resource and a managed kind; markCrittersPurchaseState reads
	 * only the sku.
	 */
	private static class CatalogEntry {
		public String sku;
		public int nameId;
		public Managed managed;

		public CatalogEntry(String sku, int nameId, Managed managed) {
			this.sku = sku;
			this.nameId = nameId;
			this.managed = managed;
		}
	}

	/**
	 * The four sellable items. Every SKU here gets an entry in markCrittersPurchaseState's map, so
	 * a new item needs matching handling in markCritterPurchased before it can show a lock.
	 */
	private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
		new CatalogEntry(BILLING_ITEM_CRAZYCAT_CRITTER_BUTTERFLY, R.string.billing_item_critter_butterfly,
				Managed.MANAGED),
		new CatalogEntry(BILLING_ITEM_CRAZYCAT_CRITTER_LIZARD, R.string.billing_item_critter_lizard,
				Managed.MANAGED),
		new CatalogEntry(BILLING_ITEM_CRAZYCAT_CONTROLLER, R.string.billing_item_controller,
				Managed.MANAGED),
		new CatalogEntry(BILLING_ITEM_CRAZYCAT_EXTENDED_SOUNDBOARD_1, R.string.billing_item_soundboard_1,
				Managed.MANAGED) };	

	private enum Managed {
		MANAGED, UNMANAGED
	}
	
	/**
	 * Runs on the thread from initializeOwnedItems, and a null cursor ends it with no change. The
	 * local set shadows the field, so only the posted runnable touches the shared set. The finally
	 * block closes the cursor even if the _id column is missing.
	 */
	private void doInitializeOwnedItems() {
		final Cursor cursor = purchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) {
			return;
		}

		final Set<String> ownedItems = new HashSet<String>();
		try {
			final int productIdCol = cursor
					.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				final String productId = cursor.getString(productIdCol);
				ownedItems.add(productId);
			}
		} finally {
			cursor.close();
		}

		// Add the set of owned items in a single post on the main thread.
		this.handler.post(new Runnable() {
			public void run() {
				IntroGameActivity.this.ownedItems.addAll(ownedItems);
				markCrittersPurchaseState();
			}
		});
	}

	/**
	 * Polls BluetoothServerService.isServiceRunning every 2 s and posts a remote tile change only
	 * when the answer changes: tile 1 for running, tile 0 for stopped. The remembered status
	 * starts false, so a stopped service posts nothing at first.
	 */
	public class ServerMonitorThread extends Thread {
		Handler handler;
		boolean lastServerRunningStatus = false;
		public ServerMonitorThread(Handler handler) {		
			this.handler = handler;		
		}
		
		public void run() {
			while (!isInterrupted()) {
				try {
					boolean isServerRunning = BluetoothServerService.isServiceRunning(IntroGameActivity.this);
					if (isServerRunning != lastServerRunningStatus) {
						if (isServerRunning) {					
							handler.post(new Runnable() {
								public void run() {
									if (IntroGameActivity.this.remoteSprite != null) {
										IntroGameActivity.this.remoteSprite.setCurrentTileIndex(1);
									}
								}
							});
						} else {
							handler.post(new Runnable() {
								public void run() {
									if (IntroGameActivity.this.remoteSprite != null) {
										IntroGameActivity.this.remoteSprite.setCurrentTileIndex(0);
									}
								}
							});
						}
						lastServerRunningStatus = isServerRunning;
					}
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Debug.d("Bluetooth Server Monitor Thread INTERRUPTED");
					// sleep() clears the interrupt flag; restore it so the loop ends
					interrupt();
				}
			}
			// On exit the remote tile goes back to 0, whatever the last status was.
			handler.post(new Runnable() {
				public void run() {
					if (IntroGameActivity.this.remoteSprite != null) {
						IntroGameActivity.this.remoteSprite.setCurrentTileIndex(0);
					}
				}
			});			
		}
	}

	/**
	 * The logo's touch handler ignores the action type, so any touch event on it stops the music
	 * and starts MouseGameActivity with no critter extras.
	 */
	private class LogoSprite extends Sprite {
		public LogoSprite(float pX, float pY, TextureRegion pTextureRegion) {
			super(pX, pY, pTextureRegion);
		}


		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
            IntroGameActivity.this.introMusic.stop();
            final Intent gameIntent = new Intent(IntroGameActivity.this, MouseGameActivity.class);
            IntroGameActivity.this.startActivity(gameIntent);
            return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,pTouchAreaLocalY);
		}
	}



	/**
	 * Listener callbacks for the ad view: no keywords or query are supplied, and load, present and
	 * dismiss events are only logged.
	 */
	public String keywords() {
		return null;
	}

	public void onDismissAd(MobclixFullScreenAdView ad) {
		//this method is called when the advertisement is dismissed, and another advertisement is requested.		
		Log.i("CrazyCat","advertisement dismissed, new advertisement requested");
	}

	public void onFailedLoad(MobclixFullScreenAdView ad, int errorCode) {
		Log.e("CrazyCat","Error Loading Advertisement from Mobclix...");		
	}

	public void onFinishLoad(MobclixFullScreenAdView ad) {
	}
	

	public void onPresentAd(MobclixFullScreenAdView ad) {
		//this is called when an advertisement is presented.		
		Log.i("CrazyCat","presenting ad");
	}

	public String query() {
		return null;
	}


}
