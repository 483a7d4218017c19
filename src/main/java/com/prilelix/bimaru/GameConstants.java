/*
 * Holds the game's fixed values (cell and button type codes, selection targets, board and ship
 * limits, status codes). It also holds mutable static state shared by the game thread and the UI
 * thread: the current and desired status, the entry mode and the generation flags. It also formats
 * elapsed time for display.
 */
package com.prilelix.bimaru;

public class GameConstants {

   public static final boolean SHOW_LOG = true;
   public static final String HIGHSCORE_FILE = "prilelix_bimaru_highscores.txt"; 
   public static final int NUMBER_OF_HIGHSCORES = 10;
   public static final int MAX_HIGHSCORE_NAME_LENGTH = 30;
   public static final String LOG_NAME = "FindTheShips";
   public static final int MAX_CLUES = 10;
   /**
    * Codes 0–8 are cell types; 9–11 are the action types that ButtonField returns for quick entry
    * buttons.
    */
   public static final int EMPTY = 0;
   public static final int WATER = 1;
   public static final int TENTATIVE = 2;
   public static final int SHIP = 20;
   public static final int SUB = 8;
   public static final int MAX_TYPE = SUB;
   public static final int MIN_TYPE = EMPTY;
   public static final int UP = 4;
   public static final int DOWN = 6;
   public static final int LEFT = 3;
   public static final int RIGHT = 5;
   public static final int CENTER = 7;
   public static final int FILL_COLUMN = 9;
   public static final int FILL_ROW = 10;
   public static final int UNDO = 11;
   public static final int ELEMENT_UNDO = 4;
   public static final int ELEMENT_COLUMN = 3;
   public static final int ELEMENT_ROW = 2;
   public static final int ELEMENT_PLAYFIELD = 1;
   public static final int ELEMENT_NONE = -1;
   public static final int MAX_SHIPSIZE = 5;
   public static final int MAX_ROWS = 14;
   public static final int MAX_COLUMNS = 14;
   public static final int TYPE_BUTTONS = 12;
   public static final int MAX_SHIPS_PER_SIZE = 10;
   /**
    * gameStatus is the status in effect; desiredGameStatus is the one the game thread requests,
    * which the UI thread applies.
    */
   public static int gameStatus;
   public static int desiredGameStatus;
   public static final int IN_INTRO = 2;
   public static final int IN_GENERATION = 20;
   public static final int IN_GAME = 3;
   public static final int IN_AFTER_GAME = 4;
   public static final int IN_AFTER_GAME2 = 5;
   public static final int IN_SHOW_SOLUTION = 21;
   public static final int IN_TUTORIAL = 12;
   public static final int IN_INTERSTITIAL = 22;

   // Layouts to show
   public static int GAME_LAYOUT = 1;
   public static int INTRO_LAYOUT = 2;
   public static int AFTER_GAME_LAYOUT = 3;
   public static int INTERSTITIAL_LAYOUT = 4;
   public static boolean classicEntry;
   // Indicates the element selected (ELEMENT_ROW etc.)
   public static int selectedElement;
   public static boolean generationDone;
   public static boolean startGeneration;
   public static boolean emergencyBreak;
   public static boolean displayClock = true;
   // Time when the game started
   public static long startTime;
   public static final int MAX_LEVEL = 5;
   // After how many successful games to show the rating dialog
   public static final int SHOW_RATING_AFTER = 10;
   
   public static final int CURRENT_NEWS = 3;
   


   // print two digits
   static final String twoDigits(long number) {
      // Pads only values below 10, so 100 or more prints every digit.
      return (number < 10 ? "0" : "") + number;
   }
   
   // Convert milliseconds into String
   public static String timeToString(long milliseconds) {
      // Example: 3725000 ms gives 3725 s, which is 1 h with 125 s left, which is 2 min 5 s, so the
      // result is "01:02:05". Hours do not wrap at 24.
      long seconds = milliseconds / 1000;
      long hours = seconds/3600;
      seconds = seconds % 3600;
      long minutes = seconds/60;
      seconds = seconds % 60;
      return twoDigits(hours) + ":" + twoDigits(minutes) + ":"+twoDigits(seconds);
   }
   
   public static boolean isShip(int type) {
      // Accepts 2 through 8, which includes TENTATIVE as well as LEFT, UP, RIGHT, DOWN, CENTER and
      // SUB.
      if (type >= 2 && type <= 8) return true;
      return false;
   }
}
