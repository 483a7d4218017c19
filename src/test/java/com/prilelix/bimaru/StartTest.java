/*
 * Two first starts of the app, one as a phone and one as a television, check which dialogs appear
 * and in what order, and that a second start remembers the news was seen.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void phoneShowsIntroNewsOnceThenAgeQuestion() {
        AppDriver driver = AppDriver.start();
        driver.run(1500);
        assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
        LinearLayout menu = (LinearLayout) driver.app.findViewById(R.id.button_new_game).getParent();
        assertEquals(4, menu.getChildCount());
        assertTrue(driver.app.findViewById(R.id.button_more).isShown());
        // The two dialogs are the news and, on top of it, the age question, which the next line
        // finds as the latest.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(driver.app.ageVerification != null && AppDriver.dialog().findViewById(R.id.button_kid) != null);
        // the game thread moves the best-times table on to the next level
        int shown = driver.app.playfield.gameThread.lastHighscoreDisplayed;
        // The value is read first so that the wait looks for one step beyond it, within seven
        // seconds.
        driver.waitFor(() -> driver.app.playfield.gameThread.lastHighscoreDisplayed == shown + 1, 7000);
        driver.stop();

        // Clearing the shown-dialog list makes the count after the next start cover that start
        // alone.
        ShadowDialog.reset();
        AppDriver again = AppDriver.start();
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // no news the second time
        again.stop();
    }

    @Test
    public void televisionShowsLicenceAndDecliningCloses() {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // This is set before start so that the activity sees television mode when it is created.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        AppDriver driver = AppDriver.start();
        AlertDialog eula = (AlertDialog) AppDriver.dialog();
        assertEquals(driver.app.eula, eula);
        assertEquals(1 + 1, ShadowDialog.getShownDialogs().size()); // news, then the licence
        driver.press(eula, AlertDialog.BUTTON_NEGATIVE);
        // Declining the licence must finish the activity.
        assertTrue(driver.app.isFinishing());
        driver.stop();
        assertFalse(driver.app.browserAvailable);
    }
}
