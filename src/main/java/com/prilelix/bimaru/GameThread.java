/*
 * Runs the timed game loop on a background thread. Each tick it sleeps, counts the tick and acts
 * on GameConstants.gameStatus: it requests repaints, cycles the intro highscores, runs puzzle
 * generation and decides when to leave a status. It never changes status itself; it sets
 * desiredGameStatus and posts ChangeStatus to screenLayout so the UI thread applies it. playfield
 * and screenLayout must be assigned before start, and setting dropDead ends the loop after the
 * current tick.
 */
package com.prilelix.bimaru;

import android.widget.LinearLayout;

import com.prilelix.framework.Storage;

/**
 * Background loop that ticks every 500 ms. ticksRun counts ticks, so a limit of 20 is about 10
 * seconds.
 */
class GameThread extends Thread {
   public boolean dropDead = false;
   public int ticksRun = 0;
   public Storage storage;
   private String appName;
   private ChangeStatus changeStatus;
   public int lastHighscoreDisplayed;
   public Playfield playfield;
   public LinearLayout screenLayout;
   public bimaru app;
   private boolean checkUpdate;

   GameThread(bimaru app, Storage storage, String appName, boolean checkUpdate) {
      this.storage = storage;
      this.appName = appName;
      this.app = app;
      this.checkUpdate = checkUpdate;
   }

   @Override
   public void run() {
      
      // One ChangeStatus instance is made and reused for every post.
      if (changeStatus == null) changeStatus = new ChangeStatus();
      // The version query runs at most once per thread, before the loop starts.
      if (checkUpdate) {
         checkUpdate = false;
         storage.getVersion(appName);
      }
      while (!dropDead) {
         if (app.reloadAdUrls) {
            app.reloadAdUrls=false;
            storage.getAdUrls(appName);
         }
         app.adjustMenuTextSize();
         try {
            Thread.sleep(500);
         } catch (InterruptedException e) {
            
         }
         ticksRun++;
         // A status change that has not been painted yet forces a repaint.
         if (GraphicsConstants.lastStatusPainted != GameConstants.gameStatus) {
            GraphicsConstants.paintRequestValid = true;
            playfield.postRepaint();
         }
         
         
         if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
            
            // Cycles levels 1..MAX_LEVEL, 10 ticks each: ticksRun 25 gives 3, and 50 gives 6, so
            // the counter restarts at 0.
            int highscoreToDisplay = ticksRun/10+1;
            // repaint to display different highscores
            if (highscoreToDisplay > GameConstants.MAX_LEVEL) {
               // start over
               ticksRun = 0;
            } else {
               if (lastHighscoreDisplayed != highscoreToDisplay) {
                  // repaint
                  lastHighscoreDisplayed = highscoreToDisplay;
                  GraphicsConstants.paintRequestValid = true;
                  playfield.postRepaint();
               }
            }
         } else if (GameConstants.gameStatus == GameConstants.IN_SHOW_SOLUTION) {
            // After 20 ticks the intro is requested. The post repeats every tick until the status
            // changes, and ChangeStatus does nothing once the two statuses match.
            if (ticksRun > 20) {
               GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
               screenLayout.post(changeStatus);
            }
         } else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME) {
            // lastHighscoreDisplayed is reused here to hold the board size, so a repaint is posted
            // only when the size differs.
            if (lastHighscoreDisplayed != playfield.playfield.size) {
               lastHighscoreDisplayed = playfield.playfield.size; 
               playfield.postRepaint();
               }
            if (ticksRun > 30) {
               GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
               screenLayout.post(changeStatus);
            }
         } else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            if (playfield.isSolved) {
               GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME;
               screenLayout.post(changeStatus);
            }
            // During play a repaint is requested on every tick.
            playfield.postRepaint();
         } else if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {
            // startGeneration is consumed once, and generate() is called on this thread before the
            // flags below are checked in the same tick.
            if (GameConstants.startGeneration) {
               GameConstants.startGeneration = false;
               GameConstants.emergencyBreak = false;
               playfield.generate();
               playfield.isSolved = false;
               app.nameEntered= false;
            }
            if (GameConstants.generationDone) {
               GameConstants.generationDone = false;
               GameConstants.desiredGameStatus = GameConstants.IN_GAME;
               screenLayout.post(changeStatus);
            }
            // When set, emergencyBreak sends the game back to the intro.
            if (GameConstants.emergencyBreak) {
               GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
               screenLayout.post(changeStatus);
            }
         }
      
      }
   }
   
   class ChangeStatus implements Runnable {
      @Override
      public void run() {
         // Only the UI thread may change the game status or layout,
         // so this is posted to it from the game thread.
         // While an interstitial shows, desiredGameStatus holds the status it leads to, so queued
         // copies of this runnable leave it alone.
         if (GameConstants.desiredGameStatus != GameConstants.gameStatus
               && GameConstants.gameStatus != GameConstants.IN_INTERSTITIAL) {
            // Only three targets are handled; any other desired status triggers no transition and
            // is reset below.
            if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME) {
               app.toAfterGame();
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
               app.toIntro();
            } else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
               app.toGame();
            }
            // desiredGameStatus takes the status the transition produced, so the check above fails
            // until the loop asks again.
            if (GameConstants.gameStatus != GameConstants.IN_INTERSTITIAL)
               GameConstants.desiredGameStatus = GameConstants.gameStatus; 
         }
      }
   }

   /**
    * A Runnable that can be posted to show the update dialog on the thread it is posted to.
    */
   class ShowUpdateDialog implements Runnable {
      public void run() {
         app.showUpdateDialog();
      }
   }

}
