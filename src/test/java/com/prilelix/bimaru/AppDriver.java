package com.prilelix.bimaru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.prilelix.framework.Highscore;

import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as a user meets it: the launcher activity of the manifest, its window drawn as the
 * screen would, taps and keys on the real views, the game thread in real time.
 */
public class AppDriver {
    /** The stand-in for the game's server; it announces the installed version unless a test says otherwise. */
    public static final GameServer SERVER = startServer(BuildConfig.VERSION_CODE);

    public ActivityController<? extends Activity> controller;
    public bimaru app;
    public final List<String> texts = new ArrayList<>();

    public static AppDriver start() {
        return start(null);
    }

    @SuppressWarnings("unchecked")
    public static AppDriver start(Bundle savedState) {
        if (savedState == null) {
            // a new process: the app's static state starts as loaded
            GameConstants.gameStatus = GameConstants.desiredGameStatus = GameConstants.selectedElement = 0;
            GameConstants.classicEntry = GameConstants.generationDone = GameConstants.startGeneration = GameConstants.emergencyBreak = false;
            GameConstants.displayClock = true;
            GameConstants.startTime = 0;
            GraphicsConstants.paintRequestValid = false;
            GraphicsConstants.lastStatusPainted = 0;
        }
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
        Thread gameThread = app.playfield.gameThread;
        controller.pause().stop().destroy();
        try {
            gameThread.join(2000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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

    /** Draws the window into a bitmap as the screen would; texts keeps the strings drawn on it. */
    public Bitmap draw() {
        View decor = app.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        texts.clear();
        decor.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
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

    /** A key pressed and released, delivered as Android does: focused view first, then the activity. */
    public void key(int keyCode) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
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

    /** Writes the best-times file the app reads when it starts. */
    public static void writeBestTimes(Highscore table) throws IOException {
        try (OutputStreamWriter file = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(GameConstants.HIGHSCORE_FILE, 0), "UTF-8")) {
            file.write(table.toString());
        }
    }

    /** The best-times table as the app saved it to its file. */
    public static Highscore savedBestTimes() throws IOException {
        try (BufferedReader file = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().openFileInput(GameConstants.HIGHSCORE_FILE), "UTF-8"))) {
            Highscore saved = new Highscore(5, 10);
            if (!saved.fromString(file.readLine())) throw new AssertionError("unreadable best-times file");
            return saved;
        }
    }

    /** Answers the age question the app shows. */
    public void answerAge(boolean adult) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.button_kid) != null)
                dialog.findViewById(adult ? R.id.button_adult : R.id.button_kid).performClick();
        idle();
        draw();
    }

    /** The centre of an entry button under the grid. */
    public void tapButton(int slot) {
        Rect button = ((Rect[]) get(app.playfield.buttonField, "button"))[slot];
        tap(button.exactCenterX(), button.exactCenterY());
    }

    /** Plays the solution cell by cell: one tap for water, two for a ship part. */
    public void playSolution() {
        Grid solution = app.playfield.solutionPlayfield;
        for (int x = 0; x < solution.columns; x++)
            for (int y = 0; y < solution.rows; y++)
                if (!solution.playfield[x][y].isPreSet())
                    for (int taps = solution.playfield[x][y].isShip() ? 2 : 1; taps > 0; taps--)
                        tapCell(x, y);
    }

    /** The messages the app logged under a tag. */
    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    public int items(Dialog dialog) {
        return ((ListView) get(dialog, "listView")).getCount();
    }

    public static Object call(Object target, String name, int argument) {
        try {
            Method method = target.getClass().getDeclaredMethod(name, int.class);
            method.setAccessible(true);
            return method.invoke(target, argument);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** New game of the given level from the intro, up to the running game. */
    public void newGame(int level) {
        click(R.id.button_new_game);
        clickItem(dialog(), level - 1);
        waitFor(() -> GameConstants.gameStatus == GameConstants.IN_GAME, 20000);
    }
}
