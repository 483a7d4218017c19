/*
 * Checks what holds across separate starts within one test: after a new start, the best times,
 * player name, rate counter and age answer; after a rotation, the board, cheat mode, clock, help
 * text and undo; and that a review is requested only once. Each test leaves its last driver in the
 * field for stop.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 and 17: what survives a new start or a rotation, and the review offered once. */
@RunWith(RobolectricTestRunner.class)
public class StateTest {
    /**
     * Holds whichever driver ran last, including one returned by recreate, so that the After
     * method stops that one.
     */
    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /** Solves a new level-1 game and confirms the name dialog with the given text typed. */
    private static void solveAndName(AppDriver driver, String typed) {
        driver.newGame(1);
        driver.playSolution();
        driver.waitFor(() -> driver.app.textEntryDialog != null && driver.app.textEntryDialog.isShowing(), 5000);
        EditText name = (EditText) AppDriver.get(driver.app, "textEntryLine");
        name.append(typed);
        name.append("\n");
        // Lets the main looper handle the confirmation before the caller goes on.
        driver.idle();
    }

    @Test
    public void bestTimesAndPreferencesSurviveANewStart() {
        driver = AppDriver.start();
        driver.answerAge(false);
        solveAndName(driver, "Ann");
        driver.stop();

        ShadowDialog.reset();
        driver = AppDriver.start();
        assertEquals("Ann", driver.app.highscore.getName(1, 0));
        assertEquals("Ann", AppDriver.get(driver.app, "playerName"));
        assertEquals(1, AppDriver.get(driver.app, "rateCounter"));
        assertEquals(0, ShadowDialog.getShownDialogs().size()); // news seen, age answered
        assertTrue(driver.app.ageVerification.confirmationIsValid());
        assertEquals(false, driver.app.ageVerification.userIsAdult());
    }

    @Test
    public void aGameInProgressSurvivesRotation() {
        driver = AppDriver.start();
        driver.newGame(1);
        Grid board = driver.app.playfield.playfield;
        int x = 0, y = 0;
        while (board.playfield[x][y].isPreSet()) x++;
        driver.tapCell(x, y);
        driver.tapCell(x, y);
        driver.click(R.id.button_in_game);
        // This is the third entry of the in-game menu, and the rotated game is later expected to
        // be in cheat mode.
        driver.clickItem(AppDriver.dialog(), 2);
        driver.run(1200);
        String text = driver.app.playfield.toString();
        long elapsed = driver.app.playfield.getElapsedTime();

        // recreate passes the saved bundle to start, which then keeps the static game state
        // instead of resetting it.
        AppDriver rotated = driver = driver.recreate();
        assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
        assertEquals(text, rotated.app.playfield.toString());
        assertTrue(rotated.app.playfield.isInCheatMode());
        assertTrue(Math.abs(rotated.app.playfield.getElapsedTime() - elapsed) < 1000);
        assertTrue(rotated.texts.contains(rotated.app.getString(R.string.help)));
        // Undo steps back through the two taps: ship part to water, then water to empty.
        rotated.key(KeyEvent.KEYCODE_U);
        assertEquals(GameConstants.WATER, rotated.app.playfield.playfield.getType(x, y));
        rotated.key(KeyEvent.KEYCODE_U);
        assertEquals(GameConstants.EMPTY, rotated.app.playfield.playfield.getType(x, y));
    }

    @Test
    public void theTenthSavedNameOffersTheReviewOnce() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("bimaru", 0);
        // Nine names count as saved before, so the name saved in this run is the tenth.
        preferences.edit().putInt("rate2Counter", 9).commit();
        driver = AppDriver.start();
        solveAndName(driver, "Ann");
        assertEquals(1, AppDriver.log("ReviewManager").size());
        driver.stop();
        assertTrue(preferences.getBoolean("rating2Shown", false));

        driver = AppDriver.start();
        solveAndName(driver, "");
        assertEquals(11, AppDriver.get(driver.app, "rateCounter"));
        // rateCounter goes from 10 to 11 even with an empty name, yet the log, kept across both
        // starts of this test, still holds a single review request.
        assertEquals(1, AppDriver.log("ReviewManager").size());
    }
}
