package com.prilelix.bimaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user meets it: the launcher activity of the manifest, its window drawn as the
 * screen would, taps and keys on the real views, the game thread in real time.
 */
public class AppDriver {
    /** The stand-in for the game's server; it announces the installed version unless a test says otherwise. */
    public static final GameServer SERVER = startServer(BuildConfig.VERSION_CODE);

    public ActivityController<? extends Activity> controller;
    public bimaru app;

    public static AppDriver start() {
        return start(null);
    }

    @SuppressWarnings("unchecked")
    public static AppDriver start(Bundle savedState) {
        GameConstants.classicEntry = false;
        GameConstants.displayClock = true;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        AppDriver driver = new AppDriver();
        try {
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
            driver.controller = savedState == null ? controller.setup() : controller.setup(savedState);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        driver.app = (bimaru) driver.controller.get();
        driver.idle();
        driver.draw();
        return driver;
    }

    public static GameServer startServer(int version) {
        try {
            GameServer server = new GameServer(version);
            System.setProperty("bimaru.homeUrl", server.url());
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        controller.pause().stop().destroy();
        idle();
    }

    /** Rotation: the state is saved and a new activity is created from it. */
    public AppDriver recreate() {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        stop();
        return start(state);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper, the game thread and the screen run for a while. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            draw();
            SystemClock.sleep(20);
        }
    }

    public void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            draw();
            SystemClock.sleep(20);
        }
    }

    /** Draws the window into a bitmap as the screen would. */
    public Bitmap draw() {
        View decor = app.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void click(int id) {
        app.findViewById(id).performClick();
        idle();
        draw();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The showing alert whose title is the given string, or null. */
    public AlertDialog alert(int title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && app.getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                return (AlertDialog) dialog;
        return null;
    }

    public void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
        draw();
    }

    public void clickItem(Dialog dialog, int position) {
        ListView list = (ListView) get(dialog, "listView");
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
        draw();
    }

    public void touch(float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        app.playfield.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
        draw();
    }

    public void tap(float x, float y) {
        touch(x, y, MotionEvent.ACTION_DOWN);
        touch(x, y, MotionEvent.ACTION_UP);
    }

    /** The centre of a grid cell, a column (y = rows) or row (x = columns) number, as drawn. */
    public float[] cell(int x, int y) {
        int w = geometry("fieldWidth") / app.playfield.playfield.columns;
        int h = geometry("fieldHeight") / app.playfield.playfield.rows;
        return new float[] {geometry("fieldXOffset") + w * x + w / 2f, geometry("fieldYOffset") + h * y + h / 2f};
    }

    public void tapCell(int x, int y) {
        float[] p = cell(x, y);
        tap(p[0], p[1]);
    }

    public void key(int keyCode) {
        View focused = app.getWindow().getDecorView().findFocus();
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
        draw();
    }

    public int geometry(String name) {
        return (Integer) get(app.playfield, name);
    }

    public static Object get(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** New game of the given level from the intro, up to the running game. */
    public void newGame(int level) {
        click(R.id.button_new_game);
        clickItem(dialog(), level - 1);
        waitFor(() -> GameConstants.gameStatus == GameConstants.IN_GAME, 20000);
    }
}
