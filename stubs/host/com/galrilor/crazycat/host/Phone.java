// Stand-in for the phone (a host): runs the app under Robolectric as a device would. It installs the host
// stand-ins (the market's billing service, media durations, the status server), launches the manifest's
// MAIN/LAUNCHER activity, advances the clock, follows each activity and service the app starts, and
// prints what the screen shows.
package com.galrilor.crazycat.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class Phone {
    /** The intro song's length: its timeline runs to 57 s and restarts after the song ends. */
    public static final int MUSIC_MILLIS = 60000;
    public static final String MARKET_BIND = "com.android.vending.billing.MarketBillingService.BIND";
    private static final long STEP_MILLIS = 50;

    public final Application app;
    /** The market's billing service, or null on a phone without a market. */
    public final Market market;
    private StatusServer statusServer;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final StringBuilder events = new StringBuilder();
    private int toastsSeen;
    private int startId;
    private long startMillis;

    /** A phone with a market; the status server serves the JSON files in statusFolder (none when null). */
    public Phone(final File statusFolder) throws Exception {
        this(statusFolder, true);
    }

    public Phone(final File statusFolder, final boolean withMarket) throws Exception {
        this.app = RuntimeEnvironment.getApplication();
        if (withMarket) {
            this.market = Market.install(this.app);
        } else {
            this.market = null;
            shadowOf(this.app).declareActionUnbindable(MARKET_BIND);
        }
        // Only Music plays through MediaPlayer, so every media source is the intro song.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MUSIC_MILLIS, 0));
        if (statusFolder != null) {
            this.statusServer = new StatusServer(statusFolder);
        }
        this.startMillis = SystemClock.uptimeMillis();
    }

    public void shutdown() {
        if (this.statusServer != null) {
            this.statusServer.stop();
        }
        for (ServiceController<? extends Service> service : this.services.values()) {
            service.destroy();
        }
        this.services.clear();
    }

    /** Launches the manifest's MAIN/LAUNCHER activity. */
    public Activity launch() {
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(this.app.getPackageName());
        final ResolveInfo info = this.app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(this.app, info.activityInfo.name);
        startActivity(main);
        return current();
    }

    public Activity current() {
        return this.stack.isEmpty() ? null : this.stack.peek().get();
    }

    /** Advances the clock by the given seconds, following what the app starts on the way. */
    public void advance(final float seconds) {
        // Unlike a device's continuous clock, time moves in 50 ms jumps, rounded to whole steps
        // with at least one: advance(0.01f) still moves 50 ms, and advance(0.5f) makes 10 steps.
        final long steps = Math.max(1, Math.round(seconds * 1000 / STEP_MILLIS));
        for (long i = 0; i < steps; i++) {
            step();
        }
    }

    /** Advances the clock until the condition holds, at most maxSeconds; returns the condition. */
    public boolean until(final BooleanSupplier condition, final float maxSeconds) {
        // With maxSeconds 0 no step runs and the condition is only read; until(c, 5) tries at most
        // 100 steps.
        final long steps = Math.round(maxSeconds * 1000 / STEP_MILLIS);
        for (long i = 0; i < steps && !condition.getAsBoolean(); i++) {
            step();
        }
        return condition.getAsBoolean();
    }

    private void step() {
        // Only the main looper's clock jumps; the app's other threads get only about 2 ms of real
        // time per 50 ms step, unlike a device, where all threads share one clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        follow();
        try {
            // Lets the app's own threads (services, database, Bluetooth) keep pace with the clock.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A finger down and up at a point of the game's camera. */
    public void tap(final float x, final float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void touch(final int action, final float x, final float y) {
        final BaseGameActivity game = (BaseGameActivity) current();
        final View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        final float scaleX = view.getWidth() > 0 ? view.getWidth() / game.getEngine().getCamera().getWidth() : 1;
        final float scaleY = view.getHeight() > 0 ? view.getHeight() / game.getEngine().getCamera().getHeight() : 1;
        final long now = SystemClock.uptimeMillis();
        // Down and up carry the same timestamp and a single pointer, so a tap takes no time,
        // unlike a real finger. The point is scaled from camera to view pixels: a camera 480 wide
        // on a 960-pixel view doubles x.
        final MotionEvent event = MotionEvent.obtain(now, now, action, x * scaleX, y * scaleY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Presses the back key on the current activity. */
    public void back() {
        // Calls onBackPressed directly, so the activity's key handlers such as onKeyDown never see
        // the back key, unlike on a device.
        current().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Clicks a button of the dialog on screen (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    public void clickDialog(final int which) {
        // Only the latest dialog is reached, even if an older one is still showing.
        final Button button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Starts what the app asked for: its own activities and services; other intents are only noted. */
    private void follow() {
        Intent intent;
        while ((intent = shadowOf(this.app).getNextStartedActivity()) != null) {
            note("started activity " + describe(intent));
            if (ownComponent(intent, true) != null) {
                startActivity(intent);
            }
        }
        while ((intent = shadowOf(this.app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(this.app).getNextStoppedService()) != null) {
            final ComponentName component = ownComponent(intent, false);
            if (component != null && this.services.containsKey(component.getClassName())) {
                note("stopped service " + component.getShortClassName());
                this.services.remove(component.getClassName()).destroy();
                updateRunningServices();
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(this.stack)) {
            if (controller.get().isFinishing()) {
                final boolean top = controller == this.stack.peek();
                this.stack.remove(controller);
                note("finished " + controller.get().getClass().getSimpleName());
                if (top) {
                    controller.pause();
                }
                controller.stop().destroy();
                if (top && !this.stack.isEmpty()) {
                    this.stack.peek().restart().resume().windowFocusChanged(true);
                }
            }
        }
    }

    private ComponentName ownComponent(final Intent intent, final boolean activity) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            final ResolveInfo info = activity ? this.app.getPackageManager().resolveActivity(intent, 0)
                    : this.app.getPackageManager().resolveService(intent, 0);
            if (info != null) {
                component = activity ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                        : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
        }
        return component != null && component.getPackageName().equals(this.app.getPackageName()) ? component : null;
    }

    private void startActivity(final Intent intent) {
        final ActivityController<? extends Activity> top = this.stack.peek();
        if (top != null) {
            top.pause();
        }
        try {
            final Class<? extends Activity> type = Class.forName(ownComponent(intent, true).getClassName())
                    .asSubclass(Activity.class);
            final ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
            next.windowFocusChanged(true);
            this.stack.push(next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (top != null) {
            top.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startService(final Intent intent) {
        final ComponentName component = ownComponent(intent, false);
        if (component == null) {
            note("started service " + describe(intent));
            return;
        }
        ServiceController<? extends Service> controller = this.services.get(component.getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class),
                        intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            this.services.put(component.getClassName(), controller);
            updateRunningServices();
            note("started service " + component.getShortClassName());
        }
        // Start ids count across all services and the flags are always 0, unlike Android, where
        // each service numbers its own starts.
        controller.get().onStartCommand(intent, 0, ++this.startId);
    }

    /** What ActivityManager.getRunningServices reports: the services started and not stopped. */
    private void updateRunningServices() {
        final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : this.services.keySet()) {
            final ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(this.app, name);
            running.add(info);
        }
        // Only each entry's service name is filled in; pid, start time and the other fields keep
        // their defaults, unlike a device's list.
        shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    public boolean isServiceRunning(final Class<? extends Service> type) {
        return this.services.containsKey(type.getName());
    }

    private void note(final String event) {
        this.events.append("  > ").append(event).append('\n');
    }

    private static String describe(final Intent intent) {
        final StringBuilder out = new StringBuilder();
        if (intent.getAction() != null) {
            out.append(intent.getAction()).append(' ');
        }
        if (intent.getData() != null) {
            out.append(intent.getData()).append(' ');
        }
        if (intent.getComponent() != null) {
            out.append(intent.getComponent().getShortClassName()).append(' ');
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                out.append(key).append('=').append(intent.getExtras().get(key)).append(' ');
            }
        }
        return out.toString().trim();
    }

    /** What the screen shows now, and what happened since the last look (intents, services, toasts). */
    public String screen() {
        final StringBuilder out = new StringBuilder();
        final Activity activity = current();
        out.append(String.format(Locale.US, "== %s at %.1f s ==%n",
                activity == null ? "(nothing)" : activity.getClass().getSimpleName(),
                (SystemClock.uptimeMillis() - this.startMillis) / 1000f));
        if (activity instanceof BaseGameActivity) {
            final Scene scene = ((BaseGameActivity) activity).getEngine().getScene();
            if (scene != null) {
                if (scene.getBackground() instanceof SpriteBackground) {
                    out.append("  background ").append(
                            describe(((SpriteBackground) scene.getBackground()).getSprite())).append('\n');
                }
                entities(scene, "  ", out);
            }
        } else if (activity != null) {
            views(activity.getWindow().getDecorView(), "  ", out);
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog");
            if (dialog instanceof AlertDialog) {
                final AlertDialog alert = (AlertDialog) dialog;
                out.append(" \"").append(shadowOf(alert).getTitle()).append("\": ")
                        .append(shadowOf(alert).getMessage());
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    final Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        out.append(" [").append(button.getText()).append(']');
                    }
                }
            }
            out.append('\n');
        }
        final List<Toast> toasts = shadowOf(this.app).getShownToasts();
        if (this.toastsSeen < toasts.size()) {
            note("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
            this.toastsSeen = toasts.size();
        }
        out.append(this.events);
        this.events.setLength(0);
        return out.toString();
    }

    private static void entities(final IEntity parent, final String indent, final StringBuilder out) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final IEntity child = parent.getChild(i);
            if (!child.isVisible()) {
                continue;
            }
            final String name = describe(child);
            if (name != null) {
                out.append(indent).append(name).append(String.format(Locale.US, " at (%.0f, %.0f)",
                        child.getX(), child.getY()));
                if (child.getAlpha() < 1) {
                    out.append(String.format(Locale.US, " alpha %.2f", child.getAlpha()));
                }
                out.append('\n');
            }
            entities(child, name == null ? indent : indent + "  ", out);
        }
    }

    private static String describe(final IEntity entity) {
        if (entity instanceof Text) {
            return "text \"" + ((Text) entity).getText() + "\"";
        }
        if (entity instanceof BaseSprite) {
            final Object source = ((BaseSprite) entity).getTextureRegion().getTextureSource();
            String name = String.valueOf(source);
            if (!name.startsWith("gfx/")) {
                name = source.getClass().getSimpleName();
            }
            if (entity instanceof AnimatedSprite) {
                name += " tile " + ((AnimatedSprite) entity).getCurrentTileIndex();
            }
            return name;
        }
        return null;
    }

    private static void views(final View view, final String indent, final StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append("text \"").append(((TextView) view).getText()).append("\"\n");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(indent).append("image ").append(((ImageView) view).getDrawable().getIntrinsicWidth())
                    .append('x').append(((ImageView) view).getDrawable().getIntrinsicHeight()).append('\n');
        } else if (!(view instanceof ViewGroup)) {
            out.append(indent).append(view.getClass().getSimpleName()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }

    /** The start: `Phone SECONDS [STATUS_FOLDER]`. */
    public static void main(final String[] args) {
        System.setProperty("phone.seconds", args.length > 0 ? args[0] : "10");
        System.setProperty("phone.status", args.length > 1 ? args[1] : "stubs/host/status");
        final Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the phone inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            final Phone phone = new Phone(new File(System.getProperty("phone.status")));
            final float seconds = Float.parseFloat(System.getProperty("phone.seconds"));
            phone.launch();
            System.out.print(phone.screen());
            Activity shown = phone.current();
            for (float t = 0; t < seconds; t += 0.5f) {
                phone.advance(0.5f);
                if (phone.current() != shown) {
                    shown = phone.current();
                    System.out.print(phone.screen());
                }
            }
            System.out.print(phone.screen());
            phone.shutdown();
        }
    }
}
