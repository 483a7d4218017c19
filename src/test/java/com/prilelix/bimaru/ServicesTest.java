/*
 * Checks ads, consent and Play Games reports by reading the logs that AppDriver.log(tag) keeps of
 * the calls made to each service. The age answer picks the path: a kid gets child-directed,
 * non-personalised requests, an adult the consent form and plain requests. Quitting a game leads
 * either to an interstitial or to the internal advertisement alert, and a television gets no ad
 * view at all. Solving a game logs its achievements and score, unless item 2 of the in-game menu
 * was chosen first.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 14 and 16: ads and consent, and what a solved game reports to Play Games. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private AppDriver driver;

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * Returns the last request in the AdView log; an empty log makes get(-1) throw.
     */
    private String lastBannerRequest() {
        List<String> requests = AppDriver.log("AdView");
        return requests.get(requests.size() - 1);
    }

    /**
     * Back opens the quit alert; confirming it must return the app to the intro within 3 s.
     */
    private void quitGame() {
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.press(driver.alert(R.string.quit), AlertDialog.BUTTON_POSITIVE);
        driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_INTRO, 3000);
    }

    @Test
    public void aKidGetsChildDirectedAdsABannerInTheIntroAndAnInterstitialEverySecondSwitch() {
        driver = AppDriver.start();
        // No banner exists before the age question is answered.
        assertNull(driver.app.adView);
        driver.answerAge(false);
        assertTrue(AppDriver.log("MobileAds").contains("setRequestConfiguration childDirected=1 underAgeOfConsent=1"));
        assertTrue(lastBannerRequest().contains("npa=1"));
        // 300 ms of running lets the banner lay out before its height is read.
        driver.run(300);
        assertTrue(driver.app.adView.isShown() && driver.app.adView.getHeight() > 0);

        driver.newGame(1);
        assertFalse(driver.app.adView.isShown());
        quitGame();
        // The first quit shows one interstitial; the second quit adds none, so the count stays at
        // 1.
        assertEquals(1, AppDriver.log("InterstitialAd").stream().filter(m -> m.equals("show")).count());
        assertTrue(driver.app.adView.isShown());
        driver.newGame(1);
        quitGame();
        assertEquals(1, AppDriver.log("InterstitialAd").stream().filter(m -> m.equals("show")).count());
    }

    @Test
    public void anAdultGoesThroughConsentToPersonalisedAds() {
        driver = AppDriver.start();
        driver.answerAge(true);
        assertEquals(1, AppDriver.log("ConsentForm").size());
        assertTrue(lastBannerRequest().startsWith("loadAd"));
        assertFalse(lastBannerRequest().contains("npa"));
        // An adult gets no child-directed configuration call.
        assertTrue(AppDriver.log("MobileAds").isEmpty());
    }

    @Test
    public void withoutAnInterstitialTheInternalAdLeadsToItsPageAndOn() {
        driver = AppDriver.start();
        driver.newGame(1);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.press(driver.alert(R.string.quit), AlertDialog.BUTTON_POSITIVE);
        // With no age answered, the quit leads to the internal advertisement alert, whose positive
        // button opens the default target page and leaves the app in the intro.
        driver.press(driver.alert(R.string.advertisement), AlertDialog.BUTTON_POSITIVE);
        Intent page = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(driver.app.storage.getDefaultTargetURL(), page.getDataString());
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
    }

    @Test
    public void aTelevisionShowsNoAds() {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Set before start so the app starts up as a television.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        driver = AppDriver.start();
        // Accepting eula is the only step; after 300 ms there is still no banner and no ad
        // request.
        driver.press((AlertDialog) driver.app.eula, AlertDialog.BUTTON_POSITIVE);
        driver.run(300);
        assertNull(driver.app.adView);
        assertTrue(AppDriver.log("AdView").isEmpty());
    }

    @Test
    public void aSolvedGameUnlocksItsAchievementsAndSubmitsItsScore() {
        driver = AppDriver.start();
        driver.newGame(1);
        driver.playSolution();
        driver.waitFor(() -> GameConstants.gameStatus == GameConstants.IN_AFTER_GAME, 5000);
        List<String> reported = AppDriver.log("PlayGames");
        assertTrue(reported.contains("unlock achievement_simple_game_solved"));
        // Six achievement_solve_ counters are each incremented by 1.
        assertEquals(6, reported.stream().filter(m -> m.startsWith("increment achievement_solve_") && m.endsWith(" 1")).count());
        assertTrue(reported.contains("unlock achievement_time_challenge_level_simple"));
        // The submitted score equals the playfield's own getScore().
        assertTrue(reported.contains("submitScore leaderboard_level_simple " + driver.app.playfield.getScore()));
    }

    @Test
    public void aTestModeGameReportsNothing() {
        driver = AppDriver.start();
        driver.newGame(1);
        driver.click(R.id.button_in_game);
        // Item 2 of the in-game menu is chosen before solving; the game then ends at the
        // advertisement alert with nothing logged for Play Games.
        driver.clickItem(AppDriver.dialog(), 2);
        driver.playSolution();
        driver.waitFor(() -> driver.alert(R.string.advertisement) != null, 5000);
        assertTrue(AppDriver.log("PlayGames").isEmpty());
    }
}
