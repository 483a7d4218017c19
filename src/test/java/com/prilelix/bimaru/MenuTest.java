/*
 * Drives the intro's settings and info menus through AppDriver, choosing list items by index and
 * answering the dialogs they open. Settings covers resetting best times both ways, asking the age
 * again so an adult goes through the consent form, and the item that changes the game screen. Info
 * covers the rules, the about box, and the pages and Play Games screens it starts.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.prilelix.framework.Highscore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12: the settings and info menus of the intro. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private AppDriver driver;

    /**
     * Each test assigns driver before anything else, so this stops whichever app the test started.
     */
    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void settingsResetTimesSwitchClockAskAgeAgainAndOfferAdChoices() throws Exception {
        // One stored entry under index 2, written before start, so the reset has something to
        // clear.
        Highscore table = new Highscore(5, 10);
        table.storeScore(2, 50000, "Bo");
        AppDriver.writeBestTimes(table);
        driver = AppDriver.start();
        driver.answerAge(false);
        driver.click(R.id.button_settings);
        assertEquals(4, driver.items(AppDriver.dialog())); // no ad choices for a kid
        driver.clickItem(AppDriver.dialog(), 0);
        // Declining the reset leaves the entry in place.
        driver.press(driver.alert(R.string.resetHighscore), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Bo", driver.app.highscore.getName(2, 0));
        driver.click(R.id.button_settings);
        driver.clickItem(AppDriver.dialog(), 0);
        // Confirming clears it both in memory and in the saved store, where the emptied entry
        // reads "-".
        driver.press(driver.alert(R.string.resetHighscore), AlertDialog.BUTTON_POSITIVE);
        assertEquals("-", driver.app.highscore.getName(2, 0));
        assertEquals("-", AppDriver.savedBestTimes().getName(2, 0));

        // the age question again: now an adult, who goes through the consent form
        driver.click(R.id.button_settings);
        // Item 3 asks the age again.
        driver.clickItem(AppDriver.dialog(), 3);
        driver.answerAge(true);
        // The adult answer opens the consent form once.
        assertEquals(1, AppDriver.log("ConsentForm").size());
        driver.click(R.id.button_settings);
        Dialog settings = AppDriver.dialog();
        // An adult sees a fifth item, which opens the consent form a second time.
        assertEquals(5, driver.items(settings));
        driver.clickItem(settings, 4);
        assertEquals(2, AppDriver.log("ConsentForm").size());

        driver.click(R.id.button_settings);
        // Item 1 changes the game screen so that a new game shows the relax text.
        driver.clickItem(AppDriver.dialog(), 1);
        driver.newGame(1);
        assertTrue(driver.texts.contains(driver.app.getString(R.string.relax)));
    }

    @Test
    public void infoShowsRulesAboutAndOpensTheGamesPages() {
        driver = AppDriver.start();
        driver.answerAge(false);
        driver.click(R.id.button_info);
        // Six items: rules, about, more games, achievements, leaderboards and the web page, in
        // that order.
        assertEquals(6, driver.items(AppDriver.dialog()));
        driver.clickItem(AppDriver.dialog(), 0);
        AlertDialog rules = driver.alert(R.string.rules);
        assertEquals(driver.app.getString(R.string.rulesText), shadowOf(rules).getMessage().toString());
        rules.dismiss();

        driver.click(R.id.button_info);
        driver.clickItem(AppDriver.dialog(), 1);
        Dialog about = driver.app.about;
        assertTrue(about.isShowing());
        // The about dialog closes through its own OK button.
        about.findViewById(R.id.button_about_ok).performClick();
        assertFalse(about.isShowing());

        driver.click(R.id.button_info);
        driver.clickItem(AppDriver.dialog(), 2);
        Intent more = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // More games opens the publisher address held in storage.
        assertEquals(driver.app.storage.publisher, more.getDataString());

        driver.click(R.id.button_info);
        driver.clickItem(AppDriver.dialog(), 3);
        // Achievements starts the Play Games view for a result.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(driver.app).getNextStartedActivityForResult().intent.getAction());

        driver.click(R.id.button_info);
        driver.clickItem(AppDriver.dialog(), 4);
        Dialog leaderboards = AppDriver.dialog();
        // Leaderboards opens a list of five; item 2 asks for the standard level board by its id.
        assertEquals(5, driver.items(leaderboards));
        driver.clickItem(leaderboards, 2);
        assertEquals(driver.app.getString(R.string.leaderboard_leaderboard_level_standard),
                shadowOf(driver.app).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));

        driver.click(R.id.button_info);
        driver.clickItem(AppDriver.dialog(), 5);
        // The last item opens the web page named by the androidWeb string.
        assertEquals(driver.app.getString(R.string.androidWeb), shadowOf(driver.app).getNextStartedActivity().getDataString());
    }
}
