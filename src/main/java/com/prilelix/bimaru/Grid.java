package com.prilelix.bimaru;

import java.util.Arrays;
import java.util.Random;

/**
 * The puzzle board: cells indexed [column][row], the numbers beside it and the fleet of its level.
 * The same class holds a solution, the player's board and the boards generate() deduces on.
 */
public class Grid {

   // Per level 1..5: side length, fleet (ships of length 1..5) and the clue budget of generate().
   private static final int[] SIDES = {6, 8, 10, 12, 14};
   private static final int[][] FLEETS = {
         {3, 2, 1, 0, 0},
         {3, 2, 1, 1, 0},
         {4, 3, 2, 1, 0},
         {4, 3, 2, 2, 1},
         {5, 4, 3, 2, 2}};
   private static final int[] SHIP_CLUES = {1, 2, 3, 4, 4};
   private static final int[] WATER_CLUES = {3, 4, 5, 6, 6};

   public Field[][] playfield;
   public int columns, rows;
   public int size;
   public boolean isInitialized;
   public int[] rowValues, columnValues;
   public int[] ships, leftShips;
   public int shipClues, waterClues;
   private final Random random = new Random();

   public void init() {
      playfield = new Field[GameConstants.MAX_COLUMNS][GameConstants.MAX_ROWS];
      for (int x = 0; x < GameConstants.MAX_COLUMNS; x++)
         for (int y = 0; y < GameConstants.MAX_ROWS; y++)
            playfield[x][y] = new Field(x, y);
      rowValues = new int[GameConstants.MAX_ROWS];
      columnValues = new int[GameConstants.MAX_COLUMNS];
      ships = new int[GameConstants.MAX_SHIPSIZE];
      leftShips = new int[GameConstants.MAX_SHIPSIZE];
      setSize(1);
      isInitialized = true;
   }

   public void setSize(int level) {
      size = level;
      columns = rows = SIDES[level - 1];
      for (int i = 0; i < GameConstants.MAX_SHIPSIZE; i++)
         ships[i] = leftShips[i] = FLEETS[level - 1][i];
      shipClues = SHIP_CLUES[level - 1];
      waterClues = WATER_CLUES[level - 1];
   }

   public int getType(int x, int y) {
      return playfield[x][y].getType();
   }

   /**
    * Every cell empty and not preset; size, numbers and fleet stay.
    */
   public void softReset() {
      for (int x = 0; x < columns; x++)
         for (int y = 0; y < rows; y++)
            playfield[x][y].reset();
   }

   public void copyFrom(Grid src) {
      copySizeNumbersAndFleet(src);
      for (int x = 0; x < columns; x++)
         for (int y = 0; y < rows; y++)
            playfield[x][y].copyFrom(src.playfield[x][y]);
   }

   /**
    * Like copyFrom, but only the clues (preset cells) of src keep their type; every other cell is
    * empty.
    */
   public void copyPresetFrom(Grid src) {
      copySizeNumbersAndFleet(src);
      for (int x = 0; x < columns; x++)
         for (int y = 0; y < rows; y++) {
            playfield[x][y].reset();
            if (src.playfield[x][y].isPreSet()) playfield[x][y].preset(src.getType(x, y));
         }
   }

   private void copySizeNumbersAndFleet(Grid src) {
      size = src.size;
      columns = src.columns;
      rows = src.rows;
      shipClues = src.shipClues;
      waterClues = src.waterClues;
      isInitialized = src.isInitialized;
      System.arraycopy(src.rowValues, 0, rowValues, 0, rowValues.length);
      System.arraycopy(src.columnValues, 0, columnValues, 0, columnValues.length);
      System.arraycopy(src.ships, 0, ships, 0, ships.length);
      System.arraycopy(src.leftShips, 0, leftShips, 0, leftShips.length);
   }

   /**
    * A new random solution: the fleet placed straight, longest ships first, no two touching, not
    * even at a corner. Every other cell is water; the numbers are counted from it.
    */
   public void createField() {
      boolean placed = false;
      while (!placed) {
         softReset();
         placed = true;
         for (int length = GameConstants.MAX_SHIPSIZE; length >= 1 && placed; length--)
            for (int n = 0; n < ships[length - 1] && placed; n++)
               placed = placeShip(length);
      }
      Arrays.fill(rowValues, 0);
      Arrays.fill(columnValues, 0);
      for (int x = 0; x < columns; x++)
         for (int y = 0; y < rows; y++) {
            if (getType(x, y) == GameConstants.EMPTY) playfield[x][y].setType(GameConstants.WATER);
            if (playfield[x][y].isShip()) {
               rowValues[y]++;
               columnValues[x]++;
            }
         }
      isInitialized = true;
   }

   private boolean placeShip(int length) {
      for (int attempt = 0; attempt < 200; attempt++) {
         boolean across = random.nextBoolean();
         int w = across ? length : 1;
         int h = across ? 1 : length;
         int x0 = random.nextInt(columns - w + 1);
         int y0 = random.nextInt(rows - h + 1);
         boolean free = true;
         for (int x = Math.max(0, x0 - 1); x <= Math.min(columns - 1, x0 + w); x++)
            for (int y = Math.max(0, y0 - 1); y <= Math.min(rows - 1, y0 + h); y++)
               if (getType(x, y) != GameConstants.EMPTY) free = false;
         if (free) {
            for (int i = 0; i < length; i++) {
               int type = GameConstants.CENTER;
               if (length == 1) type = GameConstants.SUB;
               else if (i == 0) type = across ? GameConstants.LEFT : GameConstants.UP;
               else if (i == length - 1) type = across ? GameConstants.RIGHT : GameConstants.DOWN;
               playfield[x0 + (across ? i : 0)][y0 + (across ? 0 : i)].setType(type);
            }
            return true;
         }
      }
      return false;
   }

   private boolean inside(int x, int y) {
      return x >= 0 && x < columns && y >= 0 && y < rows;
   }

   private boolean shipAt(int x, int y) {
      return inside(x, y) && playfield[x][y].isShip();
   }

   // Outside the grid counts as water.
   private boolean waterAt(int x, int y) {
      return !inside(x, y) || getType(x, y) == GameConstants.WATER;
   }

   private void setIfEmpty(int x, int y, int type) {
      if (inside(x, y) && playfield[x][y].isEmpty()) playfield[x][y].setType(type);
   }

   private void fillLine(int value, int x0, int y0, int dx, int dy, int n) {
      int shipCount = 0, emptyCount = 0;
      for (int i = 0; i < n; i++) {
         Field f = playfield[x0 + i * dx][y0 + i * dy];
         if (f.isShip()) shipCount++;
         else if (f.isEmpty()) emptyCount++;
      }
      int fill = -1;
      if (shipCount == value) fill = GameConstants.WATER;
      else if (shipCount + emptyCount == value) fill = GameConstants.TENTATIVE;
      if (fill != -1)
         for (int i = 0; i < n; i++) setIfEmpty(x0 + i * dx, y0 + i * dy, fill);
   }

   // A run of ship cells as long as the fleet's longest ship is closed with water at both ends.
   private void closeLongestRuns(int longest, int x0, int y0, int dx, int dy, int n) {
      int run = 0;
      for (int i = 0; i <= n; i++) {
         if (i < n && shipAt(x0 + i * dx, y0 + i * dy)) {
            run++;
         } else {
            if (run == longest) {
               setIfEmpty(x0 + (i - run - 1) * dx, y0 + (i - run - 1) * dy, GameConstants.WATER);
               setIfEmpty(x0 + i * dx, y0 + i * dy, GameConstants.WATER);
            }
            run = 0;
         }
      }
   }

   /**
    * One pass of the deductions a player can make from the numbers, the fleet and the cells shown.
    * Only empty cells that are not preset are written.
    */
   public void executeFillStrategies() {
      for (int y = 0; y < rows; y++) fillLine(rowValues[y], 0, y, 1, 0, columns);
      for (int x = 0; x < columns; x++) fillLine(columnValues[x], x, 0, 0, 1, rows);

      for (int x = 0; x < columns; x++) {
         for (int y = 0; y < rows; y++) {
            int type = getType(x, y);
            if (!GameConstants.isShip(type)) continue;
            setIfEmpty(x - 1, y - 1, GameConstants.WATER);
            setIfEmpty(x + 1, y - 1, GameConstants.WATER);
            setIfEmpty(x - 1, y + 1, GameConstants.WATER);
            setIfEmpty(x + 1, y + 1, GameConstants.WATER);
            // Direction of the ship's line: (dx, dy) along it, the water sides across it.
            int dx = 0, dy = 0, front = 0, back = 0;
            if (type == GameConstants.SUB) {
               dx = 1; front = back = GameConstants.WATER;
            } else if (type == GameConstants.LEFT || type == GameConstants.RIGHT) {
               dx = 1;
               front = type == GameConstants.LEFT ? GameConstants.TENTATIVE : GameConstants.WATER;
               back = type == GameConstants.LEFT ? GameConstants.WATER : GameConstants.TENTATIVE;
            } else if (type == GameConstants.UP || type == GameConstants.DOWN) {
               dy = 1;
               front = type == GameConstants.UP ? GameConstants.TENTATIVE : GameConstants.WATER;
               back = type == GameConstants.UP ? GameConstants.WATER : GameConstants.TENTATIVE;
            } else if (type == GameConstants.CENTER) {
               front = back = GameConstants.TENTATIVE;
               if (shipAt(x - 1, y) || shipAt(x + 1, y) || waterAt(x, y - 1) || waterAt(x, y + 1)) dx = 1;
               else if (shipAt(x, y - 1) || shipAt(x, y + 1) || waterAt(x - 1, y) || waterAt(x + 1, y)) dy = 1;
            }
            if (dx + dy == 0) continue;
            setIfEmpty(x + dx, y + dy, front);
            setIfEmpty(x - dx, y - dy, back);
            setIfEmpty(x + dy, y + dx, GameConstants.WATER);
            setIfEmpty(x - dy, y - dx, GameConstants.WATER);
         }
      }

      int longest = 0;
      for (int i = 0; i < GameConstants.MAX_SHIPSIZE; i++)
         if (ships[i] > 0) longest = i + 1;
      if (longest > 0) {
         for (int y = 0; y < rows; y++) closeLongestRuns(longest, 0, y, 1, 0, columns);
         for (int x = 0; x < columns; x++) closeLongestRuns(longest, x, 0, 0, 1, rows);
      }
   }

   /**
    * The number of decided cells.
    */
   public long weight() {
      long weight = 0;
      for (int x = 0; x < columns; x++)
         for (int y = 0; y < rows; y++)
            if (getType(x, y) != GameConstants.EMPTY) weight++;
      return weight;
   }

   public boolean isSolved() {
      return weight() == columns * rows;
   }

   /**
    * leftShips[i] = ships of length i+1 not yet complete. A complete ship is its exact shapes in
    * one line: 8; 3,7..,5 across; 4,7..,6 down.
    */
   public void calculateLeftShips() {
      int[] found = new int[GameConstants.MAX_SHIPSIZE + 1];
      for (int x = 0; x < columns; x++) {
         for (int y = 0; y < rows; y++) {
            int type = getType(x, y);
            int dx = type == GameConstants.LEFT ? 1 : 0;
            int dy = type == GameConstants.UP ? 1 : 0;
            int end = type == GameConstants.LEFT ? GameConstants.RIGHT : GameConstants.DOWN;
            if (type == GameConstants.SUB) {
               found[1]++;
            } else if (dx + dy > 0) {
               int length = 1;
               while (inside(x + length * dx, y + length * dy) && getType(x + length * dx, y + length * dy) == GameConstants.CENTER)
                  length++;
               if (inside(x + length * dx, y + length * dy) && getType(x + length * dx, y + length * dy) == end
                     && length < GameConstants.MAX_SHIPSIZE)
                  found[length + 1]++;
            }
         }
      }
      for (int i = 0; i < GameConstants.MAX_SHIPSIZE; i++)
         leftShips[i] = Math.max(0, ships[i] - found[i + 1]);
   }

   /**
    * Level, row and column numbers, fleet and ships left (two digits each), then every cell
    * column by column, two characters each.
    */
   @Override
   public String toString() {
      StringBuilder out = new StringBuilder().append(size);
      for (int y = 0; y < rows; y++) out.append(GameConstants.twoDigits(rowValues[y]));
      for (int x = 0; x < columns; x++) out.append(GameConstants.twoDigits(columnValues[x]));
      for (int i = 0; i < GameConstants.MAX_SHIPSIZE; i++) out.append(GameConstants.twoDigits(ships[i])).append(GameConstants.twoDigits(leftShips[i]));
      for (int x = 0; x < columns; x++)
         for (int y = 0; y < rows; y++)
            out.append(playfield[x][y].toString());
      return out.toString();
   }

   /**
    * Reads the text of toString from the start of string and ignores what follows. On text it
    * can't read it leaves a clean board and returns false.
    */
   public boolean fromString(String string) {
      try {
         setSize(Integer.parseInt(string.substring(0, 1)));
         int pos = 1;
         for (int y = 0; y < rows; y++, pos += 2) rowValues[y] = Integer.parseInt(string.substring(pos, pos + 2));
         for (int x = 0; x < columns; x++, pos += 2) columnValues[x] = Integer.parseInt(string.substring(pos, pos + 2));
         for (int i = 0; i < GameConstants.MAX_SHIPSIZE; i++, pos += 4) {
            ships[i] = Integer.parseInt(string.substring(pos, pos + 2));
            leftShips[i] = Integer.parseInt(string.substring(pos + 2, pos + 4));
         }
         for (int x = 0; x < columns; x++)
            for (int y = 0; y < rows; y++, pos += 2)
               if (!playfield[x][y].fromString(string.substring(pos, pos + 2))) throw new IllegalArgumentException(string);
         isInitialized = true;
         return true;
      } catch (Exception e) {
         softReset();
         return false;
      }
   }
}
