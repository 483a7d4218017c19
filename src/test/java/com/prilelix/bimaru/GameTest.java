/*
 * Plays whole games through AppDriver, which launches the manifest's launcher activity, sends taps
 * and keys to the real views and redraws the window after each step. Tests read the player's board
 * and the solution as two Grid objects of the playfield view and compare cell types against them.
 * The game thread generates puzzles and changes GameConstants.gameStatus on its own, so tests wait
 * on that status with waitFor instead of asserting right after a click. Each test starts its own
 * driver, and stop() tears it down afterwards.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.prilelix.framework.Highscore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 10: a whole game, played from the start as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The colours getRowColor is expected to return for a row number: BLUE while ship parts are
     * missing, BLACK when the count matches, RED when there is one too many.
     */
    private static final int BLUE = Color.argb(255, 20, 20, 255), BLACK = Color.argb(255, 20, 20, 20), RED = Color.argb(255, 255, 20, 20);
    /**
     * Each test assigns this first, because stop() dereferences it after every test.
     */
    private AppDriver driver;

    @After
    public void stop() {
        // Pauses, stops and destroys the activity, waits up to two seconds for the game thread to
        // end, then drains the main looper.
        driver.stop();
    }

    private Grid board() {
        // The grid the player edits, as opposed to solutionPlayfield, which holds the generated
        // answer.
        return driver.app.playfield.playfield;
    }

    private Grid solution() {
        return driver.app.playfield.solutionPlayfield;
    }

    /** The first cell that is not a clue and whose solution is (or is not) a ship part. */
    private int[] openCell(boolean ship) {
        // Scans row by row, so the match returned is the topmost, then leftmost. Throws if no
        // non-clue cell fits.
        for (int y = 0; y < board().rows; y++)
            for (int x = 0; x < board().columns; x++)
                if (!board().playfield[x][y].isPreSet() && solution().playfield[x][y].isShip() == ship)
                    return new int[] {x, y};
        throw new AssertionError("no such cell");
    }

    /**
     * True when every cell that is not a clue is EMPTY. After undo or restart it shows the board
     * is back to its clues only.
     */
    private boolean onlyClues() {
        for (int x = 0; x < board().columns; x++)
            for (int y = 0; y < board().rows; y++)
                if (!board().playfield[x][y].isPreSet() && board().getType(x, y) != GameConstants.EMPTY) return false;
        return true;
    }

    private String clock() {
        // Looks only at the strings caught by the last draw(), so it reports the last frame drawn.
        // It returns a running time like 00:00:05 or the help or relax text shown in its place,
        // and null if neither was drawn.
        for (String text : driver.texts)
            if (text.matches("\\d\\d:\\d\\d:\\d\\d") || text.equals(driver.app.getString(R.string.help)) || text.equals(driver.app.getString(R.string.relax)))
                return text;
        return null;
    }

    @Test
    public void newGameGeneratesAPuzzleOfTheChosenLevel() {
        driver = AppDriver.start();
        driver.click(R.id.button_new_game);
        Dialog levels = AppDriver.dialog();
        // The level dialog offers five levels; item 2 is level 3.
        assertEquals(5, ((ListView) AppDriver.get(levels, "listView")).getCount());
        driver.clickItem(levels, 2);
        // Right after the pick, the game thread is still generating, so the status is
        // IN_GENERATION, not yet IN_GAME.
        assertEquals(GameConstants.IN_GENERATION, GameConstants.gameStatus);
        driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_GAME, 20000);
        // Level 3 gives a side of 10 and the fleet {4, 3, 2, 1, 0}, taken from the third entries
        // of Grid's level tables.
        assertEquals(10, board().columns);
        assertArrayEquals(new int[] {4, 3, 2, 1, 0}, board().ships);
        assertNotNull(driver.app.findViewById(R.id.button_in_game));
        assertNull(driver.app.findViewById(R.id.button_new_game));
        driver.run(1100);
        assertNotEquals("00:00:00", clock());
        // After 1.1 s the clock has moved past zero but is still below ten seconds.
        assertTrue(clock().startsWith("00:00:0"));
    }

    @Test
    public void aTapOnTheRadarCancelsGeneration() {
        driver = AppDriver.start();
        driver.click(R.id.button_new_game);
        // Item 4 is level 5, the largest board, which leaves time to tap while it is generated.
        driver.clickItem(AppDriver.dialog(), 4);
        // the tap comes while the game thread generates behind the radar
        long end = System.currentTimeMillis() + 2000;
        while (GameConstants.startGeneration && System.currentTimeMillis() < end) Thread.onSpinWait();
        // A point 10 px inside the field's top-left corner lies on the radar drawn during
        // generation.
        driver.tap(driver.geometry("fieldXOffset") + 10, driver.geometry("fieldYOffset") + 10);
        driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_INTRO, 5000);
        // Running on for a second checks that the finished generation does not pull the app back
        // into a game.
        driver.run(1000);
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
        assertNotNull(driver.app.findViewById(R.id.button_new_game));
    }

    @Test
    public void tapsCycleCellsShapeShipsAndColourTheNumbers() {
        driver = AppDriver.start();
        driver.newGame(1);
        // A cell whose answer is water: one tap makes it WATER, a second a ship part, a third
        // EMPTY again.
        int[] c = openCell(false);
        driver.tapCell(c[0], c[1]);
        assertEquals(GameConstants.WATER, board().getType(c[0], c[1]));
        driver.tapCell(c[0], c[1]);
        assertTrue(GameConstants.isShip(board().getType(c[0], c[1])));
        driver.tapCell(c[0], c[1]);
        assertEquals(GameConstants.EMPTY, board().getType(c[0], c[1]));

        // a row with ship parts still to find: blue, then black when they are all set, red with one more
        int row = 0;
        while (rowClueShips(row) == board().rowValues[row] || board().columns - board().rowValues[row] == rowClueWater(row)) row++;
        // The loop skips rows whose ship parts are all clues and rows whose water is all clues,
        // because the check needs both a ship cell to set and a free water cell for the extra
        // part. Example: 6 columns with a row number of 2 leaves 4 water cells; with 4 water clues
        // no extra cell exists.
        assertEquals(BLUE, AppDriver.call(driver.app.playfield, "getRowColor", row));
        // Ends as the last non-clue water cell of the row, the cell later turned into one ship
        // part too many.
        int extra = -1;
        for (int x = 0; x < board().columns; x++) {
            if (board().playfield[x][row].isPreSet()) continue;
            if (solution().playfield[x][row].isShip()) {
                driver.tapCell(x, row);
                driver.tapCell(x, row);
            } else {
                extra = x;
            }
        }
        assertEquals(BLACK, AppDriver.call(driver.app.playfield, "getRowColor", row));
        driver.tapCell(extra, row);
        driver.tapCell(extra, row);
        assertEquals(RED, AppDriver.call(driver.app.playfield, "getRowColor", row));
        // The third tap clears the extra part so the row is correct again before the ship check.
        driver.tapCell(extra, row);

        // a whole ship, closed with water all round, takes its shapes; the fleet display greys it
        int[] left = board().leftShips.clone();
        int[] ship = wholeShipWithoutClues();
        int length = ship[2];
        for (int i = 0; i < length; i++) {
            int x = ship[0] + (ship[3] == GameConstants.LEFT ? i : 0), y = ship[1] + (ship[3] == GameConstants.UP ? i : 0);
            while (!board().playfield[x][y].isShip()) driver.tapCell(x, y);
            // Every neighbour, diagonals included, that is water in the solution is tapped until
            // it shows WATER, closing the ship on all sides.
            for (int nx = Math.max(0, x - 1); nx <= Math.min(board().columns - 1, x + 1); nx++)
                for (int ny = Math.max(0, y - 1); ny <= Math.min(board().rows - 1, y + 1); ny++)
                    while (!solution().playfield[nx][ny].isShip() && board().getType(nx, ny) != GameConstants.WATER) driver.tapCell(nx, ny);
        }
        for (int i = 0; i < length; i++) {
            int x = ship[0] + (ship[3] == GameConstants.LEFT ? i : 0), y = ship[1] + (ship[3] == GameConstants.UP ? i : 0);
            // The board shows the same end and centre shapes as the solution, e.g. LEFT, CENTER,
            // RIGHT for a ship of three across.
            assertEquals(solution().getType(x, y), board().getType(x, y));
        }
        // Exactly one ship of this length is counted off the fleet left to find.
        assertEquals(left[length - 1] - 1, board().leftShips[length - 1]);
    }

    /** x, y, length and first type of a ship of the solution none of whose cells is a clue. */
    private int[] wholeShipWithoutClues() {
        // Scans column by column and starts a ship only at a SUB, LEFT or UP cell, the first cell
        // of each ship.
        for (int x = 0; x < board().columns; x++)
            for (int y = 0; y < board().rows; y++) {
                int type = solution().getType(x, y);
                if (type != GameConstants.SUB && type != GameConstants.LEFT && type != GameConstants.UP) continue;
                int length = 1, dx = type == GameConstants.LEFT ? 1 : 0, dy = type == GameConstants.UP ? 1 : 0;
                // For LEFT at x, with CENTER at x+1 and RIGHT at x+2: length goes to 2
                // unconditionally, to 3 because x+1 is CENTER, and stops because x+2 is not,
                // giving 3. A SUB stays at 1, and dx and dy stay 0.
                while (type != GameConstants.SUB && (length == 1 || solution().getType(x + (length - 1) * dx, y + (length - 1) * dy) == GameConstants.CENTER))
                    length++;
                boolean clue = false;
                // The ship is rejected if any one of its cells is a clue.
                for (int i = 0; i < length; i++) clue |= board().playfield[x + i * dx][y + i * dy].isPreSet();
                if (!clue) return new int[] {x, y, length, type};
            }
        throw new AssertionError("every ship has a clue");
    }

    /**
     * Counts clue cells of the row that are not ship parts.
     */
    private int rowClueWater(int row) {
        int water = 0;
        for (int x = 0; x < board().columns; x++)
            if (board().playfield[x][row].isPreSet() && !board().playfield[x][row].isShip()) water++;
        return water;
    }

    /**
     * Counts clue cells of the row that are ship parts.
     */
    private int rowClueShips(int row) {
        int ships = 0;
        for (int x = 0; x < board().columns; x++)
            if (board().playfield[x][row].isShip() && board().playfield[x][row].isPreSet()) ships++;
        return ships;
    }

    @Test
    public void numbersFillLinesWithWaterAndUndoTakesBackWholeSteps() {
        driver = AppDriver.start();
        driver.newGame(1);
        Grid board = board();
        int[] c = openCell(false);
        // cell(columns, y) is the centre of the row number beside the grid. A tap there fills the
        // row's open cells with water.
        driver.tap(driver.cell(board.columns, c[1])[0], driver.cell(board.columns, c[1])[1]);
        for (int x = 0; x < board.columns; x++)
            assertTrue(board.playfield[x][c[1]].isPreSet() || board.getType(x, c[1]) == GameConstants.WATER);
        // cell(columns, rows), the corner below the row numbers, is the undo field.
        driver.tapCell(board.columns, board.rows);
        assertTrue(onlyClues());

        // cell(x, rows) is the centre of the column number under the grid.
        driver.tap(driver.cell(c[0], board.rows)[0], driver.cell(c[0], board.rows)[1]);
        for (int y = 0; y < board.rows; y++)
            assertTrue(board.playfield[c[0]][y].isPreSet() || board.getType(c[0], y) == GameConstants.WATER);
        driver.tapCell(board.columns, board.rows);
        assertTrue(onlyClues());

        // the entry buttons act on the selected cell: clear, water, ship, fill column, fill row, undo
        driver.tapCell(c[0], c[1]);
        driver.tapButton(0);
        assertEquals(GameConstants.EMPTY, board.getType(c[0], c[1]));
        driver.tapButton(2);
        assertTrue(GameConstants.isShip(board.getType(c[0], c[1])));
        driver.tapButton(1);
        assertEquals(GameConstants.WATER, board.getType(c[0], c[1]));
        driver.tapButton(4);
        for (int x = 0; x < board.columns; x++)
            assertTrue(board.playfield[x][c[1]].isPreSet() || board.getType(x, c[1]) == GameConstants.WATER);
        driver.tapButton(5);
        // Undo takes back only the row fill, so the water set by button 1 stays.
        for (int x = 0; x < board.columns; x++)
            if (!board.playfield[x][c[1]].isPreSet())
                assertEquals(x == c[0] ? GameConstants.WATER : GameConstants.EMPTY, board.getType(x, c[1]));
        driver.tapButton(3);
        for (int y = 0; y < board.rows; y++)
            assertTrue(board.playfield[c[0]][y].isPreSet() || board.getType(c[0], y) == GameConstants.WATER);
        // Six undos exceed the steps still recorded, so the last one shows the no-more-undos
        // toast.
        for (int taps = 0; taps < 6; taps++) driver.tapButton(5);
        assertTrue(onlyClues());
        assertEquals(driver.app.getString(R.string.noMoreUndos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classicEntryPaintsThePickedTypeWhileDragging() {
        driver = AppDriver.start();
        // The kid answer is clicked on whichever shown dialog has the age buttons.
        driver.answerAge(false);
        driver.click(R.id.button_settings);
        // Settings item 2 turns on classic entry, which gives twelve entry buttons, not six.
        driver.clickItem(AppDriver.dialog(), 2);
        assertEquals(driver.app.getString(R.string.classicEntry) + " " + driver.app.getString(R.string.activated), ShadowToast.getTextOfLatestToast());
        driver.newGame(1);
        assertEquals(12, driver.app.playfield.buttonField.numberOfButtons);
        int row = 0, x = 0;
        // Finds three neighbouring non-clue cells in one row. x runs from 0 to 3, so x + 2 stays
        // at most 5 on the 6-wide level 1 board.
        while (board().playfield[x][row].isPreSet() || board().playfield[x + 1][row].isPreSet() || board().playfield[x + 2][row].isPreSet()) {
            if (++x > 3) {
                x = 0;
                row++;
            }
        }
        driver.tapCell(x, row);
        assertEquals(GameConstants.EMPTY, board().getType(x, row));
        // In classic entry the button slot is the type constant it sets.
        driver.tapButton(GameConstants.LEFT);
        assertEquals(GameConstants.LEFT, board().getType(x, row));
        driver.tapButton(GameConstants.WATER);
        // With water picked, a down, two moves and an up paint each cell passed.
        driver.touch(driver.cell(x, row)[0], driver.cell(x, row)[1], MotionEvent.ACTION_DOWN);
        driver.touch(driver.cell(x + 1, row)[0], driver.cell(x + 1, row)[1], MotionEvent.ACTION_MOVE);
        driver.touch(driver.cell(x + 2, row)[0], driver.cell(x + 2, row)[1], MotionEvent.ACTION_MOVE);
        driver.touch(driver.cell(x + 2, row)[0], driver.cell(x + 2, row)[1], MotionEvent.ACTION_UP);
        assertArrayEquals(new int[] {1, 1, 1}, new int[] {board().getType(x, row), board().getType(x + 1, row), board().getType(x + 2, row)});
        // a submarine keyed in counts off the fleet at once
        int subs = board().leftShips[0];
        // Key 8 acts on x + 2, where the drag ended, so the selection follows the drag.
        driver.key(KeyEvent.KEYCODE_8);
        assertEquals(GameConstants.SUB, board().getType(x + 2, row));
        assertEquals(subs - 1, board().leftShips[0]);
    }

    @Test
    public void keysMoveTheCursorSetCellsFillAndUndo() {
        driver = AppDriver.start();
        driver.newGame(1);
        int[] c = openCell(false);
        // The cursor's start is read by reflection, so the loops below step only as far as needed.
        int x = (Integer) AppDriver.get(driver.app.playfield, "selectedFieldX");
        int y = (Integer) AppDriver.get(driver.app.playfield, "selectedFieldY");
        for (; y < c[1]; y++) driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        for (; x < c[0]; x++) driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        for (; x > c[0]; x--) driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_2);
        assertTrue(GameConstants.isShip(board().getType(c[0], c[1])));
        driver.key(KeyEvent.KEYCODE_X);
        assertEquals(GameConstants.EMPTY, board().getType(c[0], c[1]));
        // Key 1 puts something in the cell, and DEL clears it again.
        driver.key(KeyEvent.KEYCODE_1);
        driver.key(KeyEvent.KEYCODE_DEL);
        assertEquals(GameConstants.EMPTY, board().getType(c[0], c[1]));
        // Enter on an empty cell sets water.
        driver.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(GameConstants.WATER, board().getType(c[0], c[1]));

        // right off the grid to the row's number: Enter fills the row; U undoes it
        for (; x < board().columns; x++) driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_ENTER);
        for (int i = 0; i < board().columns; i++)
            assertTrue(board().playfield[i][c[1]].isPreSet() || board().getType(i, c[1]) == GameConstants.WATER);
        driver.key(KeyEvent.KEYCODE_U);
        // down the row numbers to the undo corner: Enter takes back the water set with Enter
        for (; y < board().rows; y++) driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(onlyClues());
        // on to the column numbers: Enter fills the first column
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_ENTER);
        for (int i = 0; i < board().rows; i++)
            assertTrue(board().playfield[0][i].isPreSet() || board().getType(0, i) == GameConstants.WATER);
    }

    @Test
    public void solvingStoresABestTimeUnderANameWithoutSpaces() throws Exception {
        driver = AppDriver.start();
        driver.newGame(1);
        // Each water cell gets one tap and each ship cell two; clue cells are skipped.
        driver.playSolution();
        driver.waitFor(() -> driver.app.textEntryDialog != null && driver.app.textEntryDialog.isShowing(), 5000);
        assertEquals(GameConstants.IN_AFTER_GAME, GameConstants.gameStatus);
        // The clock is read once and again 1.1 s later. The unchanged text shows it stopped when
        // the puzzle was solved, at the score.
        driver.run(600);
        String time = clock();
        driver.run(1100);
        assertEquals(time, clock());
        assertEquals(GameConstants.timeToString(driver.app.playfield.getScore()), time);

        EditText name = (EditText) AppDriver.get(driver.app, "textEntryLine");
        name.append("Ann Lee");
        // A name with a space is refused whole and the field stays empty.
        assertEquals("", name.getText().toString());
        name.append("Ann");
        // The newline submits the name and closes the dialog.
        name.append("\n");
        driver.idle();
        assertFalse(driver.app.textEntryDialog.isShowing());
        // Level 1, rank 0: the new time is first in the table and is saved to the best-times file
        // as well.
        assertEquals("Ann", driver.app.highscore.getName(1, 0));
        assertEquals(driver.app.playfield.getScore(), driver.app.highscore.getScore(1, 0));
        assertEquals("Ann", AppDriver.savedBestTimes().getName(1, 0));

        // the first switch after a game shows an ad first; the intro returns about 15 s later
        AlertDialog ad = driver.alert(R.string.advertisement);
        assertEquals(GameConstants.IN_INTERSTITIAL, GameConstants.gameStatus);
        driver.press(ad, AlertDialog.BUTTON_NEGATIVE);
        driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_INTRO, 20000);
    }

    @Test
    public void aTimeThatIsNoBestTimeOnlyGivesAToast() throws Exception {
        Highscore table = new Highscore(5, 10);
        // Ten level-1 entries with scores 1 to 10 fill the table before the app starts reading it.
        for (int i = 0; i < 10; i++) table.storeScore(1, 1 + i, "Bo");
        AppDriver.writeBestTimes(table);
        driver = AppDriver.start();
        driver.newGame(1);
        driver.playSolution();
        // Here the ad comes first; the name dialog is never created, which leaves textEntryDialog
        // null.
        driver.waitFor(() -> driver.alert(R.string.advertisement) != null, 5000);
        driver.press(driver.alert(R.string.advertisement), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(GameConstants.IN_AFTER_GAME, GameConstants.gameStatus);
        assertNull(driver.app.textEntryDialog);
        assertEquals(GameConstants.timeToString(driver.app.playfield.getScore()) + " - " + driver.app.getString(R.string.noHighscore),
                ShadowToast.getTextOfLatestToast());
        // The table is unchanged: its tenth place still belongs to the old entries.
        assertEquals("Bo", driver.app.highscore.getName(1, 9));
    }

    @Test
    public void theInGameMenuRestartsTestsAndShowsTheSolution() {
        driver = AppDriver.start();
        driver.newGame(1);
        int[] water = openCell(false);
        driver.tapCell(water[0], water[1]);
        driver.click(R.id.button_in_game);
        // Menu item 0 restarts the puzzle and takes back the water just set.
        driver.clickItem(AppDriver.dialog(), 0);
        assertTrue(onlyClues());
        driver.key(KeyEvent.KEYCODE_U);
        // Restarting also clears the undo history.
        assertEquals(driver.app.getString(R.string.noMoreUndos), ShadowToast.getTextOfLatestToast());

        // a wrong ship part: the test field crosses it out in red, and "Help" replaces the clock
        driver.tapCell(water[0], water[1]);
        driver.tapCell(water[0], water[1]);
        driver.click(R.id.button_in_game);
        // Menu item 2 tests the board and marks the game as no longer eligible for a best time.
        driver.clickItem(AppDriver.dialog(), 2);
        assertEquals(driver.app.getString(R.string.cheatNoHighscore), ShadowToast.getTextOfLatestToast());
        Bitmap screen = driver.draw();
        int[] origin = new int[2];
        driver.app.playfield.getLocationInWindow(origin);
        float[] centre = driver.cell(water[0], water[1]);
        // The pixel at the cell's centre, shifted by the view's place in the window, is pure red.
        assertEquals(Color.RED, screen.getPixel(origin[0] + Math.round(centre[0]), origin[1] + Math.round(centre[1])));
        assertEquals(driver.app.getString(R.string.help), clock());

        driver.click(R.id.button_in_game);
        // Menu item 1 shows the solution, copying it onto the board before the app returns to the
        // intro.
        driver.clickItem(AppDriver.dialog(), 1);
        assertEquals(driver.app.getString(R.string.tryAgain), ShadowToast.getTextOfLatestToast());
        assertEquals(GameConstants.IN_SHOW_SOLUTION, GameConstants.gameStatus);
        for (int x = 0; x < board().columns; x++)
            for (int y = 0; y < board().rows; y++)
                assertEquals(solution().getType(x, y), board().getType(x, y));
        driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_INTRO, 15000);
    }

    @Test
    public void backAsksInAGameAndLeavesTheIntroToAndroid() {
        driver = AppDriver.start();
        driver.newGame(1);
        driver.key(KeyEvent.KEYCODE_BACK);
        AlertDialog quit = driver.alert(R.string.quit);
        assertEquals(driver.app.getString(R.string.reallyQuitGame), org.robolectric.Shadows.shadowOf(quit).getMessage().toString());
        // Confirming quit shows the ad before the intro.
        driver.press(quit, AlertDialog.BUTTON_POSITIVE);
        driver.press(driver.alert(R.string.advertisement), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);

        // elsewhere, here with the solution shown, Back returns to the intro
        driver.newGame(1);
        driver.click(R.id.button_in_game);
        driver.clickItem(AppDriver.dialog(), 1);
        driver.key(KeyEvent.KEYCODE_BACK);
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
        // The first Back from the shown solution only returns to the intro; a second Back from the
        // intro finishes the activity.
        assertFalse(driver.app.isFinishing());
        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue(driver.app.isFinishing());
    }
}
