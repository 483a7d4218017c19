/*
 * Shows and runs one puzzle of a ship-placement logic game as an Android View, turning keys and
 * touches into cell changes on the player's grid. playfield holds the player's entries and
 * solutionPlayfield the answer with its preset clue cells; generate fills both, fieldSolved
 * compares them, and toString and fromString carry them through saveState and restoreState. Edits
 * log the previous cell types in a MoveList so undo can revert a whole step. draw renders into an
 * off-screen bitmap, running setDimensions before any painting, and onDraw copies it out and adds
 * the clock. Game status, selection, start time and the emergency break live in static
 * GameConstants fields.
 */
package com.prilelix.bimaru;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

/**
 * Key work is done by onKeyDown and actionKeyCode; the View.OnKeyListener callback onKey returns
 * false and handles nothing.
 */
public class Playfield extends View implements View.OnKeyListener, View.OnFocusChangeListener {

    /**
     * Background thread managed by startThreads and stopThreads; this class writes its dropDead
     * flag and its lastHighscoreDisplayed level, which drawField uses to pick whose top times to
     * show.
     */
    public GameThread gameThread;
    /**
     * Set by cheat; while true during IN_GAME, drawField flags cells that disagree with the
     * solution and onDraw shows the help text in place of the clock.
     */
    public boolean inCheatMode;
    /**
     * Result of the last fieldSolved call made after an edit; reset and restart set it back to
     * false.
     */
    public boolean isSolved;
    /**
     * The player's grid; playfield.playfield[x][y] is indexed by column first, then row.
     */
    public Grid playfield;
    /**
     * The answer grid; its cells marked preset are the clues handed to the player, and generate
     * decides which ones they are.
     */
    public Grid solutionPlayfield;
    Paint.FontMetrics fontMetrics;
    Paint landscapeTimePaint;
    /**
     * Off-screen image that draw renders into each frame; onDraw recreates it when the view size
     * no longer matches.
     */
    Bitmap bufferBitmap = null;
    Canvas bufferCanvas = null;
    Date date = new Date();
    long time = date.getTime();
    /**
     * Set by onDraw when the buffer size differs from the view, so the bitmap is rebuilt before
     * drawing.
     */
    boolean needsResize = false;
    /**
     * Chosen by setDimensions: true when the height is below the width divided by 1.4, rounded.
     */
    public boolean landscape = false;
    /**
     * Its xOffset, yOffset, width and height are written by setDimensions and then used both for
     * drawing and for touch hit-testing.
     */
    public ButtonField buttonField = new ButtonField(this);
    private int[] cluesX;
    private int[] cluesY;
    /**
     * Column clue highlighted while the column panel holds the keyboard selection;
     * rowElementSelected is the row counterpart.
     */
    private int columnElementSelected;
    private Rect columnPanel;
    private int columnParts;
    /**
     * Cell type painted into empty cells as a touch drag crosses the grid in classic entry; -1
     * means a drag paints nothing.
     */
    private int dragCode;
    /**
     * Divisor for the ship tally unit size; -1 marks it unknown, so drawShipNumbers searches for a
     * new value on the next frame.
     */
    private float drawFactor;
    /**
     * Play time in milliseconds, refreshed after each edit and by saveState; getScore returns it.
     */
    private long elapsedTime;
    private int fieldHeight;
    private int fieldWidth;
    private int fieldXOffset;
    private int fieldYOffset;
    /**
     * Loop counters used by getColumnColor and getRowColor; they carry no state between calls.
     */
    private int columnColorRow;
    private int rowColorColumn;
    /**
     * Grid cell found highlighted during the last drawField, or -1 when none; drawCursor puts the
     * cursor there.
     */
    private int highlightX;
    private int highlightY;
    /**
     * Width, height and grid size the layout was last computed for; setDimensions skips all work
     * while they still match.
     */
    private int old_height;
    private int old_size;
    private int old_width;
    /**
     * Size of the grid plus its extra clue row and column; fieldWidth and fieldHeight cover the
     * playing cells only.
     */
    private int outerFieldHeight;
    private int outerFieldWidth;
    private int rowElementSelected;
    /**
     * Strip right of the cells that holds the row clue numbers; a touch there fills that row with
     * water.
     */
    private Rect rowPanel;
    private int rowParts;
    private int selectedFieldX;
    private int selectedFieldY;
    private int shipHeight;
    private int shipWidth;
    private int shipXOffset;
    private int shipYOffset;
    /**
     * Set by drawField when a cell is highlighted or a panel or the undo cell is selected;
     * drawCursor draws nothing while it is false.
     */
    private boolean shouldRedrawHighlight;
    private int titleTextSize;
    private int lineTextSize;
    private int timeHeight;
    private int timeWidth;
    private int timeXOffset;
    private int timeYOffset;
    private int totalFieldHeight;
    private int totalFieldWidth;
    /**
     * History of cell changes; entries carry a move number, and entries sharing one number are
     * undone together.
     */
    private MoveList undoList;
    /**
     * Per-cell cheat-mode flag computed in drawField and handed to the cell's draw call.
     */
    private boolean wrong;
    private int xOffset;
    private int yOffset;
    private Rect undoField;
    /**
     * Hosting activity: source of strings, dialogs, toasts, the highscore table and repaints;
     * destroy sets it to null.
     */
    private bimaru application;

    /**
     * application must be assigned before init, because startThreads builds a new GameThread from
     * it.
     */
    public Playfield(Context context, bimaru app) {
        super(context);
        application = app;
        init(app);
    }

    /**
     * Drops the references to both grids and the activity, so any later call that reaches them
     * throws a NullPointerException; meant for teardown only.
     */
    public void destroy() {
        playfield = null;
        solutionPlayfield = null;
        application = null;
    }

    /**
     * Only raises flags, dropDead on the game thread and the shared emergencyBreak that the
     * generate loops test; it does not wait for the thread to end.
     */
    public void stopThreads() {
        if (gameThread != null) {
            gameThread.dropDead = true;
        }
        Log.i("FindTheShips", "stopThreads() - emergency break true");
        GameConstants.emergencyBreak = true;

        Log.i("FindTheShips", "stopThreads() - join completed");
    }

    /**
     * Writes the digit of a number key code into the selected cell as its type, e.g. KEYCODE_2
     * gives type 2. Returns false without changing anything when the cursor is outside the grid,
     * when the view lacks focus outside the tutorial, or when the cell is a preset clue.
     */
    public boolean fillSelectedField(int keyCode) {
        boolean result = false;

        if ((selectedFieldX >= 0) && (selectedFieldX < playfield.columns) &&
                (selectedFieldY >= 0) && (selectedFieldY < playfield.rows)) {
            if ((!hasFocus()) &&
                    (!(GameConstants.gameStatus == GameConstants.IN_TUTORIAL))) {
                return false;
            } else {
                if (playfield.playfield[selectedFieldX][selectedFieldY].isPreSet()) {
                    return false;
                }

                // Only real games are undoable; the old type is logged under a fresh move number
                // so one undo reverts exactly this cell.
                if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                    int actMove = undoList.getLastMoveNumber() + 1;

                    undoList.addMove(selectedFieldX, selectedFieldY, playfield.playfield[selectedFieldX][selectedFieldY].getType(), actMove);
                }
                // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 yields the
                // digit itself.
                playfield.playfield[selectedFieldX][selectedFieldY].setType(keyCode - KeyEvent.KEYCODE_0);

                if ((GameConstants.gameStatus == GameConstants.IN_GAME) ||
                        (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
                    // Classic entry keeps the entered type as it is; otherwise transformShips
                    // reshapes all ship cells and does the same bookkeeping afterwards.
                    if (GameConstants.classicEntry) {
                        // Remembers the current level so the top-times screen shows that level
                        // later.
                        gameThread.lastHighscoreDisplayed = playfield.size;
                        playfield.calculateLeftShips();
                        GraphicsConstants.paintRequestValid = true;
                        isSolved = fieldSolved();
                        elapsedTime = System.currentTimeMillis() - GameConstants.startTime;
                    } else {
                        transformShips();
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the selected cell to type 0 through the same path as a key press, including undo
     * logging and the preset check.
     */
    public boolean clearSelectedField() {
        return fillSelectedField(KeyEvent.KEYCODE_0);
    }

    /**
     * EMPTY becomes type 1 and WATER becomes type 2, while any ship type is cleared to type 0; a
     * type matching none of these three is left unchanged.
     */
    public void cycleSelectedField() {
        if (playfield.playfield[selectedFieldX][selectedFieldY].getType() == GameConstants.EMPTY) {
            fillSelectedField(KeyEvent.KEYCODE_1);
        } else if (playfield.playfield[selectedFieldX][selectedFieldY].getType() == GameConstants.WATER) {
            fillSelectedField(KeyEvent.KEYCODE_2);
        } else if (GameConstants.isShip(playfield.playfield[selectedFieldX][selectedFieldY].getType())) {
            clearSelectedField();
        }
    }

    /**
     * Re-derives the shape of every non-preset ship cell from its neighbours, then updates the
     * remaining-ship tally, solved flag and elapsed time exactly as the classic branch of
     * fillSelectedField does. The key, touch, fill and undo paths all call it after their edits in
     * non-classic entry.
     */
    private void transformShips() {
        for (int ix = 0; ix < playfield.columns; ix++) {
            for (int iy = 0; iy < playfield.rows; iy++) {
                transformShip(ix, iy);
            }
        }
        gameThread.lastHighscoreDisplayed = playfield.size;
        playfield.calculateLeftShips();
        GraphicsConstants.paintRequestValid = true;
        isSolved = fieldSolved();
        elapsedTime = System.currentTimeMillis() - GameConstants.startTime;
    }

    /**
     * Picks a shape for one ship cell: water on all four sides gives SUB; ships on both horizontal
     * or both vertical sides give CENTER; a ship on one side with water opposite gives the end
     * piece, e.g. water above and ship below gives UP; any other mix, such as ships above and to
     * the left, gives TENTATIVE.
     */
    private void transformShip(int ix, int iy) {
        int b_left;
        int b_right;
        int a_top;
        int a_bot;

        // Preset clue cells keep the type they were given.
        if (!playfield.playfield[ix][iy].isPreSet() &&
                GameConstants.isShip(playfield.playfield[ix][iy].getType())) {
            // neighbours outside the grid count as water (1), neighbouring ship parts are marked as 20
            if (iy > 0) {
                a_top = playfield.playfield[ix][iy - 1].getType();
            } else {
                a_top = GameConstants.WATER;
            }
            // Every ship shape is folded into SHIP so the tests below only see WATER, SHIP or some
            // other type such as an empty cell.
            if (GameConstants.isShip(a_top)) {
                a_top = GameConstants.SHIP;
            }

            if (iy < playfield.rows - 1) {
                a_bot = playfield.playfield[ix][iy + 1].getType();
            } else {
                a_bot = GameConstants.WATER;
            }
            if (GameConstants.isShip(a_bot)) {
                a_bot = GameConstants.SHIP;
            }

            if (ix > 0) {
                b_left = playfield.playfield[ix - 1][iy].getType();
            } else {
                b_left = GameConstants.WATER;
            }
            if (GameConstants.isShip(b_left)) {
                b_left = GameConstants.SHIP;
            }

            if (ix < playfield.columns - 1) {
                b_right = playfield.playfield[ix + 1][iy].getType();
            } else {
                b_right = GameConstants.WATER;
            }
            if (GameConstants.isShip(b_right)) {
                b_right = GameConstants.SHIP;
            }

            // A neighbour that is neither water nor ship blocks SUB, so a lone ship cell beside an
            // empty cell ends up TENTATIVE.
            if (((a_top == GameConstants.WATER) &&
                    (a_bot == GameConstants.WATER)) &&
                    ((b_left == GameConstants.WATER) &&
                            (b_right == GameConstants.WATER))) {
                playfield.playfield[ix][iy].setType(GameConstants.SUB);

            } else {

                // The horizontal centre test comes first, so a cell with ships on all four sides
                // also becomes CENTER.
                if ((b_left == GameConstants.SHIP) && (b_right == GameConstants.SHIP)) {
                    playfield.playfield[ix][iy].setType(GameConstants.CENTER);
                } else if ((a_top == GameConstants.SHIP) && (a_bot == GameConstants.SHIP)) {
                    playfield.playfield[ix][iy].setType(GameConstants.CENTER);
                } else if ((a_top == GameConstants.WATER) && (a_bot == GameConstants.SHIP)) {
                    playfield.playfield[ix][iy].setType(GameConstants.UP);
                } else if ((a_top == GameConstants.SHIP) && (a_bot == GameConstants.WATER)) {
                    playfield.playfield[ix][iy].setType(GameConstants.DOWN);
                } else if ((b_left == GameConstants.WATER) && (b_right == GameConstants.SHIP)) {
                    playfield.playfield[ix][iy].setType(GameConstants.LEFT);
                } else if ((b_left == GameConstants.SHIP) && (b_right == GameConstants.WATER)) {
                    playfield.playfield[ix][iy].setType(GameConstants.RIGHT);
                } else {
                    playfield.playfield[ix][iy].setType(GameConstants.TENTATIVE);
                }
            }
        }
    }

    /**
     * Maps a key code to an action and returns whether it was consumed. BACK acts in every state
     * but the intro; all other keys act only while the view has focus during a game or tutorial.
     */
    public boolean actionKeyCode(int keyCode) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (GameConstants.gameStatus != GameConstants.IN_INTRO)) {
            if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                // The activity listens for both buttons; the dialog is kept on it as areYouSure.
                application.areYouSure = new AlertDialog.Builder(application)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(application.getRString(R.string.quit))
                        .setPositiveButton(application.getRString(R.string.yes), application)
                        .setNegativeButton(application.getRString(R.string.no), application)
                        .setMessage(application.getRString(R.string.reallyQuitGame))
                        .create();
                application.areYouSure.show();
            } else {
                application.toIntro();
            }
            return true;
        } else if ((GameConstants.gameStatus == GameConstants.IN_GAME) ||
                (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
            if (hasFocus()) {
                // Arrow results come straight from moveCursor, so stepping up off the top grid row
                // reports the key as unhandled.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return moveCursor(0, 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return moveCursor(0, -1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return moveCursor(-1, 0);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return moveCursor(1, 0);
                } else if ((keyCode == KeyEvent.KEYCODE_0) ||
                        (keyCode == KeyEvent.KEYCODE_DEL) ||
                        (keyCode == KeyEvent.KEYCODE_X)) {
                    // A repaint is only requested when the clear actually changed a cell.
                    if (clearSelectedField()) {
                        application.repaint();
                        return true;
                    }
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                        (keyCode == KeyEvent.KEYCODE_ENTER) ||
                        (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    // Enter acts on the selected element: it fills the chosen column or row with
                    // water, undoes, or in non-classic entry cycles the chosen cell. On the grid
                    // in classic entry it is not consumed.
                    if (GameConstants.selectedElement == GameConstants.ELEMENT_COLUMN) {
                        fillColumn(columnElementSelected);
                        return true;
                    } else if (GameConstants.selectedElement == GameConstants.ELEMENT_ROW) {
                        fillRow(rowElementSelected);
                        return true;
                    } else if (GameConstants.selectedElement == GameConstants.ELEMENT_UNDO) {
                        undo();
                        GraphicsConstants.paintRequestValid = true;
                        application.repaint();
                        return true;
                    } else if (GameConstants.selectedElement == GameConstants.ELEMENT_PLAYFIELD) {
                        if (GameConstants.classicEntry == false) {
                            cycleSelectedField();
                            transformShips();
                            GraphicsConstants.paintRequestValid = true;
                            application.repaint();
                            return true;
                        }
                        return false;
                    } else {
                        return false;
                    }
                } else if (isValidNumberKey(keyCode)) {
                    boolean res = fillSelectedField(keyCode);
                    GraphicsConstants.paintRequestValid = true;
                    application.repaint();
                    return res;
                } else if (keyCode == KeyEvent.KEYCODE_U) {
                    undo();
                    GraphicsConstants.paintRequestValid = true;
                    application.repaint();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Key-up and repeat-style actions are ignored; only ACTION_DOWN reaches actionKeyCode.
        if (msg.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i("FindTheShips", "Playfield: onKeyDown");
            return actionKeyCode(keyCode);
        } else {
            return false;
        }
    }

    /**
     * Guarded because the cursor may sit outside the grid after moving into a panel.
     */
    private void downlightSelectedField() {
        if ((selectedFieldX >= 0) && (selectedFieldX < playfield.columns) &&
                (selectedFieldY >= 0) && (selectedFieldY < playfield.rows)) {
            playfield.playfield[selectedFieldX][selectedFieldY].downlight();
        }
        repaint();
    }

    /**
     * Highlights the selected cell and, when code is not -1 and the cell is empty, paints it with
     * type code; this is how a classic-entry touch drag fills each empty cell it passes. There is
     * no bounds check, so the cursor must already be inside the grid.
     */
    public void highlightSelectedField(int code) {
        playfield.playfield[selectedFieldX][selectedFieldY].highlight();

        if ((playfield.playfield[selectedFieldX][selectedFieldY].isEmpty()) &&
                (code != -1)) {
            if (playfield.playfield[selectedFieldX][selectedFieldY].getType() != code) {
                fillSelectedField(code + KeyEvent.KEYCODE_0);
            }
        }
        repaint();
    }


    /**
     * Jumps straight to (x, y) when the current cursor lies outside the grid; otherwise turns the
     * jump into a relative moveCursor step so the old cell is downlighted and dragCode applies to
     * the new one. Targets outside the grid are ignored.
     */
    public void moveCursorAbsolute(int x, int y) {
        if (!((selectedFieldX >= 0) && (selectedFieldX < playfield.columns) &&
                (selectedFieldY >= 0) && (selectedFieldY < playfield.rows)) &&
                ((x >= 0) && (x < playfield.columns) &&
                        (y >= 0) && (y < playfield.rows))) {
            selectedFieldX = x;
            selectedFieldY = y;

            highlightSelectedField(-1);

            if ((GameConstants.gameStatus == GameConstants.IN_GAME) ||
                    (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
                GraphicsConstants.paintRequestValid = true;
            }
        } else {
            if ((x >= 0) && (x < playfield.columns) &&
                    (y >= 0) && (y < playfield.rows)) {
                moveCursor(x - selectedFieldX, y - selectedFieldY);
            }
        }
    }

    /**
     * Navigation in the row-clue panel: left returns to the last grid column and right to the
     * first, both on the selected row; down walks the rows and past the last one selects the undo
     * cell; up from row 0 deselects everything and returns false.
     */
    private boolean moveRowCursor(int x, int y) {
        if (x == -1) {
            GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;
            selectedFieldX = playfield.columns - 1;
            selectedFieldY = rowElementSelected;

            highlightSelectedField(-1);
            return true;
        }
        if (x == 1) {
            GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;
            selectedFieldX = 0;
            selectedFieldY = rowElementSelected;

            highlightSelectedField(-1);
            return true;
        }
        if (y == 1) {
            rowElementSelected++;
            if (rowElementSelected >= playfield.rows) {
                GameConstants.selectedElement = GameConstants.ELEMENT_UNDO;
            }
            repaint();
            return true;
        }
        if (y == -1) {
            if (rowElementSelected == 0) {
                GameConstants.selectedElement = GameConstants.ELEMENT_NONE;
                repaint();
                return false;
            } else {
                rowElementSelected--;
                repaint();
                return true;
            }
        }
        return false;
    }

    /**
     * Navigation in the column-clue panel: up returns to the bottom grid row and down to the top
     * row, both in the selected column; right walks the columns and past the last one selects the
     * undo cell, as does left from column 0.
     */
    private boolean moveColumnCursor(int x, int y) {
        if (y == -1) {
            GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;
            selectedFieldX = columnElementSelected;
            selectedFieldY = playfield.rows - 1;

            highlightSelectedField(-1);
            return true;
        }
        if (y == 1) {
            GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;
            selectedFieldX = columnElementSelected;
            selectedFieldY = 0;

            highlightSelectedField(-1);
            return true;
        }
        if (x == 1) {
            if (columnElementSelected != playfield.columns - 1) {
                columnElementSelected++;
                repaint();
                return true;
            } else {
                GameConstants.selectedElement = GameConstants.ELEMENT_UNDO;
                repaint();
                return true;
            }
        }
        if (x == -1) {
            if (columnElementSelected == 0) {
                GameConstants.selectedElement = GameConstants.ELEMENT_UNDO;
                repaint();
                return true;
            } else {
                columnElementSelected--;
                repaint();
                return true;
            }
        }
        return false;
    }

    /**
     * From the undo cell, right enters the column panel at column 0 and left at the last column;
     * down enters the row panel at row 0 and up at the last row. Horizontal input wins when both
     * deltas are non-zero.
     */
    private boolean moveUndoCursor(int x, int y) {
        if (x != 0) {
            GameConstants.selectedElement = GameConstants.ELEMENT_COLUMN;
            if (x > 0) {
                columnElementSelected = 0;
            } else {
                columnElementSelected = playfield.columns - 1;
            }

            repaint();
            return true;
        }
        if (y != 0) {
            GameConstants.selectedElement = GameConstants.ELEMENT_ROW;
            if (y > 0) {
                rowElementSelected = 0;
            } else {
                rowElementSelected = playfield.rows - 1;
            }

            repaint();
            return true;
        }
        return false;
    }

    /**
     * Dispatches by the selected element. On the grid, leaving to the left or right selects the
     * row panel at the current row, leaving downward selects the column panel at the current
     * column, and a step above row 0 deselects everything and returns false without moving.
     */
    public boolean moveCursor(int dx, int dy) {
        if (GameConstants.selectedElement == GameConstants.ELEMENT_ROW) {
            return moveRowCursor(dx, dy);
        }
        if (GameConstants.selectedElement == GameConstants.ELEMENT_COLUMN) {
            return moveColumnCursor(dx, dy);
        }
        if (GameConstants.selectedElement == GameConstants.ELEMENT_UNDO) {
            return moveUndoCursor(dx, dy);
        }
        if (GameConstants.selectedElement == GameConstants.ELEMENT_PLAYFIELD) {
            // Checked before moving, so the cursor never takes a negative row.
            if (selectedFieldY + dy >= 0) {
                downlightSelectedField();
                selectedFieldX += dx;
                selectedFieldY += dy;

                // selectedFieldX and selectedFieldY keep their out-of-range values while a panel
                // is selected; moveCursorAbsolute, downlightSelectedField and focusChange test for
                // that.
                if ((selectedFieldX >= 0) && (selectedFieldX < playfield.columns)) {
                    if (selectedFieldY >= playfield.rows) {
                        GameConstants.selectedElement = GameConstants.ELEMENT_COLUMN;
                        columnElementSelected = selectedFieldX;
                    } else {
                        GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;
                        highlightSelectedField(dragCode);
                    }
                } else {
                    GameConstants.selectedElement = GameConstants.ELEMENT_ROW;
                    rowElementSelected = selectedFieldY;
                }

                if ((GameConstants.gameStatus == GameConstants.IN_GAME) ||
                        (GameConstants.gameStatus == GameConstants.IN_TUTORIAL)) {
                    GraphicsConstants.paintRequestValid = true;
                }
                application.repaint();
                return true;
            } else {
                GameConstants.selectedElement = GameConstants.ELEMENT_NONE;
            }
        }
        return false;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focusChange(hasFocus);
    }

    /**
     * Gaining focus moves an out-of-range cursor coordinate back to 0, highlights the cell and
     * selects the grid; losing focus removes the highlight and deselects.
     */
    public void focusChange(boolean hasFocus) {
        if (hasFocus) {
            if ((selectedFieldX < 0) || (selectedFieldX >= playfield.columns)) {
                selectedFieldX = 0;
            }
            if ((selectedFieldY < 0) || (selectedFieldY >= playfield.rows)) {
                selectedFieldY = 0;
            }

            highlightSelectedField(-1);

            GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;
        }
        if (!hasFocus) {
            if ((selectedFieldX >= 0) && (selectedFieldX < playfield.columns) &&
                    (selectedFieldY >= 0) && (selectedFieldY < playfield.rows)) {
                playfield.playfield[selectedFieldX][selectedFieldY].downlight();
                invalidate();
            }
            GameConstants.selectedElement = GameConstants.ELEMENT_NONE;
        }
    }

    /**
     * During generation a touch inside the grid raises emergencyBreak, which ends generate. In a
     * game the touch point is tested against the grid, the button field, the undo cell, the row
     * panel and the column panel in that order. Every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fx = event.getX();
        float fy = event.getY();

        if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {
            if ((fy <= fieldHeight + fieldYOffset) && (fx <= fieldWidth + fieldXOffset)) {
                GameConstants.emergencyBreak = true;
                return true;
            }
        } else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            requestFocus();

            // Cell size in pixels, rounded: a 980-pixel field with 10 columns gives 98, so a touch
            // 250 pixels right of the field edge gives 2.55, and round(2.55 - 0.5) selects column
            // 2, which matches flooring.
            float tfactorX = Math.round((float) fieldWidth / playfield.columns);
            float touchX = fx - fieldXOffset;
            // Clamping keeps touches left of or above the field from giving negative indices in
            // the panel branches below.
            if (touchX < 0) {
                touchX = 0.0f;
            }
            float floatSelectedX = touchX / tfactorX;

            float tfactorY = Math.round((float) fieldHeight / playfield.rows);
            float touchY = fy - fieldYOffset;
            if (touchY < 0) {
                touchY = 0.0f;
            }
            float floatSelectedY = touchY / tfactorY;

            if ((fy <= fieldHeight + fieldYOffset) && (fx <= fieldWidth + fieldXOffset)
                    && (fy >= fieldYOffset) && (fx >= fieldXOffset)) {
                GameConstants.selectedElement = GameConstants.ELEMENT_PLAYFIELD;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        moveCursorAbsolute(Math.round(floatSelectedX - 0.5f),
                                Math.round(floatSelectedY - 0.5f));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        moveCursorAbsolute(Math.round(floatSelectedX - 0.5f),
                                Math.round(floatSelectedY - 0.5f));
                        // In non-classic entry a press cycles the touched cell; in classic entry
                        // it remembers the cell's type so later ACTION_MOVE events copy it into
                        // empty cells along the drag.
                        if (GameConstants.classicEntry == false) {
                            cycleSelectedField();
                            dragCode = -1;
                        } else {
                            dragCode = playfield.playfield[selectedFieldX][selectedFieldY].getType();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        dragCode = -1;
                        break;
                }
            } else if ((fy >= buttonField.yOffset) && (fx >= buttonField.xOffset) &&
                    (fy <= buttonField.yOffset + buttonField.height) &&
                    (fx <= buttonField.xOffset + buttonField.width)) {
                // Buttons act only while the grid holds the selection, since they apply to the
                // selected cell or its row or column.
                if (GameConstants.selectedElement == GameConstants.ELEMENT_PLAYFIELD) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int retVal = buttonField.onTouch(Math.round(fx), Math.round(fy));

                        // Return values up to MAX_TYPE are cell types; larger ones are the
                        // FILL_COLUMN, FILL_ROW and UNDO commands.
                        if (retVal <= GameConstants.MAX_TYPE) {
                            fillSelectedField(retVal + KeyEvent.KEYCODE_0);
                            playfield.calculateLeftShips();
                        } else {
                            if (retVal == GameConstants.FILL_COLUMN) {
                                fillColumn(selectedFieldX);
                            } else {
                                if (retVal == GameConstants.FILL_ROW) {
                                    fillRow(selectedFieldY);
                                } else if (retVal == GameConstants.UNDO) {
                                    undo();
                                    GraphicsConstants.paintRequestValid = true;
                                }
                            }
                        }
                        application.repaint();
                    }
                }
            } else if (undoField.contains(Math.round(fx), Math.round(fy))) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    undo();
                    GraphicsConstants.paintRequestValid = true;
                    application.repaint();
                }
            } else if (rowPanel.contains(Math.round(fx), Math.round(fy))) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The row index comes from the vertical touch position relative to the grid,
                    // since the panel lines up with the grid rows.
                    rowElementSelected = Math.round(floatSelectedY - 0.5f);
                    fillRow(rowElementSelected);
                }
            } else if (columnPanel.contains(Math.round(fx), Math.round(fy))) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    columnElementSelected = Math.round(floatSelectedX - 0.5f);
                    fillColumn(columnElementSelected);
                }
            }
        }
        return true;
    }

    /**
     * Turns every empty cell of column pos into water. All changed cells share one move number, so
     * a single undo restores the whole column; in the tutorial nothing is logged.
     */
    private void fillColumn(int pos) {
        int actMove = undoList.getLastMoveNumber() + 1;

        for (int ix = 0; ix < playfield.rows; ix++) {
            if (playfield.playfield[pos][ix].isEmpty()) {
                if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                    undoList.addMove(pos, ix, playfield.playfield[pos][ix].getType(), actMove);
                }
                playfield.playfield[pos][ix].setType(GameConstants.WATER);
            }
        }

        if (GameConstants.classicEntry == false) {
            transformShips();
        }

        GraphicsConstants.paintRequestValid = true;
        repaint();
    }

    /**
     * Row counterpart of fillColumn, with x running over the columns of row pos.
     */
    private void fillRow(int pos) {
        int actMove = undoList.getLastMoveNumber() + 1;

        for (int ix = 0; ix < playfield.columns; ix++) {
            if (playfield.playfield[ix][pos].isEmpty()) {
                if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                    undoList.addMove(ix, pos, playfield.playfield[ix][pos].getType(), actMove);
                }
                playfield.playfield[ix][pos].setType(GameConstants.WATER);
            }
        }

        if (GameConstants.classicEntry == false) {
            transformShips();
        }

        GraphicsConstants.paintRequestValid = true;
        repaint();
    }

    /**
     * Pops every move carrying the newest move number and writes each saved type back, so a row or
     * column fill returns in one step. The code treats -1 from getLastMoveNumber as an empty list
     * and shows a short toast.
     */
    public void undo() {
        int actMove = undoList.getLastMoveNumber();

        if (actMove != -1) {
            // Ends once the next entry has an older move number or the list is empty, which
            // reports -1 and so never equals actMove here.
            while (undoList.getLastMoveNumber() == actMove) {
                Move move = undoList.popMove();
                playfield.playfield[move.coordinates.getX()][move.coordinates.getY()].setType(move.value);
            }

            if (GameConstants.classicEntry == false) {
                transformShips();
            }

            playfield.calculateLeftShips();
            repaint();
        } else {
            Toast toast = Toast.makeText(application, R.string.noMoreUndos, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    /**
     * Copies the answer into the player's grid; the undo list is left as it is.
     */
    public void showSolution() {
        playfield.copyFrom(solutionPlayfield);
        application.repaint();
    }

    /**
     * Rebuilds the player's grid from the solution's preset clues and empties the undo list; the
     * elapsed time is kept.
     */
    public void restart() {
        playfield.copyPresetFrom(solutionPlayfield);
        isSolved = false;
        undoList.clearList();
    }

    /**
     * Clears per-game state: solved flag, cursor at (0, 0), panel selections, undo list, cheat
     * mode, and both the elapsed time and the shared start time. The grids themselves are
     * untouched.
     */
    public void reset() {
        isSolved = false;
        selectedFieldX = 0;
        selectedFieldY = 0;

        undoList.clearList();
        rowElementSelected = 0;
        columnElementSelected = 0;
        GameConstants.startTime = 0;
        elapsedTime = 0;
        inCheatMode = false;
    }

    /**
     * Reuses a running game thread, only pointing it again at this view and the given activity;
     * otherwise it creates and starts a new one built from the application field.
     */
    public void startThreads(bimaru app) {
        if ((gameThread != null) && (gameThread.isAlive())) {
            if (gameThread != null) {
                gameThread.dropDead = false;
                gameThread.setPriority(Thread.NORM_PRIORITY);
                gameThread.app = app;
                gameThread.playfield = this;
                gameThread.screenLayout = app.outerLayout;
            }
        } else {
            gameThread = new GameThread(application, application.storage, "FindTheShips", application.checkUpdates);
            gameThread.dropDead = false;
            gameThread.setPriority(Thread.NORM_PRIORITY);
            gameThread.app = app;
            gameThread.playfield = this;
            gameThread.screenLayout = app.outerLayout;
            gameThread.start();
        }
    }

    /**
     * Creates fresh grids and undo list, marks drawFactor unknown so the ship tally is laid out
     * anew, starts the thread and resets the cursor state.
     */
    public void init(bimaru app) {
        playfield = new Grid();
        playfield.init();
        solutionPlayfield = new Grid();
        solutionPlayfield.init();
        cluesX = new int[GameConstants.MAX_CLUES];
        cluesY = new int[GameConstants.MAX_CLUES];
        undoList = new MoveList();

        drawFactor = -1.0f;

        rowPanel = new Rect();
        columnPanel = new Rect();
        undoField = new Rect();

        startThreads(app);
        reset();
    }

    /**
     * postInvalidate may be called off the UI thread, unlike the invalidate used by repaint.
     */
    public void postRepaint() {
        postInvalidate();
    }

    public void repaint() {
        invalidate();
    }

    /**
     * Compares every cell of the player's grid with the solution. An empty cell where the solution
     * has water counts as correct, so the player need not mark all water; any other difference in
     * type fails.
     */
    public boolean fieldSolved() {
        boolean result = true;

        for (int ix = 0; ix < playfield.columns; ix++) {
            for (int iy = 0; iy < playfield.rows; iy++) {
                if (playfield.getType(ix, iy) != solutionPlayfield.getType(ix, iy)) {
                    if (((solutionPlayfield.getType(ix, iy) == GameConstants.WATER) &&
                            (playfield.getType(ix, iy) == GameConstants.EMPTY))) {
                        // an empty field where the solution has water is perfectly ok
                    } else {
                        result = false;
                    }
                }
            }
        }

        if (result) {
            Log.i("FindTheShips", "Playfield was solved");
        }

        return result;
    }

    /**
     * Builds a new puzzle. Each attempt creates a full solution, then adds clues greedily: every
     * candidate cell gets its solution value in a scratch copy, executeFillStrategies runs until
     * weight() stops changing, and the candidate with the highest weight becomes a preset clue.
     * Ship clues come first until shipClues are placed, then water clues. Attempts repeat until
     * the player's grid is solved by these deductions, or until emergencyBreak is raised.
     */
    public void generate() {
        Grid tempField = null;
        Grid saveField = null;
        List shipList = null;
        List waterList = null;
        List currentList = null;

        long bestWeight = 0;
        int bestPos = -1;
        boolean doLine = false;
        boolean shipClue = false;

        Log.i("FindTheShips", "Starting field generation level " + String.valueOf(playfield.size));

        boolean linecreated = false;
        while ((!linecreated) && (!(GameConstants.emergencyBreak))) {
            reset();

            Log.i("FindTheShips", "Creating valid field");
            playfield.createField();
            solutionPlayfield.copyFrom(playfield);

            tempField = new Grid();
            tempField.init();
            tempField.copyFrom(playfield);
            // saveField holds the state reached with the clues chosen so far; every candidate test
            // starts from a copy of it.
            tempField.softReset();
            playfield.softReset();

            shipList = new List();
            waterList = new List();
            for (int ix = 0; ix < playfield.columns; ix++) {
                for (int iy = 0; iy < playfield.rows; iy++) {
                    if (GameConstants.isShip(solutionPlayfield.playfield[ix][iy].getType())) {
                        shipList.addCoordinates(ix, iy);
                    } else if (solutionPlayfield.playfield[ix][iy].getType() == GameConstants.WATER) {
                        waterList.addCoordinates(ix, iy);
                    }
                }
            }

            waterList.shuffleList();
            shipList.shuffleList();

            saveField = tempField;
            Log.i("FindTheShips", "Adding Clues");
            doLine = false;
            int sc = 0;
            int wc = 0;

            // The loop also ends when wc reaches waterClues; once sc reaches shipClues only the
            // water list is tried.
            while ((!doLine) && (!(GameConstants.emergencyBreak)) && (!(playfield.isSolved())) && ((sc <= playfield.shipClues) && (wc < playfield.waterClues))) {
                if (sc < playfield.shipClues) {
                    shipClue = true;
                    currentList = shipList;
                } else {
                    shipClue = false;
                    currentList = waterList;
                }

                bestWeight = 0;
                bestPos = -1;
                for (int ix = 0; ix < currentList.getNumberOfElements(); ix++) {
                    playfield.copyFrom(saveField);

                    int tx = currentList.elements[ix].getX();
                    int ty = currentList.elements[ix].getY();

                    boolean skip = false;
                    // Cells already chosen as clues, or already filled in the current state, are
                    // not tried.
                    if (solutionPlayfield.playfield[tx][ty].isPreSet()) {
                        skip = true;
                    }
                    if (!(playfield.playfield[tx][ty].isEmpty())) {
                        skip = true;
                    }
                    if (!skip) {
                        playfield.playfield[tx][ty].setType(solutionPlayfield.playfield[tx][ty].getType());
                        long old_weight = -1;
                        // Repeats the strategies until a pass leaves weight() unchanged;
                        // old_weight starts at -1 to force the first pass.
                        while (old_weight != playfield.weight()) {
                            old_weight = playfield.weight();
                            playfield.executeFillStrategies();
                        }
                        // bestWeight starts at 0, so a clue must raise the weight above 0 to be
                        // chosen. The strict comparison keeps the first candidate on ties, and the
                        // earlier shuffle makes that choice random.
                        if (bestWeight < playfield.weight()) {
                            bestPos = ix;
                            bestWeight = playfield.weight();
                        }
                    }
                }


                // After a break the partly built state is dropped instead of committed.
                if (!(GameConstants.emergencyBreak)) {
                    if (bestPos != -1) {
                        solutionPlayfield.playfield[currentList.elements[bestPos].getX()][currentList.elements[bestPos].getY()].preset();
                        if (shipClue) {
                            sc++;
                        } else {
                            wc++;
                        }

                        Log.i("FindTheShips", "ShipClues: " + String.valueOf(sc) + " / WaterClues: " + String.valueOf(wc) + " / FieldWeight: " + String.valueOf(playfield.weight()));
                        // Replays the chosen clue on saveField and runs the strategies again,
                        // because the candidate loop left playfield holding the last candidate's
                        // result, not the best one's.
                        playfield.copyFrom(saveField);
                        playfield.playfield[currentList.elements[bestPos].getX()][currentList.elements[bestPos].getY()].setType(solutionPlayfield.playfield[currentList.elements[bestPos].getX()][currentList.elements[bestPos].getY()].getType());

                        long old_weight = -1;
                        while (old_weight != playfield.weight()) {
                            old_weight = playfield.weight();
                            playfield.executeFillStrategies();
                        }
                    } else {
                        // no further clue improves the field, stop adding clues
                        Log.i("FindTheShips", "Encountered negative bestPos");
                        doLine = true;
                    }
                    // Commits the new state as the base for the next clue.
                    saveField.copyFrom(playfield);
                }
            }

            if (playfield.isSolved()) {
                linecreated = true;
            } else {
                Log.i("FindTheShips", "Next attempt");
            }
        }
        if (!(GameConstants.emergencyBreak)) {
            Log.i("FindTheShips", "Field creation successful");

            // The player starts from the solution's preset clues only; the clock starts now and
            // generationDone is set.
            playfield.copyPresetFrom(solutionPlayfield);
            playfield.calculateLeftShips();

            GameConstants.generationDone = true;
            GameConstants.startTime = System.currentTimeMillis();
        } else {
            Log.i("FindTheShips", "Playfield Creation - Emergency Break");
        }
    }

    /**
     * Measured from the shared start time, which setScore shifts back so a restored game continues
     * its clock.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - GameConstants.startTime;
    }

    /**
     * Levels 1 to 5 have a name; any other value gives an empty string.
     */
    public String getLevelText(int lev) {
        String levS = "";
        if (lev == 1) {
            levS = application.getRString(R.string.level1);
        } else if (lev == 2) {
            levS = application.getRString(R.string.level2);
        } else if (lev == 3) {
            levS = application.getRString(R.string.level3);
        } else if (lev == 4) {
            levS = application.getRString(R.string.level4);
        } else if (lev == 5) {
            levS = application.getRString(R.string.level5);
        }
        return levS;
    }


    /**
     * Stores the two grids as one string, the undo list, the elapsed time, the cursor and the
     * cheat flag. In a game the elapsed time is refreshed first so the saved score is current.
     */
    public Bundle saveState() {
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            elapsedTime = getElapsedTime();
        }
        Bundle map = new Bundle();
        // full field is saved in string-format
        map.putString("fields", toString());
        map.putString("undoList", undoList.toString());
        map.putLong("score", getScore());
        map.putInt("selectedFieldX", selectedFieldX);
        map.putInt("selectedFieldY", selectedFieldY);
        map.putBoolean("cheatmode", inCheatMode);
        return map;
    }


    /**
     * Starts from reset; if the grid string fails to parse, the state stays reset and the other
     * keys are ignored.
     */
    public void restoreState(Bundle map) {
        reset();
        if (map != null) {
            boolean res = fromString(map.getString("fields"));

            if (res) {
                undoList.fromString(map.getString("undoList"));

                setScore(map.getLong("score"));
                selectedFieldX = map.getInt("selectedFieldX");
                selectedFieldY = map.getInt("selectedFieldY");
                inCheatMode = map.getBoolean("cheatmode", false);
            } else {
                // importing the fields didn't work
                reset();
            }
        }
    }


    /**
     * Reads the format written by toString: each part starts right after its marker, which is 10
     * or 11 characters long, and runs to the end of the text. Any exception while parsing, such as
     * a null string, resets the state and yields false.
     */
    public boolean fromString(String sent) {
        Log.i("FindTheShips", "Playfield from String: " + sent);
        boolean result = false;
        String play;
        String solution;

        reset();
        try {
            play = sent.substring(sent.indexOf("+++play+++") + 10);
            solution = sent.substring(sent.indexOf("+++splay+++") + 11);

            boolean res = false;
            if (playfield.fromString(play)) {
                res = true;
            }
            if ((res) && (solutionPlayfield.fromString(solution))) {
                result = true;
            }
        } catch (Exception e) {
            reset();
        }
        Log.i("FindTheShips", "Playfield from string succeded: " + String.valueOf(result));
        return result;
    }


    /**
     * Layout is the player's grid between +++play+++ and ---play---, then the solution grid
     * between +++splay+++ and ---splay---.
     */
    @Override
    public String toString() {
        String result = "";

        result += "+++play+++" + playfield.toString();
        result += "---play---"; // helps separating
        result += "+++splay+++" + solutionPlayfield.toString();
        result += "---splay---";

        return result;
    }


    public long getScore() {
        return elapsedTime;
    }

    /**
     * Moves the start time back by score so the clock continues: a score of 65000 makes
     * getElapsedTime return 65000 plus the time since this call.
     */
    public void setScore(long score) {
        elapsedTime = score;
        GameConstants.startTime = System.currentTimeMillis() - score;
    }

    public boolean isInCheatMode() {
        return inCheatMode;
    }


    public void cheat() {
        inCheatMode = true;
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Renders through draw into the buffer bitmap and copies it to the screen, then writes the
        // clock text straight onto the screen canvas on top.
        super.onDraw(canvas);

        if (bufferCanvas == null) {
            needsResize = true;
        } else {
            if ((this.getWidth() != bufferCanvas.getWidth()) ||
                    ((this.getHeight() != bufferCanvas.getHeight()) &&
                            (needsResize == false))) {
                needsResize = true;

                Log.i("FindTheShips", "Has to resize the field");
            }
        }
        // The buffer is rebuilt at the canvas size; recycle frees the old bitmap's pixels at once
        // instead of waiting for the garbage collector.
        if ((bufferBitmap == null) || (needsResize)) {
            needsResize = false;
            if (bufferBitmap != null) {
                bufferBitmap.recycle();
                bufferBitmap = null;
            }
            bufferBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }
        // Before the grid is initialised the previous buffer content is shown unchanged.
        if (playfield.isInitialized) {
            draw(bufferCanvas, this.getWidth(), this.getHeight(), false, GameConstants.gameStatus);
        }
        GraphicsConstants.drawBitmap(canvas, bufferBitmap, 0, 0, GraphicsConstants.cPaint);

        String textToDraw;

        // Priority order: relax when the clock is turned off in a game, help in cheat mode, the
        // running time in a game, the final time after a game, dashes otherwise.
        if ((GameConstants.displayClock == false) && (GameConstants.gameStatus == GameConstants.IN_GAME)) {
            textToDraw = application.getRString(R.string.relax);
        } else if (inCheatMode) {
            textToDraw = application.getRString(R.string.help);
        } else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            textToDraw = GameConstants.timeToString(getElapsedTime());
        } else if ((GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) ||
                (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2)) {
            textToDraw = GameConstants.timeToString(getScore());
        } else {
            textToDraw = "--:--:--";
        }

        // Centres the text: x by its measured width, y by the font's ascent and descent; ascent is
        // negative, so a 100-pixel box with ascent -40 and descent 10 puts the baseline 65 pixels
        // below the top.
        canvas.drawText(textToDraw, timeXOffset + (timeWidth - landscapeTimePaint.measureText(textToDraw)) / 2,
                timeYOffset + (timeHeight - (fontMetrics.ascent + fontMetrics.descent)) / 2, landscapeTimePaint);
    }

    /*

        onDraw distributes the drawing over several methods, as follows:

        - drawTimeBackground
        - clear
        - drawField
        - drawShipNumbers
        - drawNumber

    */

    public void drawTimeBackground(Canvas canvas) {
        // White box with a black 4-pixel border where onDraw later writes the clock; it is drawn
        // into the buffer so the text lands on top.
        GraphicsConstants.cPaint.setColor(Color.WHITE);
        GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(timeXOffset, timeYOffset, timeXOffset + timeWidth, timeYOffset + timeHeight, GraphicsConstants.cPaint);

        GraphicsConstants.cPaint.setColor(Color.BLACK);
        GraphicsConstants.cPaint.setStrokeWidth(4);
        GraphicsConstants.cPaint.setStyle(Paint.Style.STROKE);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(timeXOffset, timeYOffset, timeXOffset + timeWidth, timeYOffset + timeHeight, GraphicsConstants.cPaint);
    }


    /**
     * PorterDuff CLEAR makes every pixel in the clip transparent whatever colour is passed, so
     * each frame starts from an empty buffer.
     */
    public void clear(Canvas canvas, int width, int height) {
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawColor(R.drawable.empty_background, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Forces the ship tally to find a new drawFactor; setDimensions notices the new size on
        // its own at the next draw.
        super.onSizeChanged(w, h, oldw, oldh);

        Log.i("FindTheShips", "onSizeChange");
        GraphicsConstants.paintRequestValid = true;
        drawFactor = -1f;

        invalidate();
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }


    /**
     * Counts ship cells in row ypos against its clue: fewer gives blue, equal near-black, more
     * red. A clue of 3 with 2 ship cells shows blue, with 4 it shows red.
     */
    private int getRowColor(int ypos) {
        rowColorColumn = 0;
        rowParts = 0;
        while (rowColorColumn < playfield.columns) {
            if (GameConstants.isShip(playfield.getType(rowColorColumn, ypos))) {
                rowParts++;
            }
            rowColorColumn++;
        }
        if (rowParts < playfield.rowValues[ypos]) {
            return Color.argb(255, 20, 20, 255);
        } else if (rowParts == playfield.rowValues[ypos]) {
            return Color.argb(255, 20, 20, 20);
        } else {
            return Color.argb(255, 255, 20, 20);
        }
    }


    /**
     * Column counterpart of getRowColor, counting down column xpos against its clue.
     */
    private int getColumnColor(int xpos) {
        columnColorRow = 0;
        columnParts = 0;
        while (columnColorRow < playfield.rows) {
            if (GameConstants.isShip(playfield.getType(xpos, columnColorRow))) {
                columnParts++;
            }
            columnColorRow++;
        }
        if (columnParts < playfield.columnValues[xpos]) {
            return Color.argb(255, 20, 20, 255);
        } else if (columnParts == playfield.columnValues[xpos]) {
            return Color.argb(255, 20, 20, 20);
        } else {
            return Color.argb(255, 255, 20, 20);
        }
    }

    /**
     * Computes the whole layout, but only when the size or the grid size changed. Portrait puts
     * the grid on top, the ship tally strip under it and the button field and clock side by side
     * below; landscape centres the grid with the ship tally and clock on its left and the button
     * field on its right.
     */
    private void setDimensions(int width, int height) {
        if ((width != old_width) || (height != old_height) || (playfield.size != old_size)) {
            old_width = width;
            old_height = height;
            old_size = playfield.size;

            // A 1080 by 1920 view gives round(1080 / 1.4) = 771, and 1920 is not below it, so
            // portrait; 1920 by 1080 gives 1371, so landscape.
            landscape = (height < Math.round(width / 1.4f));

            if (landscapeTimePaint == null) {
                landscapeTimePaint = new Paint();
                landscapeTimePaint.setAntiAlias(true);
                landscapeTimePaint.setTypeface(GraphicsConstants.FONT_BIGMONO);
                landscapeTimePaint.setStrokeWidth(1);
                landscapeTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                landscapeTimePaint.setColor(Color.BLACK);
                landscapeTimePaint.setAlpha(255);
            }

            // Three paddings are held back; the final shift below moves everything down by two of
            // them.
            int h_clockHeight = height - GraphicsConstants.padding * 3;

            if (!landscape) {
                // horizontal maximum, field square
                outerFieldWidth = width - width % (playfield.columns + 1);
                outerFieldHeight = Math.round(h_clockHeight * 0.75f);
                outerFieldHeight = outerFieldHeight - outerFieldHeight % (playfield.rows + 1);

                // The grid is made square on the smaller of the two sides.
                if (outerFieldWidth > outerFieldHeight) {
                    outerFieldWidth = outerFieldHeight;
                } else {
                    outerFieldHeight = outerFieldWidth;
                }

                // center horizontally and vertically
                totalFieldWidth = outerFieldWidth;
                // Grid plus button row (a sixth of the height), ship strip (a twelfth) and two
                // paddings; when that overflows, the grid shrinks to what is left.
                totalFieldHeight = outerFieldHeight + Math.round(h_clockHeight / 6f) + Math.round(h_clockHeight / 12f) + GraphicsConstants.padding * 2;

                if (totalFieldHeight > h_clockHeight) {
                    outerFieldHeight = h_clockHeight - (Math.round(h_clockHeight / 6f) + Math.round(h_clockHeight / 12f) + GraphicsConstants.padding * 2);

                    outerFieldHeight = outerFieldHeight - outerFieldHeight % (playfield.rows + 1);
                    outerFieldWidth = outerFieldHeight;
                }

                xOffset = Math.round((float) (width - outerFieldWidth) / 2);
                yOffset = Math.round((float) (h_clockHeight - totalFieldHeight) / 2);

                // One cell size times the column count, leaving the last cell for the row clues:
                // 1078 / 11 rounds to 98, times 10 gives 980.
                fieldWidth = Math.round((float) outerFieldWidth / (playfield.columns + 1)) * playfield.columns;
                fieldHeight = Math.round((float) outerFieldHeight / (playfield.rows + 1)) * playfield.rows;

                fieldXOffset = xOffset;
                fieldYOffset = yOffset;

                shipWidth = outerFieldWidth;
                shipHeight = Math.round(h_clockHeight / 12f);
                shipXOffset = xOffset + 0;
                shipYOffset = yOffset + outerFieldHeight + GraphicsConstants.padding;

                buttonField.width = outerFieldWidth / 2;
                buttonField.height = Math.round(h_clockHeight / 6f);
                buttonField.xOffset = xOffset + 0;
                buttonField.yOffset = yOffset + outerFieldHeight + shipHeight + GraphicsConstants.padding;

                timeXOffset = xOffset + buttonField.width + 0;
                timeWidth = outerFieldWidth / 2;
                timeYOffset = buttonField.yOffset + 0;
                timeHeight = buttonField.height;
            } else {
                // landscape-mode:
                //   field: up to 2/3 width, full height, centered
                //   controls: 1/6 width on each side of the field
                outerFieldHeight = h_clockHeight - h_clockHeight % (playfield.rows + 1);
                // The grid may take up to two thirds of the width, leaving a sixth for the
                // controls on each side.
                outerFieldWidth = Math.round((float) width * 2 / 3);
                outerFieldWidth = outerFieldWidth - outerFieldWidth % (playfield.columns + 1);

                if (outerFieldWidth > outerFieldHeight) {
                    outerFieldWidth = outerFieldHeight;
                } else {
                    outerFieldHeight = outerFieldWidth;
                }

                // center horizontally and vertically
                totalFieldHeight = outerFieldHeight;
                // Grid plus a sixth of the width on each side and two paddings.
                totalFieldWidth = outerFieldWidth + Math.round((float) width / 6) +
                        Math.round((float) width / 6) + GraphicsConstants.padding * 2;

                if (totalFieldWidth > width) {
                    outerFieldWidth = width - (Math.round((float) width * 2 / 6) + GraphicsConstants.padding * 2);

                    outerFieldWidth = outerFieldWidth - outerFieldWidth % (playfield.columns + 1);
                    outerFieldHeight = outerFieldWidth;
                }

                xOffset = Math.round((float) (width - outerFieldWidth) / 2);
                yOffset = Math.round((float) (h_clockHeight - outerFieldHeight) / 2);

                fieldWidth = Math.round((float) outerFieldWidth / (playfield.columns + 1)) * playfield.columns;
                fieldHeight = Math.round((float) outerFieldHeight / (playfield.rows + 1)) * playfield.rows;

                fieldXOffset = xOffset;
                fieldYOffset = yOffset;

                // Ship box is a square filling its side margin, capped at the usable height.
                shipWidth = Math.round((float) width / 6) - GraphicsConstants.padding * 2;
                shipHeight = shipWidth;
                if (shipWidth > h_clockHeight) {
                    shipHeight = h_clockHeight;
                    shipWidth = h_clockHeight;

                }
                // Centres the ship box in the left margin; the button field mirrors it in the
                // right margin.
                shipXOffset = (xOffset - shipWidth) / 2;
                shipYOffset = (h_clockHeight - shipHeight) / 2;

                buttonField.width = shipWidth;
                buttonField.height = shipHeight;
                buttonField.xOffset = xOffset + 1 * outerFieldWidth + shipXOffset;
                buttonField.yOffset = (h_clockHeight - shipHeight) / 2;

                timeXOffset = shipXOffset;
                timeWidth = shipWidth;
                timeYOffset = fieldYOffset;

                // The clock takes half the space between the top of the grid and the ship box.
                timeHeight = (shipYOffset - timeYOffset) / 2;
            }

            // Clock text size is derived from its box and a sample string; the metrics are kept
            // for vertical centring in onDraw.
            GraphicsConstants.calculateTextSize(timeWidth, timeHeight, landscapeTimePaint, "-00:00:00-");
            fontMetrics = landscapeTimePaint.getFontMetrics();


            yOffset += GraphicsConstants.padding * 2;
            fieldYOffset += GraphicsConstants.padding * 2;
            shipYOffset += GraphicsConstants.padding * 2;
            buttonField.yOffset += GraphicsConstants.padding * 2;
            timeYOffset += GraphicsConstants.padding * 2;

            buttonField.setDimensions();

            // The row panel, column panel and undo cell fill the clue column, the clue row and
            // their shared corner of the outer grid.
            rowPanel.set(fieldWidth + fieldXOffset, fieldYOffset, outerFieldWidth + xOffset, fieldHeight + fieldYOffset);
            columnPanel.set(fieldXOffset, fieldYOffset + fieldHeight, fieldWidth + fieldXOffset, outerFieldHeight + yOffset);
            undoField.set(fieldWidth + fieldXOffset, fieldHeight + fieldYOffset, xOffset + outerFieldWidth, yOffset + outerFieldHeight);

            Log.i("FindTheShips", "SetDimensions - rowPanel=" + rowPanel.toString());
            Log.i("FindTheShips", "SetDimensions - columnPanel=" + columnPanel.toString());
            Log.i("FindTheShips", "SetDimensions - undoField=" + undoField.toString());
        }
    }


    /**
     * The grid cursor uses highlightX and highlightY as found by the last drawField, so this must run after it.
     */
    private void drawCursor(Canvas canvas) {
        // draw cursor
        if (shouldRedrawHighlight) {
            // Panel cursors come from the panel rectangles: with a 980-pixel column panel and 10
            // columns, column 3 spans 294 to 392 pixels from its left edge.
            if (GameConstants.selectedElement == GameConstants.ELEMENT_COLUMN) {
                GraphicsConstants.highlight(canvas, columnPanel.left + columnPanel.width() / playfield.columns * columnElementSelected,
                        columnPanel.top, columnPanel.left + columnPanel.width() / playfield.columns * (columnElementSelected + 1),
                        columnPanel.bottom);
            } else if (GameConstants.selectedElement == GameConstants.ELEMENT_ROW) {
                GraphicsConstants.highlight(canvas, rowPanel.left, rowPanel.top + rowPanel.height() / playfield.rows * rowElementSelected, rowPanel.right,
                        rowPanel.top + rowPanel.height() / playfield.rows * (rowElementSelected + 1));
            } else if (GameConstants.selectedElement == GameConstants.ELEMENT_UNDO) {
                GraphicsConstants.highlight(canvas, undoField.left, undoField.top, undoField.right, undoField.bottom);
            } else {
                if ((highlightX != -1) && (highlightY != -1)) {
                    playfield.playfield[highlightX][highlightY].drawCursor(canvas, fieldXOffset, fieldYOffset);
                }
            }
        }
    }


    /**
     * Draws the main area by status: in a game, tutorial or solution view the clue numbers, every
     * cell and the undo cell; during generation a radar with a message; otherwise the title
     * artwork and the top times of the level in lastHighscoreDisplayed. Returns true when
     * something asks for another frame.
     */
    private boolean drawField(Canvas canvas, boolean forced, int status) {
        boolean needsRepaint = false;

        shouldRedrawHighlight = false;

        int ix, iy;

        if ((status == GameConstants.IN_GAME) ||
                (status == GameConstants.IN_TUTORIAL) ||
                (status == GameConstants.IN_SHOW_SOLUTION)) {

            highlightX = -1;
            highlightY = -1;
            needsRepaint = false;

            for (ix = 0; ix < playfield.columns; ix++) {
                // Column clue numbers go in the extra row below the grid and row clues in the
                // extra column right of it, coloured by getColumnColor and getRowColor.
                drawNumber(playfield.columnValues[ix], ix, playfield.rows, canvas, outerFieldWidth, outerFieldHeight, xOffset, yOffset, getColumnColor(ix));
                for (iy = playfield.rows - 1; iy >= 0; iy--) {
                    if (ix == 0) {
                        drawNumber(playfield.rowValues[iy], playfield.columns, iy, canvas, outerFieldWidth, outerFieldHeight, xOffset, yOffset, getRowColor(iy));
                    }

                    wrong = false;
                    // Cheat mode flags a tentative cell where the solution has no ship, and any
                    // other non-empty cell whose type differs from the solution.
                    if (inCheatMode) {
                        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
                            if (playfield.playfield[ix][iy].getType() == GameConstants.TENTATIVE) {
                                if (GameConstants.isShip(solutionPlayfield.playfield[ix][iy].getType()) == false) {
                                    wrong = true;
                                }
                            } else {
                                if ((playfield.playfield[ix][iy].getType() != solutionPlayfield.playfield[ix][iy].getType()) &&
                                        (playfield.playfield[ix][iy].getType() != GameConstants.EMPTY)) {
                                    wrong = true;
                                }
                            }
                        }
                    }


                    // needsRepaint ORs together the results of every cell's draw call.
                    if (playfield.playfield[ix][iy].draw(canvas, fieldWidth, fieldHeight, fieldXOffset, fieldYOffset, forced, wrong, playfield) ||
                            (needsRepaint)) {
                        needsRepaint = true;
                    } else {
                        needsRepaint = false;
                    }

                    // When several cells are highlighted, the last one visited wins.
                    if (playfield.playfield[ix][iy].isHighlighted()) {
                        highlightX = ix;
                        highlightY = iy;
                        shouldRedrawHighlight = true;
                    }
                }
            }
            // draw Undo symbol
            drawNumber(-1, playfield.columns, playfield.rows, canvas, outerFieldWidth, outerFieldHeight, xOffset, yOffset, Color.argb(255, 20, 20, 255));
            GraphicsConstants.drawGFX(GameConstants.UNDO, canvas, undoField.left + GraphicsConstants.padding, undoField.top + GraphicsConstants.padding,
                    undoField.right - GraphicsConstants.padding, undoField.bottom - GraphicsConstants.padding, false, false, playfield, 0, 0);
            // A panel or undo selection needs the cursor drawn even when no cell is highlighted.
            if ((GameConstants.selectedElement == GameConstants.ELEMENT_COLUMN) ||
                    (GameConstants.selectedElement == GameConstants.ELEMENT_ROW) ||
                    (GameConstants.selectedElement == GameConstants.ELEMENT_UNDO)) {
                shouldRedrawHighlight = true;
            }
        } else if (status == GameConstants.IN_GENERATION) {
            String message = application.getRString(R.string.generating);

            GraphicsConstants.drawRadar(message, canvas, fieldXOffset, fieldYOffset, fieldXOffset + outerFieldWidth, fieldYOffset + outerFieldHeight);
            // The radar keeps requesting frames for as long as generation lasts.
            needsRepaint = true;

        } else {
            // Draw Status!

            GraphicsConstants.battleship.setBounds(fieldXOffset, fieldYOffset, fieldXOffset + outerFieldWidth, fieldYOffset + outerFieldHeight);
            GraphicsConstants.battleship.draw(canvas);

            if (status == GameConstants.IN_AFTER_GAME) {
                // draw shading
                GraphicsConstants.cPaint.setColor(Color.BLACK);
                GraphicsConstants.cPaint.setAlpha(160);
                GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(fieldXOffset, fieldYOffset, fieldXOffset + outerFieldWidth, fieldYOffset + outerFieldHeight, GraphicsConstants.cPaint);

                // draw fireworks

                GraphicsConstants.fireworks.setBounds(fieldXOffset, fieldYOffset, fieldXOffset + outerFieldWidth, (outerFieldHeight + fieldYOffset) / 2);
                GraphicsConstants.fireworks.draw(canvas);
            }

            GraphicsConstants.cPaint.setTextAlign(Paint.Align.LEFT);
            GraphicsConstants.cPaint.setTypeface(GraphicsConstants.FONT_SMALLMONO);
            GraphicsConstants.cPaint.setStrokeWidth(1);
            GraphicsConstants.cPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            GraphicsConstants.cPaint.setAlpha(255);

            GraphicsConstants.cPaint.getFontMetrics();

            // Title text is a twelfth of the grid height.
            titleTextSize = Math.round(((float) outerFieldHeight / 12));
            GraphicsConstants.cPaint.setTextSize(titleTextSize);
            String clueLine = application.getRString(R.string.topTimes) + " - " + getLevelText(gameThread.lastHighscoreDisplayed);

            GraphicsConstants.cPaint.setColor(Color.BLACK);
            // Each text is drawn twice, first in black shifted by small_padding as a shadow, then
            // in white.
            canvas.drawText(clueLine, fieldXOffset + (outerFieldWidth - GraphicsConstants.cPaint.measureText(clueLine)) / 2 + GraphicsConstants.small_padding, fieldYOffset + GraphicsConstants.padding + titleTextSize + GraphicsConstants.small_padding, GraphicsConstants.cPaint);
            GraphicsConstants.cPaint.setColor(Color.WHITE);
            canvas.drawText(clueLine, fieldXOffset + (outerFieldWidth - GraphicsConstants.cPaint.measureText(clueLine)) / 2, fieldYOffset + GraphicsConstants.padding + titleTextSize, GraphicsConstants.cPaint);

            // Ten score lines share the height left after two title heights and two paddings, each
            // minus one padding of spacing.
            lineTextSize = (outerFieldHeight - titleTextSize * 2 - GraphicsConstants.padding * 2) / 10 - GraphicsConstants.padding;
            GraphicsConstants.cPaint.setTextSize(lineTextSize);

            for (int i = 0; i < GameConstants.NUMBER_OF_HIGHSCORES; i++) {
                GraphicsConstants.cPaint.setColor(Color.BLACK);
                canvas.drawText(application.highscore.getName(gameThread.lastHighscoreDisplayed, i), fieldXOffset + GraphicsConstants.padding * 2 + GraphicsConstants.small_padding, fieldYOffset + GraphicsConstants.padding * 2 + titleTextSize * 2 + (lineTextSize + GraphicsConstants.padding) * i + GraphicsConstants.small_padding, GraphicsConstants.cPaint);
                String timeScore = GameConstants.timeToString(application.highscore.getScore(gameThread.lastHighscoreDisplayed, i));
                canvas.drawText(timeScore, fieldXOffset + outerFieldWidth - GraphicsConstants.cPaint.measureText(timeScore) - GraphicsConstants.padding * 2 + GraphicsConstants.small_padding, fieldYOffset + GraphicsConstants.padding * 2 + titleTextSize * 2 + (lineTextSize + GraphicsConstants.padding) * i + GraphicsConstants.small_padding, GraphicsConstants.cPaint);

                GraphicsConstants.cPaint.setColor(Color.WHITE);
                canvas.drawText(application.highscore.getName(gameThread.lastHighscoreDisplayed, i), fieldXOffset + GraphicsConstants.padding * 2, fieldYOffset + GraphicsConstants.padding * 2 + titleTextSize * 2 + (lineTextSize + GraphicsConstants.padding) * i, GraphicsConstants.cPaint);
                canvas.drawText(timeScore, fieldXOffset + outerFieldWidth - GraphicsConstants.cPaint.measureText(timeScore) - GraphicsConstants.padding * 2, fieldYOffset + GraphicsConstants.padding * 2 + titleTextSize * 2 + (lineTextSize + GraphicsConstants.padding) * i, GraphicsConstants.cPaint);
            }

        }

        // The black frame around the outer grid is drawn in every status.
        GraphicsConstants.cPaint.setColor(Color.BLACK);
        GraphicsConstants.cPaint.setStrokeWidth(GraphicsConstants.padding);
        GraphicsConstants.cPaint.setStyle(Paint.Style.STROKE);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(fieldXOffset, fieldYOffset, fieldXOffset + outerFieldWidth, fieldYOffset + outerFieldHeight, GraphicsConstants.cPaint);

        return needsRepaint;
    }

    /**
     * Renders a full frame into canvas in a fixed order: clear, layout, main area, ship tally box,
     * button field, clock box, and the cursor last so it lies on top. A true result from drawField
     * schedules another frame.
     */
    public void draw(Canvas canvas, int width, int height, boolean forced, int status) {
        GraphicsConstants.lastStatusPainted = status;

        clear(canvas, width, height);

        setDimensions(width, height);

        boolean needsRepaint = drawField(canvas, forced, status);

        // draw frame for the ship display

        GraphicsConstants.cPaint.setColor(Color.WHITE);
        GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(shipXOffset, shipYOffset, shipXOffset + shipWidth, shipYOffset + shipHeight, GraphicsConstants.cPaint);

        GraphicsConstants.cPaint.setColor(Color.BLACK);
        GraphicsConstants.cPaint.setStrokeWidth(4);
        GraphicsConstants.cPaint.setStyle(Paint.Style.STROKE);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(shipXOffset, shipYOffset, shipXOffset + shipWidth, shipYOffset + shipHeight, GraphicsConstants.cPaint);

        drawShipNumbers(canvas, shipWidth - GraphicsConstants.padding * 2, shipHeight - GraphicsConstants.padding * 2, shipXOffset + GraphicsConstants.padding, shipYOffset + GraphicsConstants.padding);


        // draw ButtonField frame
        GraphicsConstants.cPaint.setColor(Color.WHITE);
        GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(buttonField.xOffset, buttonField.yOffset, buttonField.xOffset + buttonField.width, buttonField.yOffset + buttonField.height, GraphicsConstants.cPaint);

        // draw frame
        GraphicsConstants.cPaint.setColor(Color.BLACK);
        GraphicsConstants.cPaint.setStrokeWidth(4);
        GraphicsConstants.cPaint.setStyle(Paint.Style.STROKE);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(buttonField.xOffset, buttonField.yOffset, buttonField.xOffset + buttonField.width, buttonField.yOffset + buttonField.height, GraphicsConstants.cPaint);

        buttonField.draw(canvas);
        drawTimeBackground(canvas);
        drawCursor(canvas);


        // keep redrawing while the field requests it
        if (needsRepaint) {
            invalidate();
        }
    }

    /**
     * Size 1 draws a single SUB; longer ships are horizontal rows of square parts. With size 3 and
     * xoff 90 each part is 30 pixels: LEFT from 0 to 30, CENTER from 30 to 60, RIGHT from 60 to
     * 90.
     */
    private void drawShip(int size, Canvas canvas, int xoff, int yoff, int x, int y, boolean sunk) {
        if (size == 1) {
            GraphicsConstants.drawGFX(GameConstants.SUB, canvas, x + 0, y + 0, x + xoff + 0, y + yoff + 0, false, sunk, null, 0, 0);
        } else if (size > 1) {
            // horizontal ship made of square parts
            int xx = xoff / size;

            GraphicsConstants.drawGFX(GameConstants.LEFT, canvas, x + 0, y + 0, x + xx + 0, y + xx + 0, false, sunk, null, 0, 0);
            GraphicsConstants.drawGFX(GameConstants.RIGHT, canvas, x + xx * (size - 1) + 0, y + 0, x + xx * (size) + 0, y + xx + 0, false, sunk, null, 0, 0);
            for (int i = 1; i < size - 1; i++) {
                GraphicsConstants.drawGFX(GameConstants.CENTER, canvas, x + xx * i + 0, y + 0, x + xx * (i + 1) + 0, y + xx + 0, false, sunk, null, 0, 0);
            }
        }
    }

    /**
     * Lays the ship tally out in lines: each ship part is a square of height / factor pixels, and
     * ships go left to right, wrapping when one would pass x + width. For each length i + 1 it
     * places playfield.ships[i] ships, and the first ships[i] - leftShips[i] of them get the sunk
     * flag. With countOnly it only counts lines.
     */
    private boolean inner_drawShipNumbers(Canvas canvas, int width, int height, int x, int y, float factor, boolean countOnly) {
        boolean needWrap = true;
        int shipLength = 0;
        int lines = 1;

        int next_x = x;
        int next_y = y + Math.round(height / factor);

        int curr_x = x;
        int curr_y = y;

        for (int i = 0; i < GameConstants.MAX_SHIPSIZE; i++) {
            // do actual drawing
            for (int j = 0; j < playfield.ships[i]; j++) {
                shipLength = (i + 1) * Math.round(height / factor);

                next_x = curr_x + shipLength;
                if (next_x >
                        x + width) {
                    // wrap to next line
                    curr_x = x;
                    next_x = curr_x + shipLength;
                    curr_y = next_y;
                    next_y = next_y + Math.round(height / factor);

                    lines++;
                }

                if (!countOnly) {
                    drawShip(i + 1, canvas, next_x - curr_x, next_y - curr_y, curr_x, curr_y, (j < playfield.ships[i] - playfield.leftShips[i]));
                }
                // move to next element
                curr_x = next_x + GraphicsConstants.small_padding * 2;
            }
        }

        // Lines times the unit height is height * lines / factor, so lines <= factor means every
        // line fits inside the box.
        if (lines <= factor) {
            needWrap = true;
        } else {
            needWrap = false;
        }


        return needWrap;
    }


    /**
     * Finds drawFactor once, starting at 1 and growing by 0.05 until a counting pass fits, then
     * draws with it; the value is cached until onSizeChanged, setSize or init sets it back to -1.
     */
    public void drawShipNumbers(Canvas canvas, int width, int height, int x, int y) {
        if (drawFactor == -1f) {
            drawFactor = 1f;
            while (!inner_drawShipNumbers(canvas, width, height, x, y, drawFactor, true)) {
                drawFactor = (float) (drawFactor + 0.05);
            }
        }
        inner_drawShipNumbers(canvas, width, height, x, y, drawFactor, false);
    }


    /**
     * Changing the grid size invalidates both the ship tally layout and the grid layout;
     * setDimensions reruns because playfield.size no longer matches old_size.
     */
    public void setSize(int value) {
        playfield.setSize(value);
        drawFactor = -1f;
        setDimensions(old_width, old_height);
    }

    /**
     * Paints cell (x, y) of the outer grid that includes the clue row and column: a white square
     * of outerFieldWidth / (columns + 1) by outerFieldHeight / (rows + 1) pixels and, unless
     * number is -1, the number centred in color. The parameters shadow the fields of the same
     * names.
     */
    public void drawNumber(int number, int x, int y, Canvas canvas, int outerFieldWidth, int outerFieldHeight, int xOffset, int yOffset, int color) {
        Typeface tf = GraphicsConstants.FONT_SMALLMONO;

        int tWidth = outerFieldWidth / (playfield.columns + 1);
        int tHeight = outerFieldHeight / (playfield.rows + 1);

        GraphicsConstants.cPaint.setColor(Color.WHITE);
        GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
        GraphicsConstants.cPaint.setAlpha(255);
        canvas.drawRect(xOffset + tWidth * x, yOffset + tHeight * y, xOffset + tWidth * (x + 1), yOffset + tHeight * (y + 1), GraphicsConstants.cPaint);

        if (number != -1) {
            String textToDraw = String.valueOf(number);

            GraphicsConstants.cPaint.setTypeface(tf);
            GraphicsConstants.cPaint.setTextSize(tHeight - 2);
            GraphicsConstants.cPaint.setColor(color);
            GraphicsConstants.cPaint.setStyle(Paint.Style.FILL);
            GraphicsConstants.cPaint.setAntiAlias(true);
            Paint.FontMetrics fontMetrics = GraphicsConstants.cPaint.getFontMetrics();

            canvas.drawText(textToDraw, xOffset + tWidth * x + (tWidth - GraphicsConstants.cPaint.measureText(textToDraw)) / 2,
                    yOffset + tHeight * y + (tHeight - (fontMetrics.ascent + fontMetrics.descent)) / 2, GraphicsConstants.cPaint);
            GraphicsConstants.cPaint.setAlpha(255);
        }
    }

    /**
     * Only keys 1 to 8 count here; actionKeyCode handles 0 separately as a clear.
     */
    public boolean isValidNumberKey(int keyCode) {
        return (keyCode >= KeyEvent.KEYCODE_1) && (keyCode <= KeyEvent.KEYCODE_8);
    }
}
