/*
 * Checks the puzzle grid's deduction rules, ship counting, generation and saving. The small cases
 * build a 6 x 6 grid with board(), run executeFillStrategies() once and read the result back row
 * by row with types(). Those grids' line numbers of 7 keep number rules quiet unless a test sets
 * one. The generation test drives the app through all five levels and checks each solution for a
 * legal fleet. It then repeats the deductions from the clues alone until weight() stops changing
 * and expects that solution. The last test round-trips a game, with its undo steps, through
 * saveState/restoreState and the text form.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * Short names for the cell types used in the boards below; S is the type the rules write for a
     * ship cell whose part is not fixed, as row 5 of the number test shows.
     */
    private static final int E = GameConstants.EMPTY, W = GameConstants.WATER, S = GameConstants.TENTATIVE;

    /** A 6 x 6 board of level 1 (fleet 3, 2, 2, 1, 1, 1) with the given cells set as columns x rows. */
    private static Grid board(int[][] cells) {
        Grid grid = new Grid();
        grid.init();
        // The outer array is read as rows, cells[y][x], and written to playfield[x][y], so each
        // literal row in a test is one row of the board.
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 6; x++)
                grid.playfield[x][y].setType(cells[y][x]);
        // numbers no line of six cells can reach, so that no number rule fires
        for (int i = 0; i < 6; i++) {
            grid.rowValues[i] = 7;
            grid.columnValues[i] = 7;
        }
        return grid;
    }

    /**
     * Reads the types back in the same row-major form board() takes them in, so types(grid)[y] is
     * row y from left to right.
     */
    private static int[][] types(Grid grid) {
        int[][] cells = new int[6][6];
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 6; x++)
                cells[y][x] = grid.getType(x, y);
        return cells;
    }

    @Test
    public void generateGivesAPuzzleTheDeductionsSolveOnEveryLevel() {
        AppDriver driver = AppDriver.start();
        // Each level is generated through the app; the wait allows up to 30 s for the status to
        // reach IN_GAME before the checks, and the time taken is printed.
        for (int level = 1; level <= 5; level++) {
            long started = System.currentTimeMillis();
            driver.app.playfield.setSize(level);
            driver.app.toGenerate();
            driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_GAME, 30000);
            System.out.println("level " + level + " generated in " + (System.currentTimeMillis() - started) + " ms");
            Grid solution = driver.app.playfield.solutionPlayfield;
            Grid player = driver.app.playfield.playfield;
            // The player's grid must carry the level that was set.
            assertEquals(level, player.size);

            // a valid fleet placement matching its numbers
            Grid check = new Grid();
            check.init();
            // A separate grid receives the solution; calculateLeftShips() on it must leave all
            // five counts at zero, so every ship of the fleet is found complete.
            check.copyFrom(solution);
            check.calculateLeftShips();
            assertArrayEquals(new int[5], check.leftShips);
            int fleetCells = 0;
            // ships[i] counts the ships of length i + 1, so the fleet 3, 2, 2, 1, 1, 1 of level 1
            // gives 3 * 1 + 2 * 2 + 1 * 3 = 10 cells.
            for (int i = 0; i < 5; i++) fleetCells += solution.ships[i] * (i + 1);
            int shipCells = 0;
            for (int x = 0; x < solution.columns; x++) {
                int column = 0;
                for (int y = 0; y < solution.rows; y++) {
                    if (!solution.playfield[x][y].isShip()) continue;
                    shipCells++;
                    column++;
                    // Only the four diagonal neighbours are checked: a diagonal cell is never part
                    // of the same straight ship, so a ship cell there means two ships touch at a
                    // corner.
                    for (int d = -1; d <= 1; d += 2)
                        for (int e = -1; e <= 1; e += 2)
                            if (x + d >= 0 && x + d < solution.columns && y + e >= 0 && y + e < solution.rows)
                                assertFalse(solution.playfield[x + d][y + e].isShip());
                }
                // The count of ship cells in each column must equal that column's number.
                assertEquals(solution.columnValues[x], column);
            }
            // With the left counts at zero, the total rules out ship cells beyond the fleet.
            assertEquals(fleetCells, shipCells);

            // the player's board holds the clues alone; the deductions solve it from them
            Grid deduced = new Grid();
            deduced.init();
            deduced.copyFrom(player);
            int clues = 0;
            for (int x = 0; x < player.columns; x++)
                for (int y = 0; y < player.rows; y++) {
                    // Clue flags agree between solution and player board; a clue shows the
                    // solution's type, and every other cell starts EMPTY.
                    assertEquals(solution.playfield[x][y].isPreSet(), player.playfield[x][y].isPreSet());
                    if (player.playfield[x][y].isPreSet()) {
                        clues++;
                        assertEquals(solution.getType(x, y), player.getType(x, y));
                    } else {
                        assertEquals(E, player.getType(x, y));
                    }
                }
            assertTrue(clues <= GameConstants.MAX_CLUES);
            // Starting at -1 forces a first pass; passes then repeat until one leaves weight()
            // unchanged, the fixed point of the deductions.
            long weight = -1;
            while (weight != deduced.weight()) {
                weight = deduced.weight();
                deduced.executeFillStrategies();
            }
            // The fixed point must be a solved board whose ship cells match the solution cell by
            // cell, so the clues alone lead the rules to this solution.
            assertTrue(deduced.isSolved());
            for (int x = 0; x < player.columns; x++)
                for (int y = 0; y < player.rows; y++)
                    assertEquals(solution.playfield[x][y].isShip(), deduced.playfield[x][y].isShip());
            // The app goes back to the intro before the next level is set and generated.
            driver.app.toIntro();
        }
        driver.stop();
    }

    @Test
    public void numbersFillFinishedLinesWithWaterAndOpenLinesWithShips() {
        Grid grid = board(new int[][] {
                {S, E, E, E, E, E},
                {W, E, E, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E}});
        grid.rowValues[0] = 1; // its one ship is found: water in the rest
        grid.rowValues[2] = 1; // nothing found yet, six cells open: no rule fires
        grid.rowValues[5] = 6; // all six cells must be ships
        // One pass is enough for all three rows.
        grid.executeFillStrategies();
        assertArrayEquals(new int[] {S, W, W, W, W, W}, types(grid)[0]);
        assertArrayEquals(new int[] {E, E, E, E, E, E}, types(grid)[2]);
        assertArrayEquals(new int[] {S, S, S, S, S, S}, types(grid)[5]);
    }

    @Test
    public void shipsFixTheirNeighbours() {
        // A SUB at (0,0), a LEFT end at (3,1) with water already at (4,1), and a CENTER at (2,3)
        // with a ship at (1,3) to its left.
        Grid grid = board(new int[][] {
                {GameConstants.SUB, E, E, E, E, E},
                {E, E, E, GameConstants.LEFT, W, E},
                {E, E, E, E, E, E},
                {E, S, GameConstants.CENTER, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E}});
        // Cell (1,0) beside the SUB becomes a preset EMPTY clue, which the rule must leave alone.
        grid.playfield[1][0].preset(E);
        grid.executeFillStrategies();
        // cells is indexed [y][x], so cells[1][0] is the cell below the SUB.
        int[][] cells = types(grid);
        // a one-cell ship: water all round, but a preset cell is never written
        assertEquals(W, cells[1][0]);
        assertEquals(W, cells[1][1]);
        assertEquals(E, cells[0][1]);
        // a left end: water behind and beside, ship in front, which is not written over
        assertArrayEquals(new int[] {W, W, W}, new int[] {cells[1][2], cells[0][3], cells[2][3]});
        assertEquals(W, cells[1][4]);
        // a middle part beside a ship lies across: ship on both sides, water above and below
        assertArrayEquals(new int[] {S, S, W, W}, new int[] {cells[3][1], cells[3][3], cells[2][2], cells[4][2]});

        // A CENTER with no ship next to it and no line numbers in play, so its direction is open.
        Grid open = board(new int[][] {
                {E, E, E, E, E, E},
                {E, E, E, E, E, E},
                {E, E, GameConstants.CENTER, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E}});
        open.executeFillStrategies();
        // its line unknown, only the corners are water
        assertArrayEquals(new int[] {W, E, W}, Arrays.copyOfRange(types(open)[1], 1, 4));
        assertArrayEquals(new int[] {E, GameConstants.CENTER, E}, Arrays.copyOfRange(types(open)[2], 1, 4));
        assertArrayEquals(new int[] {W, E, W}, Arrays.copyOfRange(types(open)[3], 1, 4));
    }

    @Test
    public void aLineAsLongAsTheLongestShipIsClosed() {
        // Row 0 holds a run of three ship cells, the length of the longest ship of level 1, so
        // both ends must be water; row 3 holds a run of two, which could still grow, so its ends
        // stay EMPTY.
        Grid grid = board(new int[][] {
                {E, S, S, S, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E},
                {E, S, S, E, E, E},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E}});
        grid.executeFillStrategies();
        assertEquals(W, grid.getType(0, 0));
        assertEquals(W, grid.getType(4, 0));
        assertEquals(E, grid.getType(0, 3));
        assertEquals(E, grid.getType(3, 3));
    }

    @Test
    public void leftShipsCountOnlyCompleteShips() {
        // Row 0 holds a complete three-ship and a complete SUB; the run in row 2 is open at x = 2,
        // and the UP at (4,2) has a RIGHT below it, so neither of those counts.
        Grid grid = board(new int[][] {
                {GameConstants.LEFT, GameConstants.CENTER, GameConstants.RIGHT, W, GameConstants.SUB, W},
                {W, W, W, W, W, W},
                {GameConstants.LEFT, S, E, W, GameConstants.UP, W},
                {W, W, W, W, GameConstants.RIGHT, W},
                {E, E, E, E, E, E},
                {E, E, E, E, E, E}});
        grid.calculateLeftShips();
        // leftShips is the fleet count minus the complete ships of each length: level 1 has {3, 2,
        // 1, 0, 0}, and with one SUB and one three-ship complete that gives {2, 2, 0, 0, 0}.
        assertArrayEquals(new int[] {2, 2, 0, 0, 0}, grid.leftShips);
    }

    @Test
    public void aGameSurvivesItsTextFormAndSavedState() {
        AppDriver driver = AppDriver.start();
        driver.newGame(1);
        Playfield playfield = driver.app.playfield;
        // Steps right along the top row to its first cell that is not a clue, so the taps land on
        // a free cell.
        int x = 0, y = 0;
        while (playfield.playfield.playfield[x][y].isPreSet()) x++;
        // Two taps take the cell from EMPTY through WATER to a ship type, leaving two undo steps;
        // a third tap returns it to EMPTY, as the undo order below confirms.
        driver.tapCell(x, y);
        driver.tapCell(x, y);
        String text = playfield.toString();
        // Text and state are taken after two taps; the third tap then changes the board, so the
        // restore has something to bring back.
        Bundle state = playfield.saveState();
        driver.tapCell(x, y);
        assertEquals(E, playfield.playfield.getType(x, y));

        // Restoring brings back the board and its undo history: two undos step back through WATER
        // to EMPTY.
        playfield.restoreState(state);
        assertEquals(text, playfield.toString());
        assertTrue(GameConstants.isShip(playfield.playfield.getType(x, y)));
        playfield.undo();
        assertEquals(W, playfield.playfield.getType(x, y));
        playfield.undo();
        assertEquals(E, playfield.playfield.getType(x, y));

        // The text form loads back to exactly the same text.
        assertTrue(playfield.fromString(text));
        assertEquals(text, playfield.toString());
        // An invalid text is rejected with false and leaves the board at weight 0.
        assertFalse(playfield.fromString("+++play+++9xx"));
        assertEquals(0, playfield.playfield.weight());
        driver.stop();
    }
}
